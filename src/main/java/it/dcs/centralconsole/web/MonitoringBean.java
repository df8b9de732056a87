/*
 * Holds a session's monitoring selections: the chosen service, the chosen service type and the
 * list of service types a view can offer. ServicesDictionary reads the two selections when it
 * queries Java services together with their monitoring analysis.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.ServiceTypes;
import it.dcs.centralconsole.model.enums.ServiceType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("monitoringBean")
@Scope("session")
public class MonitoringBean implements Serializable {

	/**
	 * The serialVersionUID field
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MonitoringBean.class);

	@Autowired
	private IMonitoringManager iMonitoringManager;

	/**
	 * Both selections start as null and stay null until their setters are called;
	 * ServicesDictionary passes them unchanged to the monitoring query.
	 */
	private Artifact selectedService;
	private ServiceType selectedServiceType;
	private List<ServiceTypes> serviceTypes;

	@PostConstruct
	private void init() {
		// Builds one ServiceTypes entry per ServiceType constant, in declaration order, with the
		// constant's toString text as the second value. It runs once after injection, so any later
		// change to the list comes only from setServiceTypes.
		serviceTypes = new ArrayList<ServiceTypes>();
		for (ServiceType s : ServiceType.values()) {
			serviceTypes.add(new ServiceTypes(s, s.toString()));
		}
	}

	/**
	 * @return the selectedService
	 */
	public Artifact getSelectedService() {
		return selectedService;
	}

	/**
	 * @param selectedService
	 *            the selectedService to set
	 */
	public void setSelectedService(Artifact selectedService) {
		this.selectedService = selectedService;
	}

	/**
	 * @return the selectedServiceType
	 */
	public ServiceType getSelectedServiceType() {
		return selectedServiceType;
	}

	/**
	 * @param selectedServiceType
	 *            the selectedServiceType to set
	 */
	public void setSelectedServiceType(ServiceType selectedServiceType) {
		this.selectedServiceType = selectedServiceType;
	}

	/**
	 * @return the serviceTypes
	 */
	public List<ServiceTypes> getServiceTypes() {
		return serviceTypes;
	}

	/**
	 * @param serviceTypes
	 *            the serviceTypes to set
	 */
	public void setServiceTypes(List<ServiceTypes> serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

}
