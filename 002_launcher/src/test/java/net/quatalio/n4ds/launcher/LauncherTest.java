/*
 * Tests the Launcher. Its server is either a BoardServer serving a folder of update files, or a
 * plain HttpServer on the same port with chosen answers. update downloads listed files into the
 * client folder and deletes those no longer listed. It refuses a name leading outside that folder,
 * and on an error answer or an empty list it fails without saving or deleting anything. launch
 * starts the client from the downloaded jars in a separate class loader.
 */
package net.quatalio.n4ds.launcher;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.quatalio.n4ds.stubs.BoardServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class LauncherTest {

	/** The launcher's client folder, in its working folder */
	private static final File CLIENT = new File("client");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BoardServer server;

	@Before
	public void cleanClientFolder() throws Exception {
		// The client folder is in the working directory rather than the temporary folder, so each
		// test first removes what the previous one left there.
		FileUtils.deleteDirectory(CLIENT);
	}

	@After
	public void stopServer() {
		if (server != null) {
			// Frees the port for the next test's server.
			server.stop();
		}
	}

	private Launcher update(File updates) throws Exception {
		server = new BoardServer(BoardServer.PORT, updates);
		server.start();
		Launcher launcher = new Launcher();
		launcher.init();
		launcher.update();
		return launcher;
	}

	@Test
	public void updateDownloadsWhatClientLacksAndDeletesWhatTheServerNoLongerLists() throws Exception {
		File updates = tmp.newFolder();
		FileUtils.writeStringToFile(new File(updates, "a.jar"), "A", "UTF-8");
		update(updates);
		assertEquals("A", FileUtils.readFileToString(new File(CLIENT, "a.jar"), "UTF-8"));
		// The first server is stopped so the second update can bind the same port.
		server.stop();

		new File(updates, "a.jar").delete();
		FileUtils.writeStringToFile(new File(updates, "b.jar"), "B", "UTF-8");
		update(updates);
		// a.jar is no longer listed, so the update removes it from the client folder.
		assertFalse(new File(CLIENT, "a.jar").exists());
		assertEquals("B", FileUtils.readFileToString(new File(CLIENT, "b.jar"), "UTF-8"));
	}

	/** Runs an update against a server that answers the list at the updates address (404 for an empty list) and 404 elsewhere; the update must fail. */
	private void updateFails(String list) throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), BoardServer.PORT), 0);
		other.createContext("/", ex -> {
			byte[] body = list.getBytes(StandardCharsets.UTF_8);
			if (list.isEmpty() || !ex.getRequestURI().getPath().equals("/n4ds/action/updates")) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			}
			// close ends the exchange after either answer.
			ex.close();
		});
		other.start();
		try {
			Launcher launcher = new Launcher();
			launcher.init();
			launcher.update();
			fail();
		} catch (N4dsException e) {
			// Each failure case reports the same message.
			assertEquals("アップデートエラー", e.getMessage());
		} finally {
			other.stop(0);
		}
	}

	@Test
	public void nameLeadingOutsideTheClientFolderIsRefused() throws Exception {
		updateFails("name: ../outside.jar\nurl: /n4ds/x\nsize: 1\n");
		// The escaping file would land in the working folder, one level above client.
		assertFalse(new File("outside.jar").exists());
	}

	@Test
	public void errorAnswerIsNeitherSavedNorReadAsAnEmptyList() throws Exception {
		FileUtils.writeStringToFile(new File(CLIENT, "kept.jar"), "K", "UTF-8");

		updateFails("name: a.jar\nurl: /n4ds/missing.jar\nsize: 1\n");
		// The list is served, but its file URL answers 404, so nothing may be written as a.jar.
		assertFalse(new File(CLIENT, "a.jar").exists());

		updateFails("");
		// A 404 for the list leaves kept.jar in place, so the failure is not treated as a list
		// that drops every file.
		assertTrue(new File(CLIENT, "kept.jar").exists());
	}

	@Test
	public void launchRunsTheClientFromTheDownloadedJars() throws Exception {
		// Uses the client build's target/client folder as the update source, so the client module
		// has to be built first.
		update(new File("../001_client/target/client")).launch();

		Frame splash = null;
		// Polls up to 200 times at 100 ms, about 20 seconds, for the splash to appear.
		for (int i = 0; i < 200 && splash == null; i++) {
			Thread.sleep(100);
			for (Frame frame : Frame.getFrames()) {
				if (frame.getClass().getName().equals("net.quatalio.n4ds.client.SplashFrame") && frame.isShowing()) {
					splash = frame;
				}
			}
		}
		assertNotNull(splash);
		// A different class loader shows the client was loaded from the downloaded jars rather
		// than from this test's classpath.
		assertNotSame(getClass().getClassLoader(), splash.getClass().getClassLoader());
	}
}
