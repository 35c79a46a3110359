/*
 * Starts the client: main reads env.txt, brings the local client directory in line with the
 * server's file list, then loads every jar there and runs the client's entry class in a new
 * thread. The calls must go init, update, launch, since the HTTP client needs the settings read by
 * initLocalEnv and launch loads whatever update left in the directory. Any failure is wrapped in
 * N4dsException, shown in an error dialog, and ends the process with status 1.
 */
package net.quatalio.n4ds.launcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatalio.n4ds.launcher.parser.UpdatesParser;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class Launcher {
	
	/** 設定ファイル名 */
	private static final String ENV_FILE = "env.txt";

	/** 文字エンコード */
	private static final String ENCODE = "UTF-8";

	/** クライアントディレクトリ */
	private static final File clientDir = new File("client");
	
	
	/** 設定ファイル読み込みインスタンス */
	private Env local_env;
	
	/** HTTPクライアント・インスタンス */
	private HttpClient client;

	
	/**
	 * エントリー
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		try {
			Launcher launcher = new Launcher();
			launcher.init();
			launcher.update();
			launcher.launch();
			
		} catch (N4dsException e) {
			Util.showErrorDialog(null, e.getMessage(), e);
			System.exit(1);
		}
	}

	/**
	 * 初期化
	 * @throws N4dsException 
	 */
	public void init()  throws N4dsException {
		initLocalEnv();
		initHttpClient();
	}

	/**
	 * 設定ファイル読み込み
	 * @throws N4dsException 
	 */
	private void initLocalEnv() throws N4dsException {
		try {
			// The file is looked up relative to the working directory and read as UTF-8.
			FileInputStream in = new FileInputStream(ENV_FILE);
			local_env = new Env();
			local_env.load(new BufferedReader(new InputStreamReader(in, ENCODE)));
			
		} catch (IOException e) {
			throw new N4dsException("ローカル設定読み込みエラー", e);
		}
	}

	/**
	 * HTTPクライアント・インスタンスを作成する
	 */
	private void initHttpClient() {
		HostConfiguration hostcfg = new HostConfiguration();
		// The host comes from the Addr key of the [server] section, or is an empty string when
		// that key is missing.
		hostcfg.setHost(local_env.get("server", "Addr", ""));
		this.client = new HttpClient();
		this.client.setHostConfiguration(hostcfg);
	}

	/**
	 * アプリケーションを起動する
	 * 
	 * @throws N4dsException 
	 */
	public void launch() throws N4dsException {
		
		try {
			// Relies on update having created the directory; every jar file found becomes part of
			// the class path, in listFiles order.
			File[] files = clientDir.listFiles();
			List<URL> urls = new ArrayList<URL>();

			for (File file : files) {
				if (FilenameUtils.isExtension(file.getName(), "jar")) {
					urls.add(file.toURL());
				}
			}
			
			URLClassLoader loader = URLClassLoader.newInstance(urls.toArray(new URL[urls.size()]));
			Class c  = loader.loadClass("net.quatalio.n4ds.client.Context");
			// The loaded class must have a no-argument constructor and implement Runnable; launch
			// returns as soon as the thread starts.
			Thread client_thread = new Thread((Runnable)c.newInstance());

			client_thread.start();
			
		} catch (Exception e) {
			throw new N4dsException("起動エラー", e);
		}
	}

	/**
	 * アップデートを行う
	 * @throws N4dsException 
	 */
	public void update() throws N4dsException {

		try {
			GetMethod method = new GetMethod("/n4ds/action/updates");

			// エラー応答を一覧として読むと、クライアントのファイルが消される
			if (client.executeMethod(method) != HttpStatus.SC_OK) {
				throw new IOException("サーバーエラー: " + method.getStatusLine());
			}

			UpdatesParser parser = new UpdatesParser();
			List<UpdateFile> updates = parser.parse(method.getResponseBodyAsStream(), ENCODE);
			method.releaseConnection();

			// Local files are indexed by name; each name the server lists is removed from the map,
			// so whatever remains afterwards is deleted.
			Map<String, File> localfiles = new HashMap<String, File>();
			clientDir.mkdirs();
			File[] files = clientDir.listFiles();
			
			if (files != null) {
				for (File file : files) {
					localfiles.put(file.getName(), file);
				}
			}
			
			for (UpdateFile file : updates) {

				// 一致するファイルが存在するかをチェック
				File dst = localfiles.remove(file.getName());

				// Only names not yet present are downloaded; an existing file with the same name
				// is kept as is, whatever its url or size.
				if (dst == null) {
					// 無ければ新規追加なので新規ファイルでダウンロード
					dst = resolveClientFile(file.getName());

					GetMethod get = new GetMethod(file.getUrl());
					// エラー応答を保存すると、以後取り直されない
					if (client.executeMethod(get) != HttpStatus.SC_OK) {
						throw new IOException("ダウンロードエラー: " + get.getStatusLine());
					}

					FileOutputStream out = new FileOutputStream(dst);
					try {
						IOUtils.copy(get.getResponseBodyAsStream(), out);
					} finally {
						out.close();
						get.releaseConnection();
					}
				}
			}

			// サーバーに存在しないものを削除
			for (File file : localfiles.values()) {
				file.delete();
			}
			
		} catch (Exception e) {
			throw new N4dsException("アップデートエラー", e);
		}
	}

	/**
	 * クライアントディレクトリ内のファイルを取得する
	 * 
	 * @param name
	 * @return
	 * @throws IOException
	 */
	private File resolveClientFile(String name) throws IOException {
		// Rejects names that leave the client directory once resolved, e.g. "../env.txt"
		// canonicalizes outside the base and throws; the trailing separator also stops a sibling
		// such as "client2" from passing the prefix test.
		File dst = new File(clientDir, name);
		String base = clientDir.getCanonicalPath() + File.separator;
		if (!dst.getCanonicalPath().startsWith(base)) {
			throw new IOException("不正なファイル名: " + name);
		}
		return dst;
	}
}
