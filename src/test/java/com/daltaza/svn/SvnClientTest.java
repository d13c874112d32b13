/*
 * Starts one Subversion server per test class through a shell script on a free port, and records a
 * time window around the script's commits. Httpd is stopped after the last test. Each test runs
 * the Ant export target into its own temporary dump folder with a chosen author and window. It
 * then checks which files arrived and what filedel.txt lists. The relative paths to the script and
 * build.xml need the project root as working directory.
 */
package com.daltaza.svn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the export through build.xml against Apache httpd with mod_dav_svn, started by
 * src/test/svn-server.sh with alice's and bob's commits.
 */
public class SvnClientTest {
	private static File server;
	private static String url;
	// times just before the first commit and just after the last one
	private static String before;
	private static String after;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the OS pick a free port; the socket is closed so the script's server can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		server = Files.createTempDirectory("svn").toFile();
		url = "http://127.0.0.1:" + port + "/svn/repo/trunk";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The format keeps whole seconds, so the window is widened by a second on each side to
		// take in commits made in the same second.
		before = sdf.format(new Date(System.currentTimeMillis() - 1000));
		Process p = new ProcessBuilder("bash", "src/test/svn-server.sh", server.getPath(), String.valueOf(port))
				.inheritIO().start();
		// A nonzero exit from the script fails the whole class before any test runs.
		assertEquals(0, p.waitFor());
		after = sdf.format(new Date(System.currentTimeMillis() + 1000));
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Uses the httpd.conf inside the folder that was handed to the script.
		new ProcessBuilder("/usr/sbin/apache2", "-f", server + "/httpd.conf", "-k", "stop").inheritIO().start().waitFor();
	}

	/** Runs target export of build.xml as alice; a null author keeps build.xml's default. */
	private File export(String author, String begin, String end) {
		File dump = new File(tmp.getRoot(), "dump");
		Project project = new Project();
		project.init();
		project.setUserProperty("url", url);
		project.setUserProperty("user", "alice");
		project.setUserProperty("password", "secret");
		if (author != null) {
			project.setUserProperty("author", author);
		}
		// The working copy folder wc sits inside the server folder.
		project.setUserProperty("projectDir", new File(server, "wc").getPath());
		project.setUserProperty("dumpDir", dump.getPath());
		project.setUserProperty("beginTime", begin);
		project.setUserProperty("endTime", end);
		ProjectHelper.configureProject(project, new File("build.xml"));
		project.executeTarget("export");
		return dump;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static String[] list(File folder) {
		// File.list gives names in no set order, so they are sorted before the comparison with
		// arrays.
		String[] names = folder.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void exportsAddedAndModifiedFilesAndListsDeletedOnes() throws IOException {
		File dump = export(null, before, after);
		assertArrayEquals(new String[] { "a.txt", "b.txt", "d.txt" }, list(new File(dump, "src")));
		assertEquals("a2\n", read(new File(dump, "src/a.txt")));
		assertEquals("b2\n", read(new File(dump, "src/b.txt")));
		assertEquals("d1\n", read(new File(dump, "src/d.txt")));
		// The deleted file is listed as a path under trunk that starts with a slash and ends in
		// CRLF.
		assertEquals("/src/c.txt\r\n", read(new File(dump, "filedel.txt")));
	}

	@Test
	public void exportsOnlyTheAuthorsFiles() {
		File dump = export("bob", before, after);
		assertArrayEquals(new String[] { "d.txt" }, list(new File(dump, "src")));
		assertFalse(new File(dump, "filedel.txt").exists());
	}

	@Test
	public void exportsNothingOutsideTheWindow() {
		// A window that ends just before the first commit, or starts after the last one, holds no
		// changes, so no dump folder is made.
		assertFalse(export(null, "2000-01-01 00:00:00", before).exists());
		assertFalse(export(null, after, "2100-01-01 00:00:00").exists());
	}
}
