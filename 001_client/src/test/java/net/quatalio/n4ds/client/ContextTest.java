/*
 * Tests Context after init: values read from the server environment, the image host list, font
 * creation and the four named frames. It then walks the startup flow. A click on the splash hides
 * it and shows the naming frame. Entering a name saves it to the local env and opens the board.
 * Leaving the board returns to naming.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ContextTest {

	@Test
	public void initReadsServerSettingsAndBuildsTheFrames() throws Exception {
		Context ctx = StandIn.context();

		// The last argument is the default returned for a missing key, so 10 against a default of
		// 0 shows the value was read from the server settings.
		assertEquals(10, ctx.getServerEnv().get("response", "Interval-Limit", 0));
		assertEquals(1, ctx.getImagehosts().size());
		assertEquals("localhost", ctx.getImagehosts().get(0).getHost());
		assertNotNull(ctx.createFont(12f));
		for (String name : new String[] {"board", "thread", "splash", "naming"}) {
			assertNotNull(name, ctx.getFrame(name));
		}
	}

	@Test
	public void splashClickOpensNamingAndStartKeepsTheNameAndOpensTheBoard() throws Exception {
		final Context ctx = StandIn.context();
		final N4dsFrame splash = ctx.getFrame("splash");
		final NamingFrame naming = (NamingFrame) ctx.getFrame("naming");
		final N4dsFrame board = ctx.getFrame("board");

		// made before any window shows: initializing MouseEvent on the event thread while the X
		// toolkit dispatches a crossing event deadlocks the JDK
		final Component panel = splash.getContentPane();
		final MouseEvent click = new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 100, 100, 1, false, MouseEvent.BUTTON1);
		// Startup and the click run in one invokeAndWait, so the visibility checks below see their
		// finished effect.
		SwingUtilities.invokeAndWait(() -> {
			ctx.startup();
			panel.dispatchEvent(click);
		});
		assertFalse(splash.isVisible());
		assertTrue(naming.isVisible());

		JTextField field = null;
		for (Component c : naming.getContentPane().getComponents()) {
			if (c instanceof JTextField) {
				field = (JTextField) c;
			}
		}
		// The field starts filled with the user Name saved in the local env.
		assertFalse(field.getText().isEmpty());
		assertEquals(ctx.getLocalEnv().get("user", "Name", ""), field.getText());

		field.setText("テスト太郎");
		// onEnter is given null for its event, and that is enough for it to save the name and
		// switch frames.
		SwingUtilities.invokeAndWait(() -> naming.onEnter(null));
		assertEquals("テスト太郎", ctx.getLocalEnv().get("user", "Name", ""));
		assertFalse(naming.isVisible());
		assertTrue(board.isVisible());

		// back from the board to the naming screen
		SwingUtilities.invokeAndWait(() -> ((BoardFrame) board).onExit(null));
		assertFalse(board.isVisible());
		assertTrue(naming.isVisible());
		// Stopping the naming frame runs on the event thread, like the other UI calls here.
		SwingUtilities.invokeAndWait(() -> naming.stop());
	}
}
