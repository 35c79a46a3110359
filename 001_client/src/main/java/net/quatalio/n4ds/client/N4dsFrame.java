/*
 * Base for top-level windows that share a Context, with initUI, start and stop lifecycle hooks.
 */
package net.quatalio.n4ds.client;

import javax.swing.JFrame;

public abstract class N4dsFrame extends JFrame {
	protected Context context;

	public N4dsFrame(Context ctx) {
		this.context = ctx;
	}

	public abstract void initUI();

	public abstract void start();

	public abstract void stop();

}
