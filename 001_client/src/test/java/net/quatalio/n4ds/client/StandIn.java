package net.quatalio.n4ds.client;

import java.io.File;

import net.quatalio.n4ds.client.task.PostResponseTask;
import net.quatalio.n4ds.client.task.PostThreadTask;
import net.quatalio.n4ds.stubs.BoardServer;

/**
 * Starts the board server stand-in once for the client's tests, and one Context against it,
 * initialized as Context.run does.
 */
public class StandIn {

	private static Context context;

	/**
	 * Built once and shared by all tests; the server is never stopped here.
	 */
	public static synchronized Context context() throws Exception {
		if (context == null) {
			// The server starts before init, which reads its settings from it.
			new BoardServer(BoardServer.PORT, new File("target")).start();
			context = new Context();
			context.init();
		}
		return context;
	}

	/** Posts a new thread as BoardFrame.onSend does. */
	public static ThreadInfo postThread(String title, String text) throws Exception {
		return new PostThreadTask(context(), title, response(text)).call();
	}

	/** Posts a reply as ThreadFrame.onSend does. */
	public static void postReply(ThreadInfo tinfo, Response res) throws Exception {
		new PostResponseTask(context(), tinfo.getId(), res).call();
	}

	/**
	 * Name fixed to "テスト"; tests read it back from the server.
	 */
	public static Response response(String text) {
		Response res = new Response();
		res.setName("テスト");
		res.setText(text);
		return res;
	}
}
