/*
 * Command-line entry point that deploys, starts, stops or restarts one Java service. main checks
 * the arguments, builds a Spring context from the classpath XML file and passes it to the
 * constructor, which takes the centralConsoleService bean by name. Each action first resolves the
 * service by name through that bean and then calls the matching bean operation with the resulting
 * JavaService. A CentralConsoleServiceException is printed as a stack trace and main then returns.
 */
package it.dcs.centralconsole.main;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.model.JavaService;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DeployManager {
	private static final String APPLICATION_CONTEXT = "jsf2-context.xml";
	private static Logger logger = Logger.getLogger(DeployManager.class);
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	/**
	 * Filled by the constructor from the context, because main creates this object with new rather
	 * than through Spring.
	 */
	@Autowired
	private ICentralConsoleService centralConsoleService;
	private ApplicationContext ctx;
	
	public DeployManager(ApplicationContext ctx){
		this.ctx = ctx;
		// The XML context must define a bean named centralConsoleService that implements
		// ICentralConsoleService, or this lookup or cast throws.
		centralConsoleService = (ICentralConsoleService) ctx.getBean("centralConsoleService");
	}
	
	public void deploy(String serviceName, boolean copyOldConfiguration) throws CentralConsoleServiceException {
		// The service is resolved by name alone, and the result is passed on without a null check
		// here.
		JavaService javaService = centralConsoleService.findJavaServiceByNameAndIP(serviceName);
		centralConsoleService.deploy(javaService, copyOldConfiguration);
	}
	
	public void start(String serviceName) throws CentralConsoleServiceException {
		JavaService javaService = centralConsoleService.findJavaServiceByNameAndIP(serviceName);
		centralConsoleService.startService(javaService);
	}
	
	public void stop(String serviceName) throws CentralConsoleServiceException {
		JavaService javaService = centralConsoleService.findJavaServiceByNameAndIP(serviceName);
		centralConsoleService.stopService(javaService);
	}
	
	/**
	 * Stops then starts the same object, looked up once; if stopService throws, startService is
	 * not attempted.
	 */
	public void restart(String serviceName) throws CentralConsoleServiceException {
		JavaService javaService = centralConsoleService.findJavaServiceByNameAndIP(serviceName);
		centralConsoleService.stopService(javaService);
		centralConsoleService.startService(javaService);
	}
	
	public static void showSyntax(){
		System.out.println("Syntax: DeployManager [-createNewConfig] serviceName [deploy|start|stop|restart]");
		System.out.println("Syntax: [-createNewConfig] not copy the previous configuration");
		System.out.println("Syntax: deploy: deploy a new artifact from configured artifact repos");
		System.out.println("Syntax: start: start the service");
		System.out.println("Syntax: stop: stop the service");
		System.out.println("Syntax: restart: restart the service");
	}

	public static void main(String args[]) {
		if (args.length == 0){
			showSyntax();
			return;
		}
		// serviceName and command are both required, after the optional flag
		int minArgs = args[0].equals("-createNewConfig") ? 3 : 2;
		// Example: [-createNewConfig, svc] has length 2, below the 3 required, so the syntax is
		// shown and no context is built.
		if (args.length < minArgs){
			showSyntax();
			return;
		}
		// Created only after the length check passes, so a usage error does not load the Spring
		// context.
		ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
		// Copying the previous configuration is the default; only the flag in first position turns
		// it off.
		boolean copyOldConfiguration = true;
		String serviceName;
		String command;
		if (args[0].equals("-createNewConfig")){
			copyOldConfiguration = false;
			serviceName = args[1];
			command = args[2];
		} else {
			serviceName = args[0];
			command = args[1];
		}
		
		DeployManager deployManager = new DeployManager(ctx);
		try {
			if (command.equals("deploy")){
				deployManager.deploy(serviceName, copyOldConfiguration);
			} else if (command.equals("start")){
				deployManager.start(serviceName);
			} else if (command.equals("stop")){
				deployManager.stop(serviceName);
			} else if (command.equals("restart")){
				deployManager.restart(serviceName);
			} else {
				// An unknown command prints the syntax, but only after the context has already
				// been loaded.
				showSyntax();
			}
		} catch (CentralConsoleServiceException e) {
			e.printStackTrace();
		}
	}
}
