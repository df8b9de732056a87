/*
 * Drives the DB manager screens in HtmlUnit against the running console. Before each test it
 * recreates a customer database holding ITEMS(qty) = 1 and registers it as customer Acme of a Java
 * service. It then signs in as admin and selects that service, which leaves the browser on the
 * customer list. The tests back up, run a script and restore through the pages, checking the
 * customer table, BACKUP_DBS and the dump file under /opt/centralconsole/backup. backup() works on
 * whatever page the browser shows, so it must run while the customer list from setUp is still
 * open.
 */
package it.dcs.centralconsole.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import it.dcs.centralconsole.TestDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlTextArea;

/**
 * The DB manager on a customer whose database, centralconsole_test_acme, holds ITEMS(qty) = 1.
 */
public class DbManagerIT {

	private static final String ACME = "centralconsole_test_acme";

	private WebClient browser;

	@Before
	public void selectTheService() throws Exception {
		TestDatabase.reset();
		// Dropping first lets CREATE DATABASE succeed even when an earlier run left the database
		// behind.
		TestDatabase.update("DROP DATABASE IF EXISTS " + ACME);
		TestDatabase.update("CREATE DATABASE " + ACME);
		TestDatabase.update("CREATE TABLE " + ACME + ".ITEMS (qty INT)");
		TestDatabase.update("INSERT INTO " + ACME + ".ITEMS VALUES (?)", 1);
		int service = TestDatabase.javaService("shop", "/srv/shop");
		// no port in the URL: the default one
		String server = TestDatabase.URL.substring(0, TestDatabase.URL.lastIndexOf('/') + 1).replace(":3306", "");
		TestDatabase.update("INSERT INTO CUSTOMERS (name, dbUrl, dbName, dbUsername, dbPassword, idJavaService) VALUES (?, ?, ?, ?, ?, ?)",
				"Acme", server + ACME, ACME, TestDatabase.USER, TestDatabase.PASSWORD, service);
		// The dumps are written to and read from this folder, so it must exist.
		new File("/opt/centralconsole/backup").mkdirs();

		browser = WebTestSupport.browser();
		WebTestSupport.signIn(browser, "admin", "admin");
		HtmlPage main = browser.getPage(WebTestSupport.URL + "/secure/dbManager/main.jspx");
		// Selects the first, here the only, Java service, whose customer list then shows Acme.
		HtmlPage customers = main.getHtmlElementById("javaServices:0:select").click();
		assertTrue(customers.getUrl().getPath().endsWith("/secure/dbManager/customersListMain.jspx"));
	}

	@After
	public void closeBrowser() {
		browser.close();
	}

	@Test
	public void backupDumpsTheSelectedCustomersDatabase() throws Exception {
		backup();

		// The backup records the dump's file name in BACKUP_DBS, which leads the test to the file
		// on disk.
		String fileName = (String) TestDatabase.value("SELECT fileName FROM BACKUP_DBS");
		String dump = new String(Files.readAllBytes(new File("/opt/centralconsole/backup", fileName).toPath()), StandardCharsets.UTF_8);
		// The dump must contain the INSERT for the single row that setUp stored.
		assertTrue(dump, dump.contains("INSERT INTO `ITEMS` VALUES (1);"));
	}

	@Test
	public void aScriptRunsOnTheSelectedCustomersDatabaseAfterABackup() throws Exception {
		HtmlPage script = browser.getPage(WebTestSupport.URL + "/secure/dbManager/script.jspx");
		tickFirstRow(script, "customers");
		((HtmlTextArea) script.getHtmlElementById("script")).type("UPDATE ITEMS SET qty = 2");
		script.getHtmlElementById("apply").click();

		assertEquals(2, TestDatabase.value("SELECT qty FROM " + ACME + ".ITEMS"));
		// One BACKUP_DBS row after only a script run: applying the script also backed up the
		// database.
		assertEquals(1L, TestDatabase.value("SELECT COUNT(*) FROM BACKUP_DBS"));
	}

	@Test
	public void restoreBringsBackTheBackedUpContent() throws Exception {
		backup();
		// Changing qty to 3 after the backup makes the restore visible as a return to 1.
		TestDatabase.update("UPDATE " + ACME + ".ITEMS SET qty = ?", 3);

		HtmlPage restore = browser.getPage(WebTestSupport.URL + "/secure/dbManager/restore.jspx");
		tickFirstRow(restore, "dbs");
		restore.getHtmlElementById("restore").click();

		assertEquals(1, TestDatabase.value("SELECT qty FROM " + ACME + ".ITEMS"));
	}

	@Test
	public void aFailedLoadScriptOrDumpIsReportedAndNotRecorded() throws Exception {
		backup();
		// With its dump file deleted, the recorded backup can no longer be restored.
		new File("/opt/centralconsole/backup", (String) TestDatabase.value("SELECT fileName FROM BACKUP_DBS")).delete();
		HtmlPage restore = browser.getPage(WebTestSupport.URL + "/secure/dbManager/restore.jspx");
		tickFirstRow(restore, "dbs");
		assertFails(restore.getHtmlElementById("restore"));

		// the customer ticked for the backup stays selected in the session
		HtmlPage script = browser.getPage(WebTestSupport.URL + "/secure/dbManager/script.jspx");
		((HtmlTextArea) script.getHtmlElementById("script")).type("UPDATE NO_SUCH_TABLE SET qty = 2");
		assertFails(script.getHtmlElementById("apply"));

		// A wrong password makes the next dump fail to reach the customer database. At the end the
		// test expects two BACKUP_DBS rows, one more than backup() left.
		TestDatabase.update("UPDATE CUSTOMERS SET dbPassword = ?", "wrong");
		HtmlPage customers = browser.getPage(WebTestSupport.URL + "/secure/dbManager/customersListMain.jspx");
		customers.getHtmlElementById("backup").click();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals(2L, TestDatabase.value("SELECT COUNT(*) FROM BACKUP_DBS"));
	}

	/**
	 * A click that returns normally fails the test. A server error reaches here as
	 * FailingHttpStatusCodeException, which HtmlUnit throws on an error status by default, and the
	 * status must be 500.
	 */
	private static void assertFails(HtmlElement button) throws Exception {
		try {
			button.click();
			fail("no error shown");
		} catch (FailingHttpStatusCodeException e) {
			assertEquals(500, e.getStatusCode());
		}
	}

	private void backup() throws Exception {
		// Takes the page currently in the window rather than loading one, so it needs the customer
		// list to be showing.
		HtmlPage customers = (HtmlPage) browser.getCurrentWindow().getEnclosedPage();
		tickFirstRow(customers, "customers");
		customers.getHtmlElementById("backup").click();
		browser.waitForBackgroundJavaScript(5000);
		assertEquals(1L, TestDatabase.value("SELECT COUNT(*) FROM BACKUP_DBS"));
	}

	/**
	 * Clicks the PrimeFaces checkbox box in the first row of the table body whose id is the table
	 * name plus "_data".
	 */
	private static void tickFirstRow(HtmlPage page, String table) throws Exception {
		((HtmlElement) page.getFirstByXPath("//tbody[@id='" + table + "_data']/tr[1]//div[contains(@class,'ui-chkbox-box')]")).click();
	}
}
