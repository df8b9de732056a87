/*
 * Integration test of MonitoringManager.main for one service. With no matching process, the stored
 * status is NOT_ACTIVE. Once a fake Tomcat whose script lies under the service's server home is
 * running, the next run stores ACTIVE. The database is reset before each test, so the rows counted
 * come from this test's runs and the schema file only.
 */
package it.dcs.centralconsole.blogic.services;

import static org.junit.Assert.assertEquals;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.enums.StatusOfService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MonitoringManagerTest {

	@Before
	public void resetDatabase() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void mainStoresNotActiveThenActiveOnceATomcatNamesTheService() throws Exception {
		// A new temp folder on each run, so a process left over from another run does not share
		// this server home path.
		File serverHome = new File(Files.createTempDirectory("tomcat-").toFile(), "billing");
		int id = TestDatabase.javaService("billing", serverHome.getPath());

		MonitoringManager.main(new String[] { "billing" });
		assertEquals("NOT_ACTIVE", TestDatabase.value("SELECT statusOfService FROM MONITOR_ANALYSIS WHERE idJavaService = ?", id));
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jsf2-context.xml")) {
			IMonitoringManager monitoringManager = (IMonitoringManager) ctx.getBean("monitoringManager");
			ICentralConsoleService centralConsoleService = (ICentralConsoleService) ctx.getBean("centralConsoleService");
			// Calls monitor directly, outside main, and reads the status from its result rather
			// than from the table.
			assertEquals(StatusOfService.NOT_ACTIVE, monitoringManager.monitor(centralConsoleService.findJavaServiceByNameAndIP("billing")).getStatusOfService());
		}

		// The script only sleeps; its place under serverHome is what lets the monitor tie the
		// process to billing.
		Process tomcat = TestDatabase.startTomcat(serverHome, "sleep 60\n");
		try {
			// Gives the shell time to start, so the process is listed when main looks for it.
			Thread.sleep(300);
			MonitoringManager.main(new String[] { "billing" });
		} finally {
			// Killed in finally, so an exception in main does not leave the 60-second sleep
			// running.
			tomcat.destroy();
		}
		// Takes the newest row by id, since the first run's NOT_ACTIVE row is still there.
		assertEquals("ACTIVE", TestDatabase.value("SELECT statusOfService FROM MONITOR_ANALYSIS WHERE idJavaService = ? ORDER BY id DESC LIMIT 1", id));
		// Counts every row in the table, not only this service's, across both main runs and the
		// direct monitor call.
		assertEquals(3L, TestDatabase.value("SELECT COUNT(*) FROM MONITOR_ANALYSIS"));
	}
}
