/*
 * Session-scoped bean for the Java services page. A lazy PrimeFaces data model pages Java services
 * from the monitoring manager, and a toolbar with a dialog lets the user create or edit one.
 * init() builds the service-type choices from the ServiceType enum and loads services and central
 * databases once per session, while the GET load handler reloads Java nodes and the services
 * dictionary. Selecting a row enables Edit, and newAL or editAL choose the object the dialog edits
 * together with its labels. Saving or cancelling clears the selection, disables Edit again and
 * hides the dialog through client-side script.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.blogic.services.AbstractToolbar;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.CentralDb;
import it.dcs.centralconsole.model.JavaNode;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.ServiceTypes;
import it.dcs.centralconsole.model.enums.ServiceType;
import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.model.PaginatedData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ComponentSystemEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Registered as "javaServicesBean" with session scope, so the selection, dialog state and cached
 * lists live for the whole user session.
 */
@Component("javaServicesBean")
@Scope("session")
public class JavaServicesBean implements Serializable {

	private static final long serialVersionUID = -8651842620724579218L;

	private static final Logger logger = Logger.getLogger(JavaServicesBean.class);

	@Autowired
	private IMonitoringManager monitoringManagerService;

	// - DataProvider`s
	private List<JavaService> javaServiceList = new ArrayList<JavaService>();
	/**
	 * Holds no rows itself. Each page the table requests triggers load(), which queries the
	 * monitoring manager.
	 */
	private JavaServiceDataModel javaServices = new JavaServiceDataModel();

	@Autowired
	private ServicesDictionary servicesDictionary;

	// - Web Toolbar - //
	private Toolbar webToolbar = new Toolbar();

	// - Name of dialog form
	private String NewEditFormNameJavaService = "New";

	// - Name of Save button in dialog form
	private String NewEditFormSaveButtonNameJavaService = "Save";

	/**
	 * selectedJavaService tracks the table row, while currentJavaService is the object the dialog
	 * form edits. After editAL both fields refer to the same instance.
	 */
	private JavaService selectedJavaService = new JavaService();
	private JavaService currentJavaService = new JavaService();

	/**
	 * Built once in init() and never reloaded by the page handler.
	 */
	private List<ServiceTypes> serviceTypes;

	private List<Artifact> services;

	private List<JavaNode> javaNodes = new ArrayList<JavaNode>();

	private List<CentralDb> centralDBs = new ArrayList<CentralDb>();

	class JavaServiceDataModel extends LazyDataModel<JavaService> {
		private static final long serialVersionUID = 7947389887869392297L;

		@Override
		public List<JavaService> load(int first, int size, String sortField, SortOrder sortOrder, Map<String, String> filters) {
			// A failed query reaches the JSF request as an unchecked exception.
			PaginatedData<JavaService> pd;
			try {
				// The page index is first / size. For example, first 20 with size 10 requests page
				// 2. Sort field, sort order and filters are ignored, and an empty Criteria is
				// passed every time.
				pd = monitoringManagerService.findJavaServiceByCriteria(new Criteria(), size, first / size);
			} catch (CentralConsoleServiceException e) {
				logger.error("Error in LazyDataModel JavaServiceDataModel");
				throw new RuntimeException(e);
			}
			// Setting the total record count lets the paginator work out the number of pages, even
			// though only one page of rows is returned.
			this.setRowCount(pd.getTotalRecords());
			return pd.getCollection();
		}

	}

	/**
	 * Webpage toolbar
	 */
	private class Toolbar extends AbstractToolbar {

		/**
		 * Prepares the dialog for creation: it edits a fresh JavaService and shows the labels
		 * "New" and "Save".
		 */
		public void newAL() {
			logger.info("JavaServicesBean Toolbar -> newAL CALLED");
			NewEditFormSaveButtonNameJavaService = "Save";
			currentJavaService = new JavaService();
			NewEditFormNameJavaService = "New";
		}

		/**
		 * Prepares the dialog for editing: it edits the selected instance itself and shows the
		 * labels "Edit" and "Update".
		 */
		public void editAL() {
			logger.info("JavaServicesBean Toolbar -> editAL CALLED");
			NewEditFormSaveButtonNameJavaService = "Update";
			currentJavaService = selectedJavaService;
			NewEditFormNameJavaService = "Edit";
		}

	}

