/*
 * Serializable holder that pairs a JavaService with one MonitorAnalysis. Both are set in the
 * constructor and can be replaced through the setters. It is not a JPA entity and only carries the
 * two references, either of which may be null.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

public class JavaServiceInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private JavaService javaService;
	private MonitorAnalysis monitorAnalysis;
	
	public JavaServiceInfo(JavaService javaService, MonitorAnalysis monitorAnalysis){
		this.javaService = javaService;
		this.monitorAnalysis = monitorAnalysis;
	}

	public JavaService getJavaService() {
		return javaService;
	}

	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}

	public MonitorAnalysis getMonitorAnalysis() {
		return monitorAnalysis;
	}

	public void setMonitorAnalysis(MonitorAnalysis monitorAnalysis) {
		this.monitorAnalysis = monitorAnalysis;
	}
}
