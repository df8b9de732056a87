/*
 * Plain holder pairing a ServiceType constant with a display string, filled through the
 * two-argument constructor; it is not a JPA entity and has no no-argument constructor.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.ServiceType;

public class ServiceTypes {
	
	private ServiceType serviceType;
	private String serviceTypeIT;
	
	
	public ServiceTypes(ServiceType serviceType, String serviceTypeIT) {
		super();
		this.serviceType = serviceType;
		this.serviceTypeIT = serviceTypeIT;
	}
	public ServiceType getServiceType() {
		return serviceType;
	}
	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}
	public String getServiceTypeIT() {
		return serviceTypeIT;
	}
	public void setServiceTypeIT(String serviceTypeIT) {
		this.serviceTypeIT = serviceTypeIT;
	}
	
}
