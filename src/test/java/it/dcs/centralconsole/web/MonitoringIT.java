/*
 * Runs MonitoringManager.main for two of three Java services, then checks that the monitoring
 * screen lists only the monitored services and filters them by service type.
 */
package it.dcs.centralconsole.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;
import it.dcs.centralconsole.blogic.services.MonitoringManager;

import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;
import com.gargoylesoftware.htmlunit.html.HtmlTable;

public class MonitoringIT {

	@Test
	public void theMonitoringScreenShowsTheStoredAnalysesFilteredByType() throws Exception {
		TestDatabase.reset();
		TestDatabase.javaService("shop", "/srv/shop");
		int test = TestDatabase.javaService("billing", "/srv/billing");
		// Only billing becomes TEST; the row expected for shop shows PROD.
		TestDatabase.update("UPDATE JAVA_SERVICES SET serviceType = ? WHERE id = ?", "TEST", test);
		TestDatabase.javaService("idle", "/srv/idle");
		// main is given one service name per run; idle is never monitored, so it must not appear.
		MonitoringManager.main(new String[] { "shop" });
		MonitoringManager.main(new String[] { "billing" });

		try (WebClient browser = WebTestSupport.browser()) {
			WebTestSupport.signIn(browser, "admin", "admin");
			HtmlPage page = browser.getPage(WebTestSupport.URL + "/secure/monitoring/monitoring.jspx");
			String rows = ((HtmlTable) page.getHtmlElementById("javaServices").getElementsByTagName("table").get(0)).asNormalizedText();
			assertTrue(rows, rows.contains("shop\t127.0.0.1\tshop\tPROD") && rows.contains("NOT_ACTIVE"));
			assertTrue(rows, rows.contains("billing") && !rows.contains("idle"));

			HtmlSelect type = page.getHtmlElementById("serviceType");
			type.setSelectedAttribute("TEST", true);
			// refresh reloads the table for the selected type and returns the new page.
			page = page.getHtmlElementById("refresh").click();
			HtmlTable table = (HtmlTable) page.getHtmlElementById("javaServices").getElementsByTagName("table").get(0);
			// Two table rows with TEST selected, one of which must hold billing.
			assertEquals(page.asNormalizedText(), 2, table.getRowCount());
			assertTrue(table.asNormalizedText(), table.asNormalizedText().contains("billing"));
		}
	}
}
