/*
 * Tests Env, a settings store of [section] headers and Key=Value lines. A changed value survives a
 * UTF-8 save and reload. Setting a key or section absent from the file leaves the saved text
 * exactly as it was. Numeric gets return the default for a missing section, a missing key or text
 * that doesn't parse.
 */
package net.quatalio.n4ds.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnvTest {

	private static final String LOCAL = "[server]\nAddr=localhost\n[user]\nName=名無しさん\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Env load(File file) throws Exception {
		Env env = new Env();
		env.load(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
		return env;
	}

	private static void save(Env env, File file) throws Exception {
		BufferedWriter writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
		env.save(writer);
	}

	private File localEnvFile() throws Exception {
		File file = tmp.newFile("env.txt");
		Files.write(file.toPath(), LOCAL.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void nameIsWrittenBackAndReadAgain() throws Exception {
		File file = localEnvFile();
		Env env = load(file);
		env.set("user", "Name", "テスト太郎");
		save(env, file);

		assertEquals("テスト太郎", load(file).get("user", "Name", ""));
		assertEquals("localhost", load(file).get("server", "Addr", ""));
	}

	@Test
	public void missingKeyOrSectionLeavesTheFileAsItWas() throws Exception {
		File file = localEnvFile();
		Env env = load(file);
		env.set("user", "Age", "20");
		env.set("other", "Name", "x");
		// a key of another section
		env.set("server", "Name", "x");
		save(env, file);

		// Comparing the whole file text shows that none of the three sets added, changed or
		// reordered a line.
		assertEquals(LOCAL, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void numbersFallBackToTheDefault() throws Exception {
		Env env = new Env();
		env.load(new BufferedReader(new StringReader("[a]\nint=12\nbad=x\ndouble=1.5\n")));

		assertEquals(12, env.get("a", "int", 3));
		// "x" doesn't parse as an int, so the default 3 comes back instead of an exception.
		assertEquals(3, env.get("a", "bad", 3));
		assertEquals(3, env.get("a", "missing", 3));
		assertEquals(3, env.get("b", "int", 3));
		// Delta 0 works because 1.5 and 0.5 are exact in binary.
		assertEquals(1.5, env.get("a", "double", 0.5), 0);
		assertEquals(0.5, env.get("a", "bad", 0.5), 0);
		assertEquals(0.5, env.get("a", "missing", 0.5), 0);
	}
}
