/*
 * Modal dialog that shows a one-line message above a scrollable text area and closes itself with
 * its Close button. initUI builds the fixed-position layout and must run before setMessage or
 * setDetail, because the label and text area are only created there.
 */
package net.quatalio.n4ds.launcher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 情報 ダイアログ
 *
 */
public class InfoDialog extends JDialog {

	/** メインパネル */
	private JPanel panel = null;

	/** メッセージ */
	private JLabel lblMessage = null;

	/** 閉じるボタン */
	private JButton btnClose = null;

	/** スクロールパネル */
	private JScrollPane spTextarea = null;

	/** テキストエリア */
	private JTextArea textarea = null;

	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	public InfoDialog(JFrame owner) {
		super(owner, true);
	}

	/**
	 * UI初期化
	 */
	public void initUI() {
		setLayout(null);
		// The window's close box does nothing, so the Close button is the only way the dialog's
		// own code disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.setResizable(false);

		panel = new JPanel(null);
		// The panel size is also used as the dialog size below, giving the absolutely placed
		// children their room.
		panel.setSize(500, 370);

		panel.add(getMessageLabel());
		panel.add(getTextAreaScrollPane());
		panel.add(getCloseButton());

		this.setContentPane(panel);
		this.setSize(panel.getWidth(), panel.getHeight());
		Util.centering(this);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}
	
	public void setDetail(String detail) {
		textarea.setText(detail);
	}

	/**
	 * Each getter creates its component on the first call and returns the same one afterwards, so
	 * initUI adds each component only once.
	 */
	private JLabel getMessageLabel() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setBounds(10, 10, 280, 20);
		}
		
		return lblMessage;
	}
	
	private JButton getCloseButton() {
		if (btnClose == null) {
			btnClose = new JButton("Close");
			btnClose.setActionCommand("close");
			btnClose.setSize(80, 26);
			btnClose.setLocation(400, 300);
			btnClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					onClose(ev);
				}
			});
		}
		
		return btnClose;
	}
	
	private JScrollPane getTextAreaScrollPane() {
		if (spTextarea == null) {
			spTextarea = new JScrollPane();
			spTextarea.setLocation(10, 40);
			spTextarea.setSize(480, 250);
			spTextarea.setViewportView(getTextarea());
		}

		return spTextarea;
	}

	private JTextArea getTextarea() {
		if (textarea == null) {
			textarea = new JTextArea();
			textarea.setBorder(null);
		}
		
		return textarea;
	}
	
	public void onClose(ActionEvent ev) {
		dispose();
	}
}
