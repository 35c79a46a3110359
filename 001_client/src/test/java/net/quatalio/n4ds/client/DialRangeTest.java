/*
 * Tests DialRange.ajust, which moves a window limited by maxLength so that it follows another
 * range. With max 8, (0,4) follows (7,10) down to (3,10), (5,12) follows (2,6) up to (2,9), and
 * (3,5) widens to (1,5). From 3 to 10 inclusive is 8 values, the limit.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import org.junit.Test;

public class DialRangeTest {

	private static DialRange range(int top, int bottom, int max) {
		DialRange range = new DialRange();
		range.setTop(top);
		range.setBottom(bottom);
		range.setMaxLength(max);
		return range;
	}

	@Test
	public void ajustFollowsTheOtherRangeDownAndUpWithinMaxLength() {
		DialRange down = range(0, 4, 8);
		down.ajust(range(7, 10, 0));
		assertEquals(3, down.getTop());
		assertEquals(10, down.getBottom());

		DialRange up = range(5, 12, 8);
		up.ajust(range(2, 6, 0));
		assertEquals(2, up.getTop());
		assertEquals(9, up.getBottom());

		DialRange grows = range(3, 5, 8);
		grows.ajust(range(1, 5, 0));
		assertEquals(1, grows.getTop());
		assertEquals(5, grows.getBottom());
	}
}