	/**
	 * Call when the page is loaded
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		logger.info("JavaServicesBean preparePageLoadHandler CALLED.");

		// Only a GET reloads the nodes and services. Postbacks keep the lists loaded earlier.
		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			this.fillJavaNodesList();
			this.fillServices();
		}
	}

	private void fillJavaNodesList() {
		try {
			this.javaNodes = monitoringManagerService.findAllJavaNodes();
		} catch (CentralConsoleServiceException e) {
			logger.error("JavaServicesBean fillJavaNodesList CALLED ERROR: " + e);
			throw new RuntimeException(e);
		}
	}

	private void fillServices() {
		servicesDictionary.onPageCall();
	}

	/**
	 * Runs once per session bean after injection. A failure loading services or central DBs fails
	 * the bean's creation, so the next request tries again.
	 */
	@PostConstruct
	public void init() {
		logger.info("JavaServicesBean init().");
		serviceTypes = new ArrayList<ServiceTypes>();
		// Adds one ServiceTypes entry per enum constant, in declaration order, labelled by its
		// toString.
		for (ServiceType s : ServiceType.values()) {
			serviceTypes.add(new ServiceTypes(s, s.toString()));
		}
		// If either query fails, init throws and bean creation fails, so serviceTypes and the
		// toolbar state are not kept.
		try {
			services = monitoringManagerService.findAllService();
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}

		try {
			centralDBs = monitoringManagerService.findAllCentralDBs();
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}

		// New becomes enabled once init succeeds. Edit stays as AbstractToolbar leaves it until a
		// row is selected.
		this.webToolbar.setNewDisabled(false);
	}

	// - JavaService methods

	/**
	 * Call when change selection in javaServices DataTable
	 * 
	 * @param event
	 */
	public void doSelectedJavaServiceChange(SelectEvent event) {
		logger.info("DataTable selected row change -> doSelectedJavaServiceChange CALLED");
		// Only enables Edit. The event is not read here.
		webToolbar.setEditDisabled(false);
	}

	/**
	 * Create or update JavaService from dialog form
	 * 
	 * @param event
	 */
	public void doNewUpdateJavaService(ActionEvent event) {
		logger.info("JavaServicesBean Dialog -> newUpdate CALLED");
		try {
			// Saves currentJavaService whether it is new or edited. If the save throws, the
			// selection reset, the Edit disabling and the dialog hide are all skipped.
			monitoringManagerService.saveOrUpdateJavaService(currentJavaService);
			selectedJavaService = new JavaService();
			webToolbar.setEditDisabled(true);
			RequestContext.getCurrentInstance().execute("javaServiceEditFormDialog.hide();");
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cancel create or update of JavaService
	 * 
	 * @param event
	 */
	public void cancelNewUpdateJavaService(ActionEvent event) {
		logger.info("JavaServicesBean Dialog -> cancel CALLED");
		// Same reset as a successful save but without saving. currentJavaService is left as it is
		// until newAL or editAL replaces it.
		selectedJavaService = new JavaService();
		webToolbar.setEditDisabled(true);
		RequestContext.getCurrentInstance().execute("javaServiceEditFormDialog.hide();");
	}

	public JavaServiceDataModel getJavaServices() {
		return javaServices;
	}

	public void setJavaServices(JavaServiceDataModel javaServices) {
		this.javaServices = javaServices;
	}

	public Toolbar getWebToolbar() {
		return webToolbar;
	}

	public void setWebToolbar(Toolbar webToolbar) {
		this.webToolbar = webToolbar;
	}

	public String getNewEditFormNameJavaService() {
		return NewEditFormNameJavaService;
	}

	public void setNewEditFormNameJavaService(String newEditFormNameJavaService) {
		NewEditFormNameJavaService = newEditFormNameJavaService;
	}

	public String getNewEditFormSaveButtonNameJavaService() {
		return NewEditFormSaveButtonNameJavaService;
	}

	public void setNewEditFormSaveButtonNameJavaService(String newEditFormSaveButtonNameJavaService) {
		NewEditFormSaveButtonNameJavaService = newEditFormSaveButtonNameJavaService;
	}

	/**
	 * Getter for selectedJavaService
	 * 
	 * @return the selected JavaService
	 */
	public JavaService getSelectedJavaService() {
		return selectedJavaService;
	}

	public void setSelectedJavaService(JavaService selectedJavaService) {
		this.selectedJavaService = selectedJavaService;
	}

	public JavaService getCurrentJavaService() {
		return currentJavaService;
	}

	public void setCurrentJavaService(JavaService currentJavaService) {
		this.currentJavaService = currentJavaService;
	}

	public List<ServiceTypes> getServiceTypes() {
		return serviceTypes;
	}

	public void setServiceTypes(List<ServiceTypes> serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

	public List<JavaNode> getJavaNodes() {
		return javaNodes;
	}

	public void setJavaNodes(List<JavaNode> javaNodes) {
		this.javaNodes = javaNodes;
	}

	public List<JavaService> getJavaServiceList() {
		return javaServiceList;
	}

	public List<Artifact> getServices() {
		return services;
	}

	public List<CentralDb> getCentralDBs() {
		return centralDBs;
	}

}
