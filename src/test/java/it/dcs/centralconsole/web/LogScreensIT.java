/*
 * Exercises the log analyses, exception rules, report rules and statistics screens through
 * HtmlUnit. Each test starts from a reset database, a "shop" Java service and a signed-in admin;
 * tests that need a log analysis call analysis() first. The CRUD tests create a row with
 * listForm:new and editForm:save, reopen the first row with editFirstRow, save a change and check
 * the table after each save. click and editFirstRow wait for background JavaScript because the
 * forms are redrawn by AJAX on the same page object.
 */
package it.dcs.centralconsole.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

/**
 * The log analyses, exception rules, report rules and statistics screens, on a Java service
 * "shop" with the log analysis analysis.
 */
public class LogScreensIT {

	private WebClient browser;
	private int javaService;
	private int analysis;

	@Before
	public void signIn() throws Exception {
		TestDatabase.reset();
		javaService = TestDatabase.javaService("shop", "/srv/shop");
		browser = WebTestSupport.browser();
		WebTestSupport.signIn(browser, "admin", "admin");
	}

	@After
	public void closeBrowser() {
		browser.close();
	}

	@Test
	public void aLogAnalysisIsSavedAndEdited() throws Exception {
		HtmlPage page = open("logAnalyses");
		click(page, "listForm:new");
		((HtmlInput) page.getHtmlElementById("editForm:lastDateTimeAnalyzed_input")).type("2026-01-01 10:00:00");
		select(page, "editForm:javaService", String.valueOf(javaService));
		select(page, "editForm:status", "ACTIVE");
		click(page, "editForm:save");
		// CONCAT with a " " parameter checks status and time in one string, such as "ACTIVE
		// 2026-01-01 10:00:00".
		assertEquals("ACTIVE 2026-01-01 10:00:00", TestDatabase.value("SELECT CONCAT(status, ?, lastDateTimeAnalyzed) FROM LOG_ANALYSIS "
				+ "WHERE idJavaService = ?", " ", javaService));

		editFirstRow(page, "listForm:logAnalyses");
		select(page, "editForm:status", "NOT_ACTIVE");
		click(page, "editForm:save");
		assertEquals("NOT_ACTIVE", TestDatabase.value("SELECT status FROM LOG_ANALYSIS"));
	}

	@Test
	public void anExceptionRuleIsSavedAndEdited() throws Exception {
		analysis();
		HtmlPage page = open("logExceptionRules");
		click(page, "listForm:new");
		// The analysis is chosen by its id as the option value.
		select(page, "editForm:logAnalysis", String.valueOf(analysis));
		((HtmlInput) page.getHtmlElementById("editForm:exceptionName")).type("SQLException");
		select(page, "editForm:status", "ACTIVE");
		click(page, "editForm:save");
		assertEquals("SQLException ACTIVE", TestDatabase.value("SELECT CONCAT(exceptionName, ?, status) FROM LOG_EXCEPTION_RULES "
				+ "WHERE idLogAnalysis = ?", " ", analysis));

		editFirstRow(page, "listForm:rules");
		select(page, "editForm:status", "NOT_ACTIVE");
		click(page, "editForm:save");
		assertEquals("NOT_ACTIVE", TestDatabase.value("SELECT status FROM LOG_EXCEPTION_RULES"));
	}

	@Test
	public void aReportRuleIsSavedAndEdited() throws Exception {
		analysis();
		// A second user gives the edit a different recipient to switch to; its returned id is the
		// option value used below.
		int operator = TestDatabase.update("INSERT INTO USERS (username, password, firstName, email, accountState) "
				+ "VALUES (?, MD5(?), ?, ?, ?)", "operator", "operator", "Operator", "operator@localhost", "ACTIVE");
		HtmlPage page = open("logReportRules");
		click(page, "listForm:new");
		select(page, "editForm:logAnalysis", String.valueOf(analysis));
		// User 1 is chosen by option value "1".
		select(page, "editForm:user", "1");
		click(page, "editForm:save");
		assertEquals(1, TestDatabase.value("SELECT idUser FROM LOG_REPORT_RULES WHERE idLogAnalysis = ?", analysis));

		editFirstRow(page, "listForm:rules");
		select(page, "editForm:user", String.valueOf(operator));
		click(page, "editForm:save");
		assertEquals(operator, TestDatabase.value("SELECT idUser FROM LOG_REPORT_RULES"));
	}

	@Test
	public void theStatisticsChartHasASliceForEachExceptionWithItsCount() throws Exception {
		analysis();
		// Two IllegalStateException rows and one SQLException row, so the chart should show slices
		// of 2 and 1.
		for (String name : new String[] { "IllegalStateException", "SQLException", "IllegalStateException" })
			TestDatabase.update("INSERT INTO LOG_EXCEPTIONS (idLogAnalysis, exceptionName) VALUES (?, ?)", analysis, name);

		HtmlPage page = open("statistics");
		String source = page.getWebResponse().getContentAsString();
		// The chart data sits in the page source as pairs such as ["IllegalStateException",2].
		assertTrue(source, source.contains("[\"IllegalStateException\",2]") && source.contains("[\"SQLException\",1]"));

		// The start date stays disabled until "change" is pressed, and "cancel" disables it again.
		assertTrue(page.getHtmlElementById("start_input").hasAttribute("disabled"));
		page = page.getHtmlElementById("change").click();
		assertFalse(page.getHtmlElementById("start_input").hasAttribute("disabled"));
		page = page.getHtmlElementById("cancel").click();
		assertTrue(page.getHtmlElementById("start_input").hasAttribute("disabled"));
	}

	private void analysis() throws Exception {
		analysis = TestDatabase.update("INSERT INTO LOG_ANALYSIS (idJavaService, status, lastDateTimeAnalyzed) "
				+ "VALUES (?, ?, ?)", javaService, "ACTIVE", "2026-01-01 10:00:00");
	}

	/**
	 * Every screen is a .jspx page under /secure/logAnalyzer/.
	 */
	private HtmlPage open(String screen) throws Exception {
		return browser.getPage(WebTestSupport.URL + "/secure/logAnalyzer/" + screen + ".jspx");
	}

	private void click(HtmlPage page, String id) throws Exception {
		page.getHtmlElementById(id).click();
		// Waits up to 3 s for the AJAX update that the click starts.
		browser.waitForBackgroundJavaScript(3000);
	}

	/**
	 * Selects the option by value, not by its label.
	 */
	private static void select(HtmlPage page, String id, String value) {
		((HtmlSelect) page.getHtmlElementById(id)).setSelectedAttribute(value, true);
	}

	/**
	 * Selects the first row of the table body named table plus "_data", then opens it with
	 * listForm:edit.
	 */
	private void editFirstRow(HtmlPage page, String table) throws Exception {
		((HtmlElement) page.getFirstByXPath("//tbody[@id='" + table + "_data']/tr[1]")).click();
		browser.waitForBackgroundJavaScript(3000);
		click(page, "listForm:edit");
	}
}
