/*
 * Tests reading a thread with GetResTask and its cache. The first read stores one cache file per
 * response. A later read takes the old responses from the cache and gets only the newer ones from
 * the server. A reply carrying only a drawing comes back with its offsets and a cropped image that
 * is cached too. An empty reply is refused.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.quatalio.n4ds.client.task.GetImageTask;
import net.quatalio.n4ds.client.task.GetInfoTask;
import net.quatalio.n4ds.client.task.GetResTask;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class ThreadViewTest {

	@Test
	public void responsesAreCachedAndAReloadAsksOnlyForNewerOnes() throws Exception {
		Context ctx = StandIn.context();
		ThreadInfo tinfo = StandIn.postThread("キャッシュ", "一行目\n二行目 \"引用\"");

		List<Response> first = new GetResTask(ctx, tinfo).call();
		assertEquals(1, first.size());
		Response res = first.get(0);
		assertEquals("1", res.getNo());
		assertEquals("テスト", res.getName());
		// The body's newline and quotes survive the trip through the server's one-line form.
		assertEquals("一行目\n二行目 \"引用\"", res.getText());
		assertNotNull(res.getDate());
		assertNotNull(res.getUid());

		// mark the cached copy: only a reload that reads response 1 from cache/ shows the mark
		File cached = ctx.getCacheFile(tinfo.getId(), "1.res");
		List<String> lines = new ArrayList<String>();
		for (String line : FileUtils.readLines(cached, "UTF-8")) {
			// Only the body line changes, so the file still parses and the mark shows up only in
			// the text.
			lines.add(line.startsWith("body:") ? "body: from cache" : line);
		}
		FileUtils.writeLines(cached, "UTF-8", lines);

		StandIn.postReply(tinfo, StandIn.response("二番目"));
		List<Response> second = new GetResTask(ctx, tinfo).call();
		assertEquals(2, second.size());
		assertEquals("from cache", second.get(0).getText());
		assertEquals("2", second.get(1).getNo());
		assertEquals("二番目", second.get(1).getText());
		// the cached file read back is closed again
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(cached.getCanonicalPath(), fd.getCanonicalPath());
		}

		String info = new GetInfoTask(ctx, tinfo).call();
		assertTrue(info, info.contains("キャッシュ"));

		// clearCache removes everything under the cache root and leaves the folder itself empty.
		ctx.clearCache();
		assertEquals(0, ctx.getCacheRoot().list().length);
	}

	@Test
	public void replyWithADrawingComesBackWithItsImage() throws Exception {
		Context ctx = StandIn.context();
		ThreadInfo tinfo = StandIn.postThread("お絵かき", "最初");

		// two strokes with a gap between them, as drawn on the canvas
		BufferedImage canvas = new BufferedImage(BoxConstants.W, BoxConstants.H, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = canvas.createGraphics();
		g2d.setColor(Color.BLACK);
		g2d.fillRect(30, 20, 3, 5);
		g2d.fillRect(37, 20, 3, 5);
		g2d.dispose();
		// The 3x5 rectangles at x 30 and 37 give bounds at (30,20), 10 wide and 5 high, with the
		// gap between them included.
		Rectangle bounds = ImageLogic.trimsize(canvas);
		// The body is empty, so the drawing alone carries the reply, and the post is still
		// accepted.
		Response res = StandIn.response("");
		res.setImage(ImageLogic.outconv(canvas, bounds));
		res.setOffsetX(bounds.x);
		res.setOffsetY(bounds.y);
		StandIn.postReply(tinfo, res);

		Response back = new GetResTask(ctx, tinfo).call().get(1);
		assertTrue(back.isTextEmpty());
		assertEquals(30, back.getOffsetX());
		assertEquals(20, back.getOffsetY());
		assertEquals(5, back.getImageHeight());

		BufferedImage image = new GetImageTask(ctx, back).call();
		// The image comes back at its trimmed size of 10 wide, not as the full canvas.
		assertEquals(10, image.getWidth());
		assertEquals(0xff, image.getRGB(0, 0) >>> 24);
		assertEquals(0xff, image.getRGB(9, 4) >>> 24);
		// Image x 5 is canvas x 35, which lies in the gap from 33 to 36, so the pixel stays clear.
		assertEquals(0, image.getRGB(5, 2) >>> 24);
		// The image is cached under the response's imgid in the thread's cache folder.
		assertTrue(ctx.getCacheFile(tinfo.getId(), back.getImgid()).exists());
	}

	@Test
	public void emptyReplyIsRefused() throws Exception {
		ThreadInfo tinfo = StandIn.postThread("空のレス", "最初");
		try {
			// With no text and no image, posting fails with N4dsException.
			StandIn.postReply(tinfo, StandIn.response(""));
			fail();
		} catch (N4dsException e) {
			assertEquals("本文がありません", e.getMessage());
		}
	}
}
