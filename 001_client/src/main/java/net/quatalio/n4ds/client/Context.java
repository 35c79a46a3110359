/*
 * Boots the client and then holds what the rest of it shares: settings, HTTP client, executor,
 * font, skins, clips, frames and the on-disk cache. main starts a thread whose run builds its own
 * Context and calls init and then startup. If either throws N4dsException, run shows an error
 * dialog and exits with status 1. The order inside init matters. The local env supplies the server
 * address, the server env is fetched through the single-thread executor before the image host list
 * reads it, and frames are built last. shutdown stops the executor, writes the local env back to
 * env.txt and exits the JVM.
 */
package net.quatalio.n4ds.client;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import net.quatalio.n4ds.client.clips.Clips;
import net.quatalio.n4ds.client.clips.StackClips;
import net.quatalio.n4ds.client.skin.BoxSkin;
import net.quatalio.n4ds.client.skin.NamingSkin;
import net.quatalio.n4ds.client.skin.Skin;
import net.quatalio.n4ds.client.skin.SplashSkin;
import net.quatalio.n4ds.client.skin.ThreadSkin;
import net.quatalio.n4ds.client.task.GetEnvTask;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.io.FileUtils;

/**
 * Context for client world
 *
 */
public class Context implements Runnable {

	private static final String ENV_FILE = "env.txt";
	/**
	 * Font name that initFont looks for among the installed fonts; if no installed font has
	 * exactly this name, mona.ttf is loaded instead.
	 */
	private static final String DEFAULT_FONTNAME = "ＭＳ Ｐゴシック";
	private static final String ENCODE = "UTF-8";

	/**
	 * A relative path, so the cache lives under the working directory; getCacheRoot creates it
	 * when needed.
	 */
	private static final File cacheRoot = new File("cache");

	private ExecutorService executor;
	private Env local_env;
	private Env server_env;
	private HttpClient client;
	private Map<String, N4dsFrame> frames;
	private BufferedImage icon;
	private Map<String, Skin> skins;
	private Map<String, Clips> clips;
	private Font basefont;
	private long lastPostedTime;
	private ThreadInfo tinfo;
	private List<HostConfiguration> imagehosts;


	public static void main(String[] args) {
		// The Context passed to the thread serves only as the Runnable; run builds and initializes
		// a separate instance.
		Thread client_thread = new Thread(new Context());
		client_thread.start();
	}

	public void run() {
		try {
			Context ctx = new Context();
			ctx.init();
			ctx.startup();
		} catch (N4dsException e) {
			Util.showErrorDialog(null, e.getMessage(), e);
			System.exit(1);
		}
	}

	/**
	 * initialize context
	 * 
	 * @throws N4dsException
	 */
	public void init() throws N4dsException {
		initExecutor();
		initLocalEnv();
		initHttpClient();
		initServerEnv();
		initImageHosts();
		initFont();
		initSkins();
		initClips();
		initFrameIcon();

		initFrames();
	}

	private void initExecutor() {
		executor = Executors.newSingleThreadExecutor();
	}

	private void initLocalEnv() throws N4dsException {
		try {
			FileInputStream in = new FileInputStream(ENV_FILE);
			local_env = new Env();
			// Env.load closes the reader when it finishes, on error as well; a missing or
			// unreadable env.txt becomes an N4dsException.
			local_env.load(new BufferedReader(new InputStreamReader(in, ENCODE)));
		} catch (IOException e) {
			throw new N4dsException("ローカル設定読み込みエラー", e);
		}
	}

	private void initServerEnv() throws N4dsException {
		try {
			GetEnvTask task = new GetEnvTask(this);
			// get blocks until the task finishes on the single-thread executor; any failure,
			// including one thrown inside the task, is wrapped in N4dsException here.
			Future<Env> f = executor.submit(task);
			server_env = f.get();
		} catch (Exception e) {
			throw new N4dsException("サーバ設定読み込みエラー", e);
		}
	}

	private void initHttpClient() {
		HostConfiguration hostcfg = new HostConfiguration();
		// An empty string is used when the server section has no Addr key.
		hostcfg.setHost(local_env.get("server", "Addr", ""));
		client = new HttpClient();
		client.setHostConfiguration(hostcfg);
	}

	/**
	 * Each frame runs initUI as soon as it is created; the map keys are the names that getFrame
	 * and startup look up.
	 */
	private void initFrames() {
		frames = new HashMap<String, N4dsFrame>();

		N4dsFrame frame;

		frame = new BoardFrame(this);
		frame.initUI();
		frames.put("board", frame);

		frame = new ThreadFrame(this);
		frame.initUI();
		frames.put("thread", frame);

		frame = new SplashFrame(this);
		frame.initUI();
		frames.put("splash", frame);
		
		frame = new NamingFrame(this);
		frame.initUI();
		frames.put("naming", frame);
	}

