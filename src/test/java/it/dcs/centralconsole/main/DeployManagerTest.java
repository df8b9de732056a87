/*
 * Integration tests of DeployManager.main against a temporary Tomcat layout. setUp resets the
 * database, builds a webshop context holding old configuration files and a stale page, registers
 * webshop with that server home, and writes a new webshop.war into /opt/centralconsole/wars. The
 * tests cover a plain deploy that keeps the old configuration, -createNewConfig taking the war's
 * files, a missing war, start and stop, and bad arguments. Whether the service runs is read from
 * ps output, polled for up to five seconds, and the service is stopped after each test.
 */
package it.dcs.centralconsole.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs DeployManager against the stand-in `service` of stubs/bin, which the build puts first on
 * the PATH.
 */
public class DeployManagerTest {

	/**
	 * The tests put webshop.war here, the artifact name javaService gives the service. Deleting it
	 * is how the missing-artifact case is set up.
	 */
	private static final File WARS = new File("/opt/centralconsole/wars");

	private File serverHome;
	private File webapp;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		serverHome = Files.createTempDirectory("deploy-").toFile();
		webapp = new File(serverHome, "webapps/webshop");
		// Three configuration files and a stale page. Two of the files also exist in the war and
		// one does not, which lets the tests tell kept files from replaced ones.
		write(new File(webapp, "WEB-INF/classes/webshop.properties"), "old properties");
		write(new File(webapp, "WEB-INF/jsf2-context.xml"), "old context");
		write(new File(webapp, "WEB-INF/web.xml"), "old web");
		write(new File(webapp, "stale.html"), "stale");
		TestDatabase.javaService("webshop", serverHome.getPath());
		WARS.mkdirs();
		try (ZipOutputStream war = new ZipOutputStream(new FileOutputStream(new File(WARS, "webshop.war")))) {
			entry(war, "index.html", "new index");
			entry(war, "WEB-INF/classes/webshop.properties", "new properties");
			entry(war, "WEB-INF/web.xml", "new web");
			// An entry whose name climbs out of the context folder; the createNewConfig test
			// checks that it is not written into webapps.
			entry(war, "../escaped.html", "outside");
		}
	}

	/**
	 * Runs after every test, even one that never started the service, so no webshop process from a
	 * failed test is left running.
	 */
	@After
	public void stopService() throws Exception {
		service("stop");
	}

	@Test
	public void deployStopsReplacesTheContextKeepsItsConfigurationAndStarts() throws Exception {
		// Started first, so the deploy has a running instance to stop; before keeps that
		// instance's ps line.
		service("start");
		String before = running();
		assertFalse(before.isEmpty());

		DeployManager.main(new String[] { "webshop", "deploy" });

		assertEquals("new index", read(new File(webapp, "index.html")));
		assertFalse(new File(webapp, "stale.html").exists());
		assertEquals("old properties", read(new File(webapp, "WEB-INF/classes/webshop.properties")));
		assertEquals("old context", read(new File(webapp, "WEB-INF/jsf2-context.xml")));
		assertEquals("old web", read(new File(webapp, "WEB-INF/web.xml")));
		// After a successful deploy, the webshop_OLD copy of the old context is no longer there.
		assertFalse(new File(serverHome, "webapps/webshop_OLD").exists());
		String after = awaitRunning(true);
		// A different ps line, with a different pid, shows that a new process was started rather
		// than the old one left running.
		assertNotEquals(before, after);
	}

	@Test
	public void createNewConfigDeletesTheOldContextAndSkipsEntriesOutsideIt() throws Exception {
		DeployManager.main(new String[] { "-createNewConfig", "webshop", "deploy" });

		assertEquals("new properties", read(new File(webapp, "WEB-INF/classes/webshop.properties")));
		assertEquals("new web", read(new File(webapp, "WEB-INF/web.xml")));
		// With -createNewConfig the context holds only what the war brings, so a file the war
		// lacks is gone.
		assertFalse(new File(webapp, "WEB-INF/jsf2-context.xml").exists());
		// escaped.html would appear in webapps if the ../ in the entry name were followed.
		assertFalse(new File(serverHome, "webapps/escaped.html").exists());
		awaitRunning(true);
	}

	@Test
	public void aMissingArtifactStopsTheDeployAndKeepsTheOldConfiguration() throws Exception {
		new File(WARS, "webshop.war").delete();

		DeployManager.main(new String[] { "webshop", "deploy" });

		// With no war, the old context stays renamed to webshop_OLD with its files intact, and the
		// service is left stopped.
		assertEquals("old properties", read(new File(serverHome, "webapps/webshop_OLD/WEB-INF/classes/webshop.properties")));
		assertTrue(running().isEmpty());
	}

	@Test
	public void startAndStopStartAndEndTheService() throws Exception {
		DeployManager.main(new String[] { "webshop", "start" });
		awaitRunning(true);
		DeployManager.main(new String[] { "webshop", "stop" });
		awaitRunning(false);
	}

	@Test
	public void missingOrUnknownArgumentsPrintTheSyntax() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			DeployManager.main(new String[] {});
			DeployManager.main(new String[] { "-createNewConfig", "webshop" });
			DeployManager.main(new String[] { "webshop", "redeploy" });
		} finally {
			System.setOut(out);
		}
		// Counts the messages: split with limit -1 keeps empty trailing pieces, so three syntax
		// messages give four pieces and the count is 4 - 1 = 3.
		assertEquals(3, printed.toString().split("Syntax: DeployManager", -1).length - 1);
		// None of the three bad calls started the service.
		assertTrue(running().isEmpty());
	}

	private static String running() throws IOException, InterruptedException {
		// ps fax lists each process with its full command line. The last grep drops the grep
		// process itself, whose own command also contains tomcat-webshop. Empty output means
		// nothing is running.
		Process ps = new ProcessBuilder("sh", "-c", "ps fax | grep tomcat-webshop | grep -v grep").start();
		// Reads the whole output before waitFor, so ps cannot block on a full pipe.
		String out = new String(ps.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		ps.waitFor();
		return out;
	}

	private static String awaitRunning(boolean expected) throws Exception {
		// Polls up to 50 times, 100 ms apart, about five seconds in all. It returns the ps line as
		// soon as the state matches, which is the empty string when waiting for a stop.
		for (int i = 0; i < 50; i++) {
			String line = running();
			// For expected true it returns on non-empty output, and for expected false on empty
			// output.
			if (line.isEmpty() != expected)
				return line;
			Thread.sleep(100);
		}
		throw new AssertionError("the service is " + (expected ? "not running" : "still running"));
	}

	private static void service(String command) throws Exception {
		// Waits for the command to exit but does not check its exit code.
		new ProcessBuilder("service", "webshop", command).start().waitFor();
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		// Stores the entry name exactly as given, ../ parts included.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	private static void write(File file, String text) throws IOException {
		// Creates the missing parent folders first, because the context paths are nested several
		// levels deep.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
