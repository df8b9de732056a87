package it.dcs.centralconsole.web;

import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

/**
 * A browser on the application that the build starts (console.url), signed in as the seeded admin
 * when asked.
 */
public final class WebTestSupport {

	public static final String URL = System.getProperty("console.url");

	private WebTestSupport() {
	}

	public static WebClient browser() {
		WebClient browser = new WebClient();
		browser.getOptions().setThrowExceptionOnScriptError(false);
		browser.getOptions().setCssEnabled(false);
		return browser;
	}

	/** Fills the login form and presses its button: the page the browser lands on. */
	public static HtmlPage signIn(WebClient browser, String username, String password) throws Exception {
		HtmlPage login = browser.getPage(URL + "/login.jspx");
		login.getHtmlElementById("username").type(username);
		login.getHtmlElementById("password").type(password);
		return login.getHtmlElementById("entra").click();
	}
}