	private void initFrameIcon() throws N4dsException {
		try {
			icon = ImageIO.read(new File("icon16.png"));
		} catch (IOException e) {
			throw new N4dsException("フレームアイコン読み込みエラー", e);
		}
	}

	private void initSkins() throws N4dsException {
		try {
			skins = new HashMap<String, Skin>();

			skins.put("splash", new SplashSkin());
			skins.put("naming", new NamingSkin());
			skins.put("box", new BoxSkin());
			skins.put("thread", new ThreadSkin());
		} catch (IOException e) {
			throw new N4dsException("スキン読み込みエラー", e);
		}
	}

	private void initClips() throws N4dsException {
		try {
			clips = new HashMap<String, Clips>();
			clips.put("stack", new StackClips(this));
		} catch (Exception e) {
			throw new N4dsException("クリップ読み込みエラー", e);
		}
	}

	private void initFont() throws N4dsException {
		try {
			Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
			for (int i = 0; i < fonts.length; i++) {
				String fontName = fonts[i].getFontName();
				// The name must match getFontName exactly; the first match yields a plain 12-point
				// font and ends the search.
				if (fontName.equals(DEFAULT_FONTNAME)) {
					basefont = new Font(DEFAULT_FONTNAME,
							Font.PLAIN, 12);
					break;
				}
			}
			if (basefont == null) {
				// A font made by createFont has size 1, so callers get usable sizes through
				// createFont(size), which derives from basefont.
				basefont = Font.createFont(Font.TRUETYPE_FONT, new File("mona.ttf"));
			}
		} catch (Exception e) {
			throw new N4dsException("フォント初期化エラー", e);
		}
	}

	private void initImageHosts() {
		imagehosts = new ArrayList<HostConfiguration>();

		// Hosts holds a comma-separated list, and spaces around each entry are trimmed, so "a, b"
		// gives two host configurations; without the key the list stays empty, not null.
		String value = server_env.get("image", "Hosts", null);
		if (value == null) {
			return;
		}

		for (String host : value.split(",")) {
			HostConfiguration hostcfg = new HostConfiguration();
			hostcfg.setHost(host.trim());
			imagehosts.add(hostcfg);
		}
	}

	/**
	 * startup frames
	 */
	public void startup() {
		N4dsFrame frame = frames.get("splash");
		frame.start();
	}

	public void shutdown() {
		// shutdownNow tries to interrupt a running task and drops queued ones; save errors are
		// only printed, so the exit still happens.
		executor.shutdownNow();
		try {
			FileOutputStream out = new FileOutputStream(ENV_FILE);
			local_env.save(new BufferedWriter(new OutputStreamWriter(out, ENCODE)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

	public void clearCache() {
		try {
			// cleanDirectory deletes everything inside the cache but keeps the folder itself;
			// failures are ignored.
			FileUtils.cleanDirectory(getCacheRoot());
		} catch (IOException e) {
			// ignore
		}
	}

	public N4dsFrame getFrame(String name) {
		return frames.get(name);
	}

	public Env getLocalEnv() {
		return local_env;
	}

	public void saveLocalEnv() throws N4dsException {
		try {
			FileOutputStream out = new FileOutputStream(ENV_FILE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, ENCODE));
			local_env.save(writer);
		} catch (Exception e) {
			throw new N4dsException("ローカル設定保存エラー", e);
		}
	}
	
	public Font createFont(float size) {
		// Deriving with a float changes only the size and keeps the face and style of basefont.
		return basefont.deriveFont(size);
	}

	public File getCacheRoot() {
		// Missing directories are created on each call before the path is returned.
		if (cacheRoot.exists() == false) {
			cacheRoot.mkdirs();
		}
		return cacheRoot;
	}

	public File getCacheDir(String tid) {
		File dir = new File(getCacheRoot(), tid);

		if (dir.exists() == false) {
			dir.mkdirs();
		}

		return dir;
	}

	/**
	 * Only the thread's directory is created; the file itself is not.
	 */
	public File getCacheFile(String tid, String name) {
		return new File(getCacheDir(tid), name);
	}

	public HttpClient getHttpClient() {
		return client;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public Skin getSkin(String name) {
		return skins.get(name);
	}

	public void releaseSkin(String name) {
		// Removing before release means a later getSkin with this name returns null.
		Skin skin = skins.remove(name);
		if (skin != null) {
			skin.release();
		}
	}

	public Clips getClips(String name) {
		return clips.get(name);
	}

	public BufferedImage getFrameIcon() {
		return icon;
	}

	public Env getServerEnv() {
		return server_env;
	}

	public long getLastPostedTime() {
		return lastPostedTime;
	}

	public void setLastPostedTime(long lastPostedTime) {
		this.lastPostedTime = lastPostedTime;
	}

	public ThreadInfo getThreadInfo() {
		return tinfo;
	}

	public void setThreadInfo(ThreadInfo threadInfo) {
		this.tinfo = threadInfo;
	}

	public List<HostConfiguration> getImagehosts() {
		return imagehosts;
	}


}
