/*
 * Ends the whole client when a window it is attached to begins closing, by calling shutdown on the
 * shared context, which saves settings and exits.
 */
package net.quatalio.n4ds.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shutdown context when frame closing
 *
 */
public class ContextKiller extends WindowAdapter {
	private Context context;

	public ContextKiller(Context context) {
		this.context = context;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		context.shutdown();
	}
}
