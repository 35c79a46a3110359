/*
 * Shows an undecorated name-entry window built on a panel drawn from the "naming" skin. A text
 * field prefilled from the local environment and start and exit buttons sit on a 22-pixel grid.
 * Entering saves the typed name under section "user", key "Name", stops this frame and starts the
 * frame registered as "board". Exiting shuts the whole context down. initUI must run before start,
 * since start uses the panel that initUI creates.
 */
package net.quatalio.n4ds.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.quatalio.n4ds.client.skin.Skin;

public class NamingFrame extends N4dsFrame {
	private static final String FRAME_TITLE = "NAITO DS";
	/**
	 * Grid size in pixels. For example, the name field sits at x 88, y 308 and is 176 wide by 22
	 * high.
	 */
	private static final int UNIT = 22;
	private NamingPanel pnlNaming;

	private JTextField txtName = null;
	private JButton btnEnter = null;
	private JButton btnExit = null;

	private ActionAdapter adapter = null;

	public NamingFrame(Context context) {
		super(context);

	}

	public void initUI() {
		setLayout(null);
		setUndecorated(true);
		setTitle(FRAME_TITLE);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setIconImage(context.getFrameIcon());
		addWindowListener(new ContextKiller(context));
		adapter = new ActionAdapter(this);

		// pnlNaming is still null at this point, so the getter creates and initializes the panel
		// before the three controls are added to it.
		pnlNaming = getNamingPanel();
		pnlNaming.add(getNameField());
		pnlNaming.add(getStartButton());
		pnlNaming.add(getExitButton());
		setContentPane(pnlNaming);
		setSize(pnlNaming.getWidth(), pnlNaming.getHeight());

		Util.centering(this);
	}

	private NamingPanel getNamingPanel() {
		if (pnlNaming == null) {
			pnlNaming = new NamingPanel(context);
			pnlNaming.init();
		}
		return pnlNaming;
	}

	private JTextField getNameField() {
		if (txtName == null) {
			Env env = context.getLocalEnv();
			// Falls back to an empty string when no name has been stored yet.
			String name = env.get("user", "Name", "");

			txtName = new JTextField();
			txtName.setText(name);
			txtName.setFont(context.createFont(12.0f));
			txtName.setToolTipText("名前");
			txtName.setBackground(Color.BLACK);
			txtName.setForeground(Color.WHITE);
			txtName.setBounds(UNIT * 4, UNIT * 14, UNIT * 8, UNIT);
			txtName.setBorder(new CompoundBorder(new LineBorder(Color.GRAY),
					new EmptyBorder(2, 2, 2, 2)));
		}
		return txtName;
	}

	private JButton getStartButton() {
		if (btnEnter == null) {
			Skin skin = context.getSkin("naming");

			btnEnter = new JButton();
			btnEnter.setActionCommand("enter");
			btnEnter.setIcon(skin.makeIcon("start"));
			btnEnter.setBorder(null);
			btnEnter.setMaximumSize(new Dimension(UNIT * 4, UNIT));
			btnEnter.setMinimumSize(new Dimension(UNIT * 4, UNIT));
			btnEnter.setSize(UNIT * 4, UNIT);
			// The start button spans x 66 to 154 at y 440; the exit button sits at x 198 on the
			// same row.
			btnEnter.setLocation(UNIT * 3, UNIT * 20);
			btnEnter.addActionListener(adapter);
		}
		return btnEnter;
	}

	private JButton getExitButton() {
		if (btnExit == null) {
			Skin skin = context.getSkin("naming");

			btnExit = new JButton();
			btnExit.setActionCommand("exit");
			btnExit.setIcon(skin.makeIcon("exit"));
			btnExit.setBorder(null);
			btnExit.setMaximumSize(new Dimension(UNIT * 4, UNIT));
			btnExit.setMinimumSize(new Dimension(UNIT * 4, UNIT));
			btnExit.setSize(UNIT * 4, UNIT);
			btnExit.setLocation(UNIT * 9, UNIT * 20);
			btnExit.addActionListener(adapter);
		}
		return btnExit;
	}

	public void start() {
		setVisible(true);
		pnlNaming.start();
	}

	/**
	 * The panel's clock timer is stopped before disposing, so no further repaints are triggered
	 * after the window is gone.
	 */
	public void stop() {
		pnlNaming.stop();
		dispose();
		System.gc();
	}

	/**
	 * The typed text is written to the local environment before this frame is torn down. Only then
	 * is the frame registered under "board" looked up and started.
	 */
	public void onEnter(ActionEvent ev) {
		Env env = context.getLocalEnv();
		env.set("user", "Name", txtName.getText());

		stop();
		
		N4dsFrame frame = context.getFrame("board");
		frame.start();
	}

	public void onExit(ActionEvent ev) {
		context.shutdown();
	}
}
