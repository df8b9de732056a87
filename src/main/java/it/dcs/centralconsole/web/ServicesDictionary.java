/*
 * Loads and holds the services and Java services for a session's monitoring page. On each GET of
 * the page it sets a date window covering the last seven days and reloads all services. It then
 * queries Java services with their monitoring analysis for that window and for the service and
 * service type chosen in MonitoringBean. findByID searches only the services already loaded.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.JavaService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("servicesDict")
@Scope("session")
public class ServicesDictionary implements Serializable {

	/**
	 * The serialVersionUID field
	 */
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ServicesDictionary.class);

	@Autowired
	private IMonitoringManager iMonitoringManager;
	
	/**
	 * The session-scoped MonitoringBean whose selected service and service type filter
	 * refreshJavaServices.
	 */
	@Autowired
	private MonitoringBean monitoringBean;

	private List<Artifact> services = new ArrayList<Artifact>();
	private List<JavaService> javaServices = new ArrayList<JavaService>();
	private Date from;
	private Date to;

	int DEFAULT_PAGE_SIZE = 10;
	int DEFAULT_PAGE_NUMBER = 0;

	/**
	 * Linear search of the loaded services by id; it returns null when nothing matches or nothing
	 * has been loaded yet. Zero is rejected with IllegalArgumentException before the search.
	 */
	public Artifact findByID(int id) {
		if (id == 0)
			throw new IllegalArgumentException("Id is 0");
		
		for (Artifact a : services) {
			if (a.getId() == id)
				return a;
		}
		
		return null;
	}

	public void preparePageLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();
		// POST postbacks keep the window, services and Java services already held, including dates
		// the user changed through the setters.
		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// For example, a GET at 10:00 on the 15th sets from to 10:00 on the 8th and to to the
			// current time. Both dates must be set before refreshJavaServices runs, because it
			// passes them to the query.
			c.add(Calendar.DATE, -7);
			from = c.getTime();
			to = new Date();

			onPageCall();

			refreshJavaServices();
		}
	}

	public void onPageCall() {
		logger.info("ServicesDictionary -> onPageCall CALLED");

		// services is emptied first, so if the lookup fails the list stays empty while the
		// exception is rethrown unchecked.
		services = new ArrayList<Artifact>();

		try {
			services = iMonitoringManager.findAllService();
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	public void refreshJavaServices() {

		try {
			// Uses the current from, to and MonitoringBean selections; from and to stay null until
			// a GET sets them or a setter is called.
			javaServices = iMonitoringManager.findAllJavaServicesWithMonitoringAnalysis(monitoringBean.getSelectedService(), monitoringBean.getSelectedServiceType(), from, to);
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the services
	 */
	public List<Artifact> getServices() {
		return services;
	}

	/**
	 * @param services
	 *            the services to set
	 */
	public void setServices(List<Artifact> services) {
		this.services = services;
	}

	/**
	 * @return the javaServices
	 */
	public List<JavaService> getJavaServices() {
		return javaServices;
	}

	/**
	 * @param javaServices
	 *            the javaServices to set
	 */
	public void setJavaServices(List<JavaService> javaServices) {
		this.javaServices = javaServices;
	}

	/**
	 * @return the from
	 */
	public Date getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            the from to set
	 */
	public void setFrom(Date from) {
		this.from = from;
	}

	/**
	 * @return the to
	 */
	public Date getTo() {
		return to;
	}

	/**
	 * @param to
	 *            the to to set
	 */
	public void setTo(Date to) {
		this.to = to;
	}

}
