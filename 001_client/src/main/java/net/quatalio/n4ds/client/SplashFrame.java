/*
 * Shows an undecorated splash window whose panel fills the frame. A mouse click anywhere on the
 * panel stops the splash, disposes the window and starts the frame registered as "naming". initUI
 * must precede start, which uses the panel that initUI creates.
 */
package net.quatalio.n4ds.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

public class SplashFrame extends N4dsFrame {
	private static final String FRAME_TITLE = "NAITO DS";
	private SplashPanel pnlSplash;

	public SplashFrame(Context ctx) {
		super(ctx);
	}

	public void initUI() {
		setLayout(null);
		setUndecorated(true);
		setTitle(FRAME_TITLE);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		setIconImage(context.getFrameIcon());
		addWindowListener(new ContextKiller(context));

		pnlSplash = getSplashPanel();
		setContentPane(pnlSplash);
		setSize(pnlSplash.getWidth(), pnlSplash.getHeight());

		Util.centering(this);
	}

	private SplashPanel getSplashPanel() {
		if (pnlSplash == null) {
			pnlSplash = new SplashPanel(context);
			pnlSplash.initUI();
			pnlSplash.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent e) {
					onTouch();
				}

			});
		}
		return pnlSplash;
	}

	public void start() {
		setVisible(true);
		pnlSplash.start();
	}

	/**
	 * Stopping the panel also clears its renderables and releases the "splash" skin before the
	 * window is disposed.
	 */
	public void stop() {
		pnlSplash.stop();
		dispose();
		System.gc();
	}

	private void onTouch(){
		stop();
		
		N4dsFrame frame = context.getFrame("naming");
		frame.start();
	}
}
