/*
 * Tests posting and listing against the server and Context from StandIn. A posted thread shows up
 * in GetBoardTask's list with its title and a count of "1", and GetInfoTask's text reports the
 * thread count. A post missing its title or body fails with N4dsException and adds no thread.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.util.List;

import net.quatalio.n4ds.client.task.GetBoardTask;
import net.quatalio.n4ds.client.task.GetInfoTask;

import org.junit.Test;

public class BoardTest {

	@Test
	public void postedThreadIsListedWithItsTitleAndResponseCount() throws Exception {
		ThreadInfo posted = StandIn.postThread("日本語のタイトル: その1", "本文");

		ThreadInfo listed = null;
		for (ThreadInfo tinfo : new GetBoardTask(StandIn.context()).call()) {
			// Matches by id because the shared server keeps threads from other tests, so neither
			// the size nor the order of the list is fixed.
			if (tinfo.getId().equals(posted.getId())) {
				listed = tinfo;
			}
		}
		assertEquals("日本語のタイトル: その1", listed.getTitle());
		assertEquals("1", listed.getResponse());

		String info = new GetInfoTask(StandIn.context(), null).call();
		assertTrue(info, info.contains("スレッド数"));
	}

	@Test
	public void newThreadWithoutTitleOrWithoutBodyAndDrawingIsRefused() throws Exception {
		// The count is taken first so the final check holds whatever other tests have already
		// posted.
		int before = new GetBoardTask(StandIn.context()).call().size();
		try {
			StandIn.postThread("", "本文");
			fail();
		} catch (N4dsException e) {
			assertEquals("タイトルがありません", e.getMessage());
		}
		try {
			StandIn.postThread("タイトル", "");
			fail();
		} catch (N4dsException e) {
			assertEquals("本文がありません", e.getMessage());
		}
		List<ThreadInfo> after = new GetBoardTask(StandIn.context()).call();
		assertEquals(before, after.size());
	}
}
