/*
 * Builds a modal dialog with a fixed 500 by 370 absolute layout. It holds a one-line message, a
 * scrollable detail text area and a close button. Callers construct it, call initUI, then fill it
 * with setMessage and setDetail. Both setters use components that initUI creates, so calling them
 * earlier throws NullPointerException. The window's close box does nothing, so the button is the
 * only way out.
 */
package net.quatalio.n4ds.client;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InfoDialog extends JDialog {
	private JPanel panel = null;
	private JLabel lblMessage = null;
	private JButton btnClose = null;

	private JScrollPane spTextarea = null;
	private JTextArea textarea = null;

	private ActionAdapter adapter;

	public InfoDialog(JFrame owner) {
		super(owner, true);

	}

	/**
	 * Must run once before the setters or showing the dialog. The adapter is created before the
	 * button getter runs, so the listener attached there is not null.
	 */
	public void initUI() {
		setLayout(null);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		adapter = new ActionAdapter(this);

		panel = new JPanel(null);
		panel.setSize(500, 370);
		panel.add(getMessageLabel());
		panel.add(getTextAreaScrollPane());
		panel.add(getExitButton());
		setContentPane(panel);
		setSize(panel.getWidth(), panel.getHeight());

		Util.centering(this);
	}

	public void setMessage(String message) {
		lblMessage.setText(message);
	}

	public void setDetail(String detail) {
		this.textarea.setText(detail);
	}

	private JLabel getMessageLabel() {
		if (lblMessage == null) {
			lblMessage = new JLabel();
			lblMessage.setBounds(10, 10, 280, 20);
		}
		return lblMessage;
	}

	private JButton getExitButton() {
		if (btnClose == null) {
			btnClose = new JButton("Close");
			btnClose.setActionCommand("close");
			btnClose.setSize(80, 26);
			btnClose.setLocation(400, 300);
			btnClose.addActionListener(adapter);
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
