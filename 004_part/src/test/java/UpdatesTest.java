/*
 * Runs the launcher's update check, Updates, against a local HTTP server on port 18201 that serves
 * target/site. The proxy system properties send plain HTTP requests for the update host to that
 * server. Each test first calls offer to write the version file and the three preference values,
 * then builds Updates and reads the server's request log. The preferences are the real user node
 * named by Starter.optionsTag, so running the tests changes that node.
 */
import static org.junit.Assert.*;

import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The launcher's update check against the update stand-in, reached through the proxy settings,
 * for each UpdateCheckOption (0 auto, 1 ask, 2 never, 3 once). Headless, a dialog the check
 * opens shows as a HeadlessException.
 */
public class UpdatesTest {
	static UpdateServer server;
	static File site = new File("target/site");
	static Preferences prefs = Preferences.userRoot().node(Starter.optionsTag);

	@BeforeClass
	public static void start() throws Exception {
		site.mkdirs();
		server = new UpdateServer(18201, site);
		// Set before any Updates is built, so its HTTP requests go through this server as proxy.
		// That is why the first test sees the update file's path in the request log.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18201");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * The VERSION in the file is compared with CurrentVersion 410, so 411 counts as newer and 410
	 * as current. A lastCheck of 0 puts the last check far in the past. Clearing the request log
	 * makes every count start from zero.
	 */
	static void offer(int version, int option, long lastCheck) throws Exception {
		Files.write(new File(site, "I3SPattern_Version.txt").toPath(), ("VERSION=" + version
				+ "\nMAJOR=400\nSIZE=64\nFILE=http://www.pattern-software.example/u/CoreI3SPP.jar.enc $I3SPP_INSTALL\n").getBytes());
		prefs.putInt("CurrentVersion", 410);
		prefs.putInt("UpdateCheckOption", option);
		prefs.putLong("LastUpdateCheckTimeStamp", lastCheck);
		server.requests.clear();
	}

	/**
	 * In a headless JVM, any dialog the constructor opens throws HeadlessException. A normal
	 * return means no dialog was shown.
	 */
	static boolean opensDialog() {
		try {
			new Updates();
			return false;
		} catch (HeadlessException e) {
			return true;
		}
	}

	@Test
	public void automaticCheckIsSilentUnlessANewerVersionExists() throws Exception {
		offer(410, 0, 0);
		assertFalse(opensDialog());
		assertEquals(1, server.requests.size());
		assertTrue(prefs.getLong("LastUpdateCheckTimeStamp", 0) > 0);
		offer(411, 0, 0);
		assertTrue(opensDialog()); // asks whether to install 4.1.1
		assertEquals("/i3s/download/updates/I3SPattern_Version.txt", server.requests.get(0));
	}

	@Test
	public void askNeverAndOnce() throws Exception {
		offer(411, 1, 0);
		assertTrue(opensDialog()); // asks before checking
		assertEquals(0, server.requests.size());
		offer(411, 2, 0);
		assertFalse(opensDialog());
		assertEquals(0, server.requests.size());
		offer(410, 3, 0);
		assertTrue(opensDialog()); // "You have the latest version"
		assertEquals(1, server.requests.size());
		// Once option 3 has run, it is stored back as 2.
		assertEquals(2, prefs.getInt("UpdateCheckOption", 1));
	}

	@Test
	public void noCheckWithinThirtyDays() throws Exception {
		// 29 days ago is inside the 30-day window, so no request is sent even though 411 is
		// offered. The 29L keeps the product in long: 29 x 86,400,000 ms = 2,505,600,000, which is
		// more than Integer.MAX_VALUE.
		offer(411, 0, System.currentTimeMillis() - 29L * 24 * 3600 * 1000);
		assertFalse(opensDialog());
		assertEquals(0, server.requests.size());
	}

	@Test
	public void updateFilesAreNotDecrypted() {
		StringBuffer errors = new StringBuffer();
		assertFalse(FileDecryptor.decrypt("target/CoreI3SPP.jar.enc", errors));
		assertTrue(errors.toString().contains("cannot be decrypted"));
	}
}
