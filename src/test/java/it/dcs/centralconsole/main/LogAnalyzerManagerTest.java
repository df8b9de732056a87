/*
 * Runs the log analyzer end to end against a reset test database and a GreenMail SMTP server.
 * setUp writes a catalina.out with lines before and after a last-analysed time of 10:00, registers
 * a Java service whose home holds that log, and adds an ACTIVE LOG_ANALYSIS row pointing at it.
 * Each test then adds rules or tasks and runs LogAnalyzerManager.main or the Spring-wired service.
 * It checks what lands in LOG_EXCEPTIONS and LOG_ANALYSIS and which mails arrive.
 */
package it.dcs.centralconsole.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

public class LogAnalyzerManagerTest {

	/**
	 * The rule starts the SMTP server on GreenMail's test setup before each test and stops it
	 * after, so every test sees only the mails its own run sent.
	 */
	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	/**
	 * Fixed folder whose file count the first test compares before and after both runs; setUp
	 * creates it so that TEMP.list() has a folder to list.
	 */
	private static final File TEMP = new File("/opt/centralconsole/tmp");

	private int logAnalysis;

	@Before
	public void setUp() throws Exception {
		TestDatabase.reset();
		TEMP.mkdirs();
		File serverHome = Files.createTempDirectory("logs-").toFile();
		new File(serverHome, "logs").mkdirs();
		// Of the five timestamped lines, the 09:00 SEVERE one predates the 10:00 last-analysed
		// time and must be skipped. The SEVERE lines at 11:00:01 and 11:00:02 each carry an
		// exception line and one "at" line, giving the two exceptions the tests expect. The INFO
		// lines carry none.
		Files.write(new File(serverHome, "logs/catalina.out").toPath(), (""
				+ "2026-01-01 09:00:00 SEVERE before the last analysed time\n"
				+ "java.lang.NullPointerException: old\n"
				+ "2026-01-01 11:00:00 INFO started\n"
				+ "2026-01-01 11:00:01 SEVERE request failed\n"
				+ "java.lang.IllegalStateException: cart is broken\n"
				+ "\tat it.shop.Cart.add(Cart.java:10)\n"
				+ "2026-01-01 11:00:02 SEVERE database gone\n"
				+ "java.sql.SQLException: connection refused\n"
				+ "\tat it.shop.Dao.open(Dao.java:5)\n"
				+ "2026-01-01 11:00:03 INFO done\n").getBytes(StandardCharsets.UTF_8));
		int javaService = TestDatabase.javaService("shop", serverHome.getPath());
		// The value update returns is kept as the analysis id and used as idLogAnalysis by the
		// rules that the tests insert.
		logAnalysis = TestDatabase.update("INSERT INTO LOG_ANALYSIS (idJavaService, status, lastDateTimeAnalyzed) "
				+ "VALUES (?, ?, ?)", javaService, "ACTIVE", "2026-01-01 10:00:00");
	}

