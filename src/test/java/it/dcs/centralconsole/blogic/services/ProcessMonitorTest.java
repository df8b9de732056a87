/*
 * Tests ProcessMonitor in two ways. The first runs main against a real busy shell process posing
 * as the service's Tomcat, with autorestart on and one sample at 1% enough to trigger it. It then
 * checks the PROCESS_INFOS row, the zipped catalina.out and the single mail caught by the local
 * GreenMail SMTP server. The second passes hand-built ProcessInfo objects to evaluateRestart and
 * checks which ones are flagged and the memory motivation text.
 */
package it.dcs.centralconsole.blogic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.ProcessInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class ProcessMonitorTest {

	/**
	 * Starts a GreenMail SMTP server on its test port for each test and keeps every message it
	 * receives for the checks below.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Test
	public void mainRestartsABusyServiceZipsItsLogAndMailsTheAdministrators() throws Exception {
		TestDatabase.reset();
		File serverHome = Files.createTempDirectory("busy-").toFile();
		new File(serverHome, "logs").mkdirs();
		// The known content the zipped log must reproduce byte for byte.
		Files.write(new File(serverHome, "logs/catalina.out").toPath(), "busy\n".getBytes(StandardCharsets.UTF_8));
		new File("/opt/centralconsole/logs").mkdirs();
		int id = TestDatabase.javaService("busyshop", serverHome.getPath());
		// no heap analysis flag set
		TestDatabase.update("UPDATE JAVA_SERVICES SET autorestart = ?, cpuThresholdForRestart = ?, cpuTimesForRestart = ?, heapAnalysis = NULL WHERE id = ?", true, 1, 1, id);
		// The customer is linked both through the direct idJavaService column and through a
		// CUSTOMER_JAVA_SERVICES row.
		int customer = TestDatabase.update("INSERT INTO CUSTOMERS (name, idJavaService) VALUES (?, ?)", "Acme", id);
		TestDatabase.update("INSERT INTO CUSTOMER_JAVA_SERVICES (idCustomer, idJavaService) VALUES (?, ?)", customer, id);

		// An endless shell loop that keeps one CPU busy; its script sits in serverHome, like a
		// Tomcat of busyshop.
		Process tomcat = TestDatabase.startTomcat(serverHome, "while :; do :; done\n");
		try {
			ProcessMonitor.main(new String[] {});
		} finally {
			tomcat.destroy();
			// Runs even when main throws. Besides killing the loop, it stops busyshop through the
			// service command and waits for that to finish.
			new ProcessBuilder("service", "busyshop", "stop").start().waitFor();
		}

		assertEquals(true, TestDatabase.value("SELECT restarted FROM PROCESS_INFOS WHERE javaServiceID = ?", id));
		// Reads logFile from the first row returned, with no filter, relying on the restart having
		// made the only PROCESS_INFOS row.
		String zip = (String) TestDatabase.value("SELECT logFile FROM PROCESS_INFOS");
		try (ZipFile log = new ZipFile(zip)) {
			// The zip must hold catalina.out under its bare name with exactly the bytes written
			// above.
			assertEquals("busy\n", new String(log.getInputStream(log.getEntry("catalina.out")).readAllBytes(), StandardCharsets.UTF_8));
		}
		MimeMessage[] mails = greenMail.getReceivedMessages();
		// Exactly one message reached the local SMTP server.
		assertEquals(1, mails.length);
		String body = GreenMailUtil.getBody(mails[0]);
		// The body must name the service together with the shell process's pid, list the customer
		// and give the CPU motivation. It is also the failure message, so a failed check prints
		// it.
		assertTrue(body, body.contains("The service busyshop (pid " + tomcat.pid() + ")") && body.contains("Customers: Acme")
				&& body.contains("CPU has reached"));
	}

	@Test
	public void evaluateRestartCountsTheSamplesOverTheThresholdAndAFullHeap() {
		JavaService javaService = new JavaService();
		javaService.setAutorestart(true);
		javaService.setCpuThresholdForRestart(80);
		javaService.setCpuTimesForRestart(3);
		javaService.setHeapAnalysis(true);
		ProcessInfo twice = new ProcessInfo();
		twice.setJavaService(javaService);
		// Threshold 80 with three samples needed: 90, 80 and 79 give two samples at or above 80,
		// one short, so no restart. The next list, 90, 80 and 85, gives three. Together they show
		// that a sample equal to the threshold counts.
		twice.setCpuFreqs(Arrays.asList(90, 80, 79));
		ProcessInfo thrice = new ProcessInfo();
		thrice.setJavaService(javaService);
		thrice.setCpuFreqs(Arrays.asList(90, 80, 85));
		ProcessInfo fullHeap = new ProcessInfo();
		fullHeap.setJavaService(javaService);
		// No CPU samples at all, only old-gen heap at 100%. With heapAnalysis on, that alone
		// yields a restart with the memory motivation checked below.
		fullHeap.getHeapUsages().put(ProcessInfo.OLDGEN, 100f);

		new ProcessMonitor().evaluateRestart(Arrays.asList(twice, thrice, fullHeap));

		assertFalse(twice.getToRestart());
		assertTrue(thrice.getToRestart());
		assertEquals("Memory has reached 100.0% threshold. Restarting.", fullHeap.getMotivation());

		// The shared JavaService is changed only after the first evaluation. With autorestart off,
		// five samples at 100 still leave toRestart false.
		javaService.setAutorestart(false);
		ProcessInfo notAutorestarted = new ProcessInfo();
		notAutorestarted.setJavaService(javaService);
		notAutorestarted.setCpuFreqs(Collections.nCopies(5, 100));
		new ProcessMonitor().evaluateRestart(Arrays.asList(notAutorestarted));
		assertFalse(notAutorestarted.getToRestart());
	}
}
