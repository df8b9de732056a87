/*
 * Integration test of the customer synchronization batch. It creates a throwaway central database
 * with a two-row CUSTOMERS table and registers it in CENTRAL_DBS. It attaches that database to one
 * of two Java services and runs CustomerSynchService.main. It then checks the copied rows with
 * plain SQL and again through the Spring services loaded from jsf2-context.xml. It needs rights to
 * create databases on the server behind db.url.
 */
package it.dcs.centralconsole.blogic.services;

import static org.junit.Assert.assertEquals;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.Customer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CustomerSynchServiceTest {

	@Test
	public void mainStoresTheCentralDatabaseCustomersLinkedToTheirService() throws Exception {
		// Resets first, so the schema file's rows are the only ones present and the ids created
		// below belong to this run.
		TestDatabase.reset();
		// The central database sits on the same server as the test database. Dropping it first
		// lets the test run again after an earlier run failed halfway.
		TestDatabase.update("DROP DATABASE IF EXISTS centralconsole_test_central");
		TestDatabase.update("CREATE DATABASE centralconsole_test_central");
		// The column order matters because the insert below gives no column list; its values
		// follow dbName, status, dbUrl, dbUsername, dbPassword, name.
		TestDatabase.update("CREATE TABLE centralconsole_test_central.CUSTOMERS (dbName VARCHAR(64), status VARCHAR(20), "
				+ "dbUrl VARCHAR(255), dbUsername VARCHAR(64), dbPassword VARCHAR(64), name VARCHAR(64))");
		// Two customers, so the sorted name check below can see that both arrived.
		TestDatabase.update("INSERT INTO centralconsole_test_central.CUSTOMERS VALUES (?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?)",
				"acme_db", "ACTIVE", "jdbc:mysql://localhost:3306/acme_db", "acme", "secret", "Acme",
				"globex_db", "ACTIVE", "jdbc:mysql://localhost:3306/globex_db", "globex", "secret", "Globex");
		// Keeps the server part of the test URL and swaps the database name, so …:3306/console
		// becomes …:3306/centralconsole_test_central.
		String centralUrl = TestDatabase.URL.substring(0, TestDatabase.URL.lastIndexOf('/') + 1) + "centralconsole_test_central";
		int centralDb = TestDatabase.update("INSERT INTO CENTRAL_DBS (dbURL, dbUsername, dbPassword) VALUES (?, ?, ?)",
				centralUrl, TestDatabase.USER, TestDatabase.PASSWORD);
		int id = TestDatabase.javaService("shop", "/srv/shop");
		// Only this service points to the central database, so the copied customers must carry its
		// id in idJavaService.
		TestDatabase.update("UPDATE JAVA_SERVICES SET centralDBId = ? WHERE id = ?", centralDb, id);
		// A second service with no centralDBId; main must get past it without throwing.
		TestDatabase.javaService("other", "/srv/other");

		CustomerSynchService.main(new String[] {});

		// Checks one copied connection setting together with the idJavaService link.
		assertEquals("acme", TestDatabase.value("SELECT dbUsername FROM CUSTOMERS WHERE name = ? AND idJavaService = ?", "Acme", id));
		// Loads the application's Spring context, so the customers are read back through the
		// services and entity mappings rather than raw SQL.
		try (ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("jsf2-context.xml")) {
			ICentralConsoleService centralConsoleService = (ICentralConsoleService) ctx.getBean("centralConsoleService");
			IMonitoringManager monitoringManager = (IMonitoringManager) ctx.getBean("monitoringManager");
			List<String> names = new ArrayList<String>();
			for (Customer c : centralConsoleService.findAllCustomers(monitoringManager.findJavaServiceByID(id)))
				names.add(c.getName());
			// Sorted so the check does not depend on the order findAllCustomers returns.
			Collections.sort(names);
			assertEquals("[Acme, Globex]", names.toString());
		}
		// No session may stay open on the central database once main returns. COUNT(*) comes back
		// as a Long, hence the 0L.
		assertEquals(0L, TestDatabase.value("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = ?", "centralconsole_test_central"));
	}
}