	@Test
	public void mainStoresTheNewExceptionsAndMailsTheReportUsers() throws Exception {
		// Links user 1 to the analysis as a report recipient; the mail assertions below expect
		// that user's address to be admin@localhost.
		TestDatabase.update("INSERT INTO LOG_REPORT_RULES (idLogAnalysis, idUser) VALUES (?, ?)", logAnalysis, 1);
		int tempFiles = TEMP.list().length;

		LogAnalyzerManager.main(new String[] {});

		// Two rows, not three: the NullPointerException sits under the 09:00 line, before
		// lastDateTimeAnalyzed.
		assertEquals(2L, TestDatabase.value("SELECT COUNT(*) FROM LOG_EXCEPTIONS WHERE idLogAnalysis = ?", logAnalysis));
		// The stored trace is the exception line plus its "at" lines, each ending in a newline,
		// without the SEVERE header line above it.
		assertEquals("java.lang.IllegalStateException: cart is broken\n\tat it.shop.Cart.add(Cart.java:10)\n",
				TestDatabase.value("SELECT exceptionStackTrace FROM LOG_EXCEPTIONS WHERE exceptionName = ?", "IllegalStateException"));
		// The expected time is 11:00:02, the timestamp of the line after the trace, not the
		// 11:00:01 of its own SEVERE line.
		assertEquals("2026-01-01T11:00:02", TestDatabase.value("SELECT exceptionTime FROM LOG_EXCEPTIONS "
				+ "WHERE exceptionName = ?", "IllegalStateException").toString());
		assertEquals(true, TestDatabase.value("SELECT isLastTimeAnalyzedException FROM LOG_ANALYSIS"));
		// After the run lastDateTimeAnalyzed lies beyond 2026-01-02, later than every line in the
		// log.
		assertEquals(1L, TestDatabase.value("SELECT COUNT(*) FROM LOG_ANALYSIS WHERE lastDateTimeAnalyzed > ?", "2026-01-02"));
		assertEquals(0L, TestDatabase.value("SELECT COUNT(*) FROM LOG_ANALYZER_TASKS"));

		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("admin@localhost", mails[0].getAllRecipients()[0].toString().replaceAll(".*<|>", ""));
		String body = GreenMailUtil.getBody(mails[0]);
		assertTrue(body, body.contains("log of shop:") && body.contains("IllegalStateException ----- Detail:"));

		// A second run finds no line newer than the moved lastDateTimeAnalyzed, so it stores no
		// exception, sends no second mail and leaves no extra temp file.
		LogAnalyzerManager.main(new String[] {});

		assertEquals(2L, TestDatabase.value("SELECT COUNT(*) FROM LOG_EXCEPTIONS"));
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals(tempFiles, TEMP.list().length);
	}

	@Test
	public void anExceptionNamedByAnActiveRuleAndLinesBeforeTheLastAnalysisAreSkipped() throws Exception {
		// An ACTIVE rule naming SQLException keeps that exception out; the NOT_ACTIVE rule for
		// IllegalStateException does not filter it.
		TestDatabase.update("INSERT INTO LOG_EXCEPTION_RULES (idLogAnalysis, exceptionName, status) VALUES (?, ?, ?)", logAnalysis, "SQLException", "ACTIVE");
		TestDatabase.update("INSERT INTO LOG_EXCEPTION_RULES (idLogAnalysis, exceptionName, status) VALUES (?, ?, ?)", logAnalysis, "IllegalStateException", "NOT_ACTIVE");

		LogAnalyzerManager.main(new String[] {});

		// GROUP_CONCAT over all rows yields a single name, so exactly one exception was stored.
		assertEquals("IllegalStateException", TestDatabase.value("SELECT GROUP_CONCAT(exceptionName) FROM LOG_EXCEPTIONS"));

		// a rule deactivated between two runs of the same service no longer applies
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jsf2-context.xml")) {
			// Both analyzeAll calls go through this one bean, so rules it read on the first call
			// must not linger into the second.
			ILogAnalyzerService logAnalyzerService = (ILogAnalyzerService) ctx.getBean("logAnalyzerService");
			logAnalyzerService.analyzeAll();
			TestDatabase.update("UPDATE LOG_EXCEPTION_RULES SET status = ?", "NOT_ACTIVE");
			// Rewinding to 10:00 makes the second analyzeAll reread the same lines, now with no
			// active rule.
			TestDatabase.update("UPDATE LOG_ANALYSIS SET lastDateTimeAnalyzed = ?", "2026-01-01 10:00:00");
			logAnalyzerService.analyzeAll();
		}
		// Exactly one SQLException row, and it can only come from the second analyzeAll.
		assertEquals(1L, TestDatabase.value("SELECT COUNT(*) FROM LOG_EXCEPTIONS WHERE exceptionName = ?", "SQLException"));
	}

	@Test
	public void aRunningTaskOfTheNodeStopsTheRun() throws Exception {
		// A RUNNING task for node 1 makes main store nothing and leave the analysis untouched.
		TestDatabase.update("INSERT INTO LOG_ANALYZER_TASKS (javaNodeID, status) VALUES (?, ?)", 1, "RUNNING");

		LogAnalyzerManager.main(new String[] {});

		assertEquals(0L, TestDatabase.value("SELECT COUNT(*) FROM LOG_EXCEPTIONS"));
		// The time stays at 10:00; its toString drops the zero seconds, giving "2026-01-01T10:00".
		assertEquals("2026-01-01T10:00", TestDatabase.value("SELECT lastDateTimeAnalyzed FROM LOG_ANALYSIS").toString());
	}
}
