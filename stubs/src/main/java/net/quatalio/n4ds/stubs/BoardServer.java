/*
 * Stand-in for the board server, which is not part of the project and can't be had.
 * Written from what the client and the launcher send and parse; keeps threads, responses
 * and drawings in memory.
 */
package net.quatalio.n4ds.stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BoardServer {

	/** HostConfiguration.setHost(String) always means port 80. */
	public static final int PORT = 80;

	private static final String ENCODE = "UTF-8";

	private final HttpServer server;
	private final File updates;
	private final Map<String, BoardThread> threads = new LinkedHashMap<String, BoardThread>();
	private final Map<String, Post> images = new HashMap<String, Post>();
	private long lastTid;

	/**
	 * @param updates folder whose files are offered to the launcher as its updates
	 */
	public BoardServer(int port, File updates) throws IOException {
		this.updates = updates;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/n4ds/action/env", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) throws IOException {
				return IOUtils.toByteArray(BoardServer.class.getResourceAsStream("env.txt"));
			}
		});
		server.createContext("/n4ds/action/updates", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) {
				return listUpdates();
			}
		});
		server.createContext("/n4ds/updates/", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) throws IOException {
				File file = new File(BoardServer.this.updates, ex.getRequestURI().getPath().substring("/n4ds/updates/".length()));
				return file.isFile() && file.getParentFile().equals(BoardServer.this.updates) ? FileUtils.readFileToByteArray(file) : null;
			}
		});
		server.createContext("/n4ds/action/board", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) {
				return listThreads();
			}
		});
		server.createContext("/n4ds/action/log", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) {
				return listPosts(query.get("tid"), Integer.parseInt(StringUtils.defaultIfEmpty(query.get("lastno"), "0")));
			}
		});
		server.createContext("/n4ds/img.php", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) {
				return image(query.get("id"));
			}
		});
		server.createContext("/n4ds/action/info", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) {
				return info(query.get("tid"));
			}
		});
		server.createContext("/n4ds/action/post", new Handler() {
			byte[] answer(HttpExchange ex, Map<String, String> query) throws Exception {
				return post(ex);
			}
		});
	}

	public static void main(String[] args) throws IOException {
		File updates = new File(args.length > 0 ? args[0] : "001_client/target/client");
		new BoardServer(PORT, updates).start();
		System.out.println("board server stand-in on port " + PORT + ", updates from " + updates.getAbsolutePath());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] listUpdates() {
		StringBuilder buf = new StringBuilder();
		File[] files = updates.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile()) {
					item(buf, "name", file.getName());
					item(buf, "url", "/n4ds/updates/" + file.getName());
					item(buf, "size", String.valueOf(file.length()));
					buf.append('\n');
				}
			}
		}
		return bytes(buf);
	}

	private synchronized byte[] listThreads() {
		// the thread with the newest response first
		List<BoardThread> list = new ArrayList<BoardThread>(threads.values());
		list.sort((a, b) -> Long.compare(b.last().time, a.last().time));
		StringBuilder buf = new StringBuilder();
		for (BoardThread thread : list) {
			item(buf, "id", thread.id);
			item(buf, "title", escape(thread.title));
			item(buf, "res", String.valueOf(thread.posts.size()));
			buf.append('\n');
		}
		return bytes(buf);
	}

	private synchronized byte[] listPosts(String tid, int lastno) {
		StringBuilder buf = new StringBuilder();
		BoardThread thread = threads.get(tid);
		if (thread != null) {
			for (Post post : thread.posts) {
				if (post.no > lastno) {
					item(buf, "no", String.valueOf(post.no));
					item(buf, "date", post.date);
					item(buf, "uid", post.uid);
					item(buf, "name", escape(post.name));
					item(buf, "body", escape(post.body));
					if (post.imgid != null) {
						item(buf, "img", post.imgid + "," + post.offx + "," + post.offy + "," + post.width + "," + post.height);
					}
					buf.append('\n');
				}
			}
		}
		return bytes(buf);
	}

	private synchronized byte[] image(String id) {
		Post post = images.get(id);
		return post == null ? null : post.png;
	}

	private synchronized byte[] info(String tid) {
		StringBuilder buf = new StringBuilder();
		if (tid == null) {
			int count = 0;
			for (BoardThread thread : threads.values()) {
				count += thread.posts.size();
			}
			buf.append("スレッド数: ").append(threads.size()).append('\n');
			buf.append("レス数: ").append(count).append('\n');
		} else {
			BoardThread thread = threads.get(tid);
			if (thread == null) {
				buf.append("スレッドがありません\n");
			} else {
				buf.append("タイトル: ").append(thread.title).append('\n');
				buf.append("レス数: ").append(thread.posts.size()).append('\n');
				buf.append("最初のレス: ").append(thread.posts.get(0).date).append('\n');
				buf.append("最後のレス: ").append(thread.last().date).append('\n');
			}
		}
		return bytes(buf);
	}

	private synchronized byte[] post(final HttpExchange ex) throws Exception {
		RequestContext request = new RequestContext() {
			public String getCharacterEncoding() {
				return ENCODE;
			}

			public String getContentType() {
				return ex.getRequestHeaders().getFirst("Content-Type");
			}

			public int getContentLength() {
				return -1;
			}

			public InputStream getInputStream() {
				return ex.getRequestBody();
			}
		};
		Map<String, List<FileItem>> form = new FileUpload(new DiskFileItemFactory()).parseParameterMap(request);

		Post post = new Post();
		post.name = field(form, "name");
		post.body = field(form, "body");
		post.time = System.currentTimeMillis();
		post.date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(post.time));
		post.uid = String.format("%08x", ex.getRemoteAddress().getAddress().getHostAddress().hashCode());
		if (form.containsKey("upfile")) {
			post.png = form.get("upfile").get(0).get();
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(post.png));
			post.width = image.getWidth();
			post.height = image.getHeight();
			post.offx = Integer.parseInt(field(form, "offx"));
			post.offy = Integer.parseInt(field(form, "offy"));
		}

		Properties result = new Properties();
		boolean isNew = "1".equals(field(form, "new"));
		String title = field(form, "title");
		BoardThread thread = isNew ? new BoardThread() : threads.get(field(form, "tid"));
		if (isNew && StringUtils.isEmpty(title)) {
			return ng(result, "タイトルがありません");
		}
		if (thread == null) {
			return ng(result, "スレッドがありません");
		}
		if (StringUtils.isEmpty(post.body) && post.png == null) {
			return ng(result, "本文がありません");
		}

		// a refused post takes no thread id
		if (isNew) {
			lastTid = Math.max(post.time, lastTid + 1);
			thread.id = String.valueOf(lastTid);
			thread.title = title;
			threads.put(thread.id, thread);
			result.setProperty("TID", thread.id);
		}
		thread.posts.add(post);
		post.no = thread.posts.size();
		if (post.png != null) {
			post.imgid = thread.id + "r" + post.no;
			images.put(post.imgid, post);
		}
		result.setProperty("RESULT", "OK");
		return store(result);
	}

	private static byte[] ng(Properties result, String message) throws IOException {
		result.setProperty("RESULT", "NG");
		result.setProperty("MSG", message);
		return store(result);
	}

	private static byte[] store(Properties result) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		result.store(out, null);
		return out.toByteArray();
	}

	private static String field(Map<String, List<FileItem>> form, String name) throws IOException {
		List<FileItem> items = form.get(name);
		return items == null ? null : items.get(0).getString(ENCODE);
	}

	/** A line with an empty value would end the item, so an empty value is left out. */
	private static void item(StringBuilder buf, String key, String value) {
		if (StringUtils.isNotEmpty(value)) {
			buf.append(key).append(": ").append(value).append('\n');
		}
	}

	/** Keeps a value on one line; the client reverses it with Util.unescape. */
	private static String escape(String value) {
		return StringEscapeUtils.escapeJava(value);
	}

	private static byte[] bytes(StringBuilder buf) {
		return buf.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), ENCODE), URLDecoder.decode(pair.substring(eq + 1), ENCODE));
				}
			}
		}
		return map;
	}

	/** Answers 200 with the bytes, or 404 where there are none. */
	private abstract static class Handler implements HttpHandler {
		abstract byte[] answer(HttpExchange ex, Map<String, String> query) throws Exception;

		public void handle(HttpExchange ex) throws IOException {
			byte[] body;
			try {
				body = answer(ex, parseQuery(ex.getRequestURI().getRawQuery()));
			} catch (Exception e) {
				e.printStackTrace();
				body = null;
			}
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
			}
			ex.close();
		}
	}

	private static class BoardThread {
		String id;
		String title;
		List<Post> posts = new ArrayList<Post>();

		Post last() {
			return posts.get(posts.size() - 1);
		}
	}

	private static class Post {
		int no;
		long time;
		String date;
		String uid;
		String name;
		String body;
		String imgid;
		int offx;
		int offy;
		int width;
		int height;
		byte[] png;
	}
}
