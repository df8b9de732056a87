package it.dcs.centralconsole.blogic.services;

import static org.junit.Assert.assertEquals;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.criterianew.OrderingStrategy;
import it.dcs.commons.model.PaginatedData;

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

	@Test
	public void pagingReturnsThePageInTheCriteriaOrderAndTheTotal() throws Exception {
		for (String name : new String[] { "b", "d", "a", "c", "e" })
			TestDatabase.javaService(name, "/srv/" + name);
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jsf2-context.xml")) {
			IMonitoringManager monitoringManager = (IMonitoringManager) ctx.getBean("monitoringManager");
			Criteria criteria = new Criteria();
			criteria.setOrderBy("serviceName");
			criteria.setOrderingStrategy(OrderingStrategy.DESC);

			PaginatedData<JavaService> page = monitoringManager.findJavaServiceByCriteria(criteria, 2, 1);

			assertEquals(5, page.getTotalRecords());
			assertEquals(2, page.getCollection().size());
			assertEquals("c", page.getCollection().get(0).getServiceName());
			assertEquals("b", page.getCollection().get(1).getServiceName());

			criteria.setOrderingStrategy(OrderingStrategy.ASC);
			assertEquals("e", monitoringManager.findJavaServiceByCriteria(criteria, 2, 2).getCollection().get(0).getServiceName());
		}
	}
}
