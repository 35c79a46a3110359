/*
 * Tests how StackPanel moves its focus. move steps the focused box by one and returns false at
 * either end without moving. A StackScroller held down repeats the move until it is released.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.quatalio.n4ds.client.box.Box;
import net.quatalio.n4ds.client.box.TextBox;

import org.junit.Test;

public class StackTest {

	@Test
	public void moveGoesOneBoxAtATimeAndStopsAtTheEnds() throws Exception {
		StackPanel stack = new StackPanel(StandIn.context());
		stack.initUI();
		Box first = new TextBox(stack, "一", Color.BLACK);
		Box second = new TextBox(stack, "二", Color.BLACK);
		// true makes the first box the focused one; the second is added without focus.
		stack.addBox(first, true);
		stack.addBox(second, false);

		assertSame(first, stack.getFocusedBox());
		// Focus is already on the first box, so move(-1) returns false and nothing changes.
		assertFalse(stack.move(-1));
		assertTrue(stack.move(1));
		assertSame(second, stack.getFocusedBox());
		assertFalse(stack.move(1));
		assertTrue(stack.move(-1));
		assertSame(first, stack.getFocusedBox());
	}

	@Test
	public void heldButtonKeepsMovingUntilReleased() throws Exception {
		StackPanel stack = new StackPanel(StandIn.context());
		stack.initUI();
		List<Box> boxes = new ArrayList<Box>();
		for (int i = 0; i < 20; i++) {
			boxes.add(new TextBox(stack, "箱" + i, Color.BLACK));
			stack.addBox(boxes.get(i), i == 0);
		}
		StackScroller down = new StackScroller(stack, 1);

		SwingUtilities.invokeAndWait(() -> down.mousePressed(null));
		// While held for 800 ms there is one move on press, then timer ticks from 400 ms onward
		// every 100 ms, about five or six moves in all; the check asks for at least 3 to allow for
		// a slow timer.
		Thread.sleep(800);
		SwingUtilities.invokeAndWait(() -> down.mouseReleased(null));
		int held = boxes.indexOf(stack.getFocusedBox());
		assertTrue("moved " + held, held >= 3);

		// The index doesn't change after the release, which shows the timer stopped.
		Thread.sleep(300);
		assertEquals(held, boxes.indexOf(stack.getFocusedBox()));
	}
}
