package com.draviro.amps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Calls AMPHook as the Unity game does, against the AMPS server stand-in in stubs/amps-server, and
 * reads the messages that the UnityPlayer stand-in prints.
 */
public class AMPHookTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;

	@Before
	public void captureOutput() {
		System.setProperty("amps.server", new File("stubs/amps-server").toURI().toString());
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
		// Replays the captured output so it still appears in the test log.
		stdout.print(out);
	}

	// AMPManager keeps one manager per path for good, so each call takes a fresh path.
	private String init(String appName) throws IOException {
		String path = folder.newFolder().getPath();
		AMPHook.InitDMOAssetManagerWithPath("Listener", path, appName, "en", "high", "1.0", "normal");
		return path;
	}

	private String initWithNoServer() throws IOException {
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening there,
		// so connections to that URL fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("amps.server", "http://localhost:" + socket.getLocalPort() + "/");
		}
		return init("demo");
	}

	private void assertSent(String method, String message) {
		// The whole captured output becomes the failure message, showing what was actually sent.
		assertTrue(out.toString(), out.toString().contains("[Unity]: Listener." + method + "(\"" + message + "\")"));
	}

	@Test
	public void initializeLoadsTheCatalogOrTellsWhy() throws IOException {
		assertFalse(AMPHook.IsCatalogDownloaded(folder.newFolder().getPath()));
		String path = init("demo");
		assertSent("AMPManagerDidInit", "AMPSManager is initialized ");
		assertTrue(AMPHook.IsCatalogDownloaded(path));

		// The test expects the server directory to hold no catalog for this app.
		init("missing");
		assertSent("ErrorInitAMPManager", "Error downloading asset catalogs");

		path = initWithNoServer();
		assertSent("ErrorInitAMPManager", "Network connection error");
		assertFalse(AMPHook.IsCatalogDownloaded(path));
	}

	@Test
	public void downloadFetchesTheLatestVersionOrTellsWhy() throws IOException {
		String path = init("demo");
		AMPHook.DownloadAssetWithName(path, "hero.bundle");
		assertSent("DownloadFileStarted", "hero");
		assertSent("DownloadFileDidFinish", "hero");
		// Asking for hero.bundle saves the file as hero, and its content shows version 2 was
		// fetched.
		assertEquals("Hero, version 2\n", Files.readString(Path.of(path, "hero")));

		AMPHook.DownloadAssetWithName(path, "ghost.bundle");
		assertSent("ErrorDownloadingAsset", "ghost");

		// This catalog lists relic-1.txt, but that file is never created, so the download fails
		// after it starts.
		File server = folder.newFolder();
		Files.createDirectory(server.toPath().resolve("lost"));
		Files.writeString(server.toPath().resolve("lost/catalog"), "relic 1 relic-1.txt\n");
		System.setProperty("amps.server", server.toURI().toString());
		path = init("lost");
		AMPHook.DownloadAssetWithName(path, "relic");
		assertTrue(out.toString().contains("Listener.DownloadFileDidFail(\"relic " + new File(server, "lost/relic-1.txt") + " (No such file"));

		path = initWithNoServer();
		AMPHook.DownloadAssetWithName(path, "hero.bundle");
		assertSent("ErrorDownloadingAsset", "DMOAssetManager not initialized. You should initialize before downloading any files: hero with download path: " + path);

		// This path was never initialised, so the message is checked under the [AMPS] prefix.
		path = folder.newFolder().getPath();
		AMPHook.DownloadAssetWithName(path, "hero.bundle");
		assertTrue(out.toString().contains("[AMPS]: DMOAssetManager not initialized. You should initialize before downloading any files: hero with download path: " + path));
	}

	@Test
	public void versionOfFileIsTheLatestListed() throws IOException {
		assertEquals("2", AMPHook.VersionOfFile(init("demo"), "hero.bundle"));
		// An empty string means no version is known.
		assertEquals("", AMPHook.VersionOfFile(initWithNoServer(), "hero.bundle"));
		assertEquals("", AMPHook.VersionOfFile(folder.newFolder().getPath(), "hero.bundle"));
	}
}
