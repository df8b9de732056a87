/*
 * Checks sign-in on a reset database. It covers a wrong password, a user stored without a
 * password, a successful admin sign-in with its welcome text, and sign-out followed by a refused
 * secure page.
 */
package it.dcs.centralconsole.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.dcs.centralconsole.TestDatabase;

import org.junit.Test;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

public class LoginIT {

	@Test
	public void theAdminSignsInSeesTheMainPageAndSignsOut() throws Exception {
		TestDatabase.reset();
		try (WebClient browser = WebTestSupport.browser()) {
			HtmlPage wrong = WebTestSupport.signIn(browser, "admin", "wrong");
			assertTrue(wrong.getUrl().getPath().endsWith("/login.jspx"));
			// A wrong password returns to the login page with its error message.
			assertTrue(wrong.asNormalizedText().contains("Utente e/o password errata"));

			// any other failure, here a user with no password stored, is shown too
			TestDatabase.update("INSERT INTO USERS (username, accountState) VALUES (?, ?)", "guest", "ACTIVE");
			// This failure is detected by the presence of an error messages element, not by its
			// text.
			HtmlPage failed = WebTestSupport.signIn(browser, "guest", "guest");
			assertTrue(failed.getUrl().getPath().endsWith("/login.jspx"));
			assertFalse(failed.getByXPath("//*[contains(@class,'ui-messages-error')]").isEmpty());

			HtmlPage main = WebTestSupport.signIn(browser, "admin", "admin");
			assertTrue(main.getUrl().getPath().endsWith("/secure/main/main.jspx"));
			// The welcome text is built from the admin's name as stored in the reset database.
			assertEquals("Welcome, Administrator", main.getHtmlElementById("welcome").asNormalizedText());

			HtmlPage out = main.getHtmlElementById("logout").click();
			assertTrue(out.getUrl().getPath().endsWith("/login.jspx"));
			// After sign-out, asking for a secure page lands back on the login page.
			HtmlPage refused = browser.getPage(WebTestSupport.URL + "/secure/main/main.jspx");
			assertTrue(refused.getUrl().getPath().endsWith("/login.jspx"));
		}
	}
}
