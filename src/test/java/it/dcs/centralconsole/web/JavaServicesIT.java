/*
 * Creates a Java service through the Java services screen, then edits its server home and checks
 * JAVA_SERVICES after each save. The forms update by AJAX on the same page object, so each click
 * is followed by a wait of up to 3 s.
 */
package it.dcs.centralconsole.web;

import static org.junit.Assert.assertEquals;
import it.dcs.centralconsole.TestDatabase;

import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlElement;
import com.gargoylesoftware.htmlunit.html.HtmlInput;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.html.HtmlSelect;

public class JavaServicesIT {

	@Test
	public void aNewJavaServiceIsSavedThenEdited() throws Exception {
		TestDatabase.reset();
		// This is the artifact row that the form later picks by option value 1.
		TestDatabase.update("INSERT INTO SERVICES (serviceName, artifactName, propertyFileName) VALUES (?, ?, ?)", "shop", "shop.war", "shop.properties");
		try (WebClient browser = WebTestSupport.browser()) {
			WebTestSupport.signIn(browser, "admin", "admin");
			HtmlPage page = browser.getPage(WebTestSupport.URL + "/secure/javaServices/javaServices.jspx");

			// "new" fills editForm on the current page without loading a new one; the wait lets
			// that finish before the fields are read.
			page.getHtmlElementById("listForm:new").click();
			browser.waitForBackgroundJavaScript(3000);
			((HtmlSelect) page.getHtmlElementById("editForm:javaNode")).setSelectedAttribute("1", true);
			((HtmlSelect) page.getHtmlElementById("editForm:artifact")).setSelectedAttribute("1", true);
			((HtmlSelect) page.getHtmlElementById("editForm:serviceType")).setSelectedAttribute("TEST", true);
			((HtmlInput) page.getHtmlElementById("editForm:serverHome")).type("/srv/shop");
			((HtmlInput) page.getHtmlElementById("editForm:serviceName")).type("shop");
			((HtmlInput) page.getHtmlElementById("editForm:contextName")).type("/shop");
			page.getHtmlElementById("editForm:save").click();
			browser.waitForBackgroundJavaScript(3000);
			// The saved row must match every choice made in the form, not only the server home.
			assertEquals("/srv/shop", TestDatabase.value("SELECT serverHome FROM JAVA_SERVICES WHERE serviceName = ? AND idArtifact = ? "
					+ "AND JavaNodeID = ? AND serviceType = ?", "shop", 1, 1, "TEST"));

			((HtmlElement) page.getFirstByXPath("//tbody[@id='listForm:javaServices_data']/tr")).click();
			browser.waitForBackgroundJavaScript(3000);
			page.getHtmlElementById("listForm:edit").click();
			browser.waitForBackgroundJavaScript(3000);
			HtmlInput serverHome = page.getHtmlElementById("editForm:serverHome");
			assertEquals("/srv/shop", serverHome.getValue());
			// setValue replaces the field's text; type would append to the "/srv/shop" already
			// there.
			serverHome.setValue("/srv/shop2");
			page.getHtmlElementById("editForm:save").click();
			browser.waitForBackgroundJavaScript(3000);
			assertEquals("/srv/shop2", TestDatabase.value("SELECT serverHome FROM JAVA_SERVICES WHERE serviceName = ?", "shop"));
			// Still one row: saving an edited service updates it rather than inserting a copy.
			assertEquals(1L, TestDatabase.value("SELECT COUNT(*) FROM JAVA_SERVICES"));
		}
	}
}
