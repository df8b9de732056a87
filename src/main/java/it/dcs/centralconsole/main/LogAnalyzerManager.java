/*
 * Command-line entry point that runs a full log analysis. main loads the Spring context from the
 * classpath XML file, the constructor takes the centralConsoleService and logAnalyzerService beans
 * from it by name, and analyzeNode forwards to logAnalyzerService.analyzeAll. No command-line
 * arguments are read, and a CentralConsoleServiceException is printed as a stack trace.
 */
package it.dcs.centralconsole.main;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class LogAnalyzerManager {
	private static final String APPLICATION_CONTEXT = "jsf2-context.xml";
	private static Logger logger = Logger.getLogger(LogAnalyzerManager.class);
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	@Autowired
	private ICentralConsoleService centralConsoleService;
	@Autowired
	private ILogAnalyzerService logAnalyzerService;
	private ApplicationContext ctx;

	public LogAnalyzerManager(ApplicationContext ctx){
		logger.info("LogAnalyzerManager called");
		this.ctx = ctx;
		centralConsoleService = (ICentralConsoleService) ctx.getBean("centralConsoleService");
		// Beans are fetched by name because the object is created with new, outside Spring
		// injection; of the two, only logAnalyzerService is called by the methods shown here.
		logAnalyzerService = (ILogAnalyzerService) ctx.getBean("logAnalyzerService");
	}

	/**
	 * Takes no argument and forwards to analyzeAll; any CentralConsoleServiceException propagates
	 * to the caller.
	 */
	public void analyzeNode() throws CentralConsoleServiceException {
		logAnalyzerService.analyzeAll();
	}


	public static void main(String[] args) {
		ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);

		LogAnalyzerManager logAnalyzerManager = new LogAnalyzerManager(ctx);
		try {
			logAnalyzerManager.analyzeNode();
		} catch (CentralConsoleServiceException e) {
			e.printStackTrace();
		}
	}
}
