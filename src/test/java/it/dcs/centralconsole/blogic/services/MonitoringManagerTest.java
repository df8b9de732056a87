package it.dcs.centralconsole.blogic.services;

import static org.junit.Assert.assertEquals;
import it.dcs.centralconsole.TestDatabase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class MonitoringManagerTest {

	@Before
	public void resetDatabase() throws Exception {
		TestDatabase.reset();
	}

	@Test
	public void mainStoresNotActiveThenActiveOnceATomcatNamesTheService() throws Exception {
		File serverHome = new File(Files.createTempDirectory("tomcat-").toFile(), "billing");
		int id = TestDatabase.javaService("billing", serverHome.getPath());

		MonitoringManager.main(new String[] { "billing" });
		assertEquals("NOT_ACTIVE", TestDatabase.value("SELECT statusOfService FROM MONITOR_ANALYSIS WHERE idJavaService = ?", id));

		Process tomcat = TestDatabase.startTomcat(serverHome, "sleep 60\n");
		try {
			Thread.sleep(300);
			MonitoringManager.main(new String[] { "billing" });
		} finally {
			tomcat.destroy();
		}
		assertEquals("ACTIVE", TestDatabase.value("SELECT statusOfService FROM MONITOR_ANALYSIS WHERE idJavaService = ? ORDER BY id DESC LIMIT 1", id));
		assertEquals(2L, TestDatabase.value("SELECT COUNT(*) FROM MONITOR_ANALYSIS"));
	}
}
