/*
 * Session-scoped Spring bean behind the database-management pages. It lists Java services, the
 * customers of one chosen service and the backup databases, and passes the user's selections to
 * the backup service for backup, restore or script execution. Each page's load handler acts only
 * on GET requests: it reloads the list that page shows and enables or disables the toolbar tabs
 * "main", "script", "backup" and "restore". The script and backup tabs depend on selectedId, which
 * select() sets before redirecting. Checked service exceptions from every list load and action are
 * rethrown as RuntimeException.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IBackupService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.blogic.services.AbstractToolbar;
import it.dcs.centralconsole.blogic.services.RegistryTabs;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.BackupDbs;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.enums.ServiceType;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ComponentSystemEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Registered as "dbManager" with session scope, so loaded lists, selections and tab states persist
 * across one user's requests.
 */
@Component("dbManager")
@Scope("session")
public class DbManagerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(DbManagerBean.class);

	@Autowired
	private IMonitoringManager monitoringManager;
	@Autowired
	private ServicesDictionary servicesDictionary;
	@Autowired
	private IBackupService backupService;

	private List<JavaService> javaServices;
	private List<Customer> customers;
	private List<BackupDbs> dbs;

	private String script;

	/**
	 * Bound to multi-selection tables. A null array means nothing is selected, and the backup,
	 * restore and script actions then return without calling the service.
	 */
	private Customer[] selectedCustomers;
	private BackupDbs[] selectedDbs;
	private Artifact selectedService;
	private ServiceType selectedServiceType;
	private JavaService selectedJavaService;

	/**
	 * Id of the Java service chosen through select(). The initial 0 disables the script and backup
	 * tabs in preparePageLoadHandler and dbsListLoadHandler, and it is passed unchanged to the
	 * customer query.
	 */
	private int selectedId;

	private Toolbar toolbar;
	
	/**
	 * The constructor installs a RegistryTabs set, and the load handlers then look up its tabs by
	 * the names "main", "script", "backup" and "restore".
	 */
	class Toolbar extends AbstractToolbar {

		Toolbar() {
			this.setTabs(new RegistryTabs());
		}
	}

	public DbManagerBean() {
		this.toolbar = new Toolbar();
	}

	/**
	 * On GET it reloads the services dictionary and the filtered Java service list, disables the
	 * main tab, enables restore, and sets script and backup according to selectedId.
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		// Only a GET counts as a fresh page load. On a POST postback, the lists and tab states
		// from the last GET stay as they are.
		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			onPageCall();
			this.refreshJavaServices();
			this.toolbar.getTabs().getTab("main").setDisabled(true);
			this.toolbar.getTabs().getTab("restore").setDisabled(false);
			// For example, after select(5) the script and backup tabs are enabled, while with the
			// initial 0 both stay disabled.
			if(selectedId!=0){
				this.toolbar.getTabs().getTab("script").setDisabled(false);
				this.toolbar.getTabs().getTab("backup").setDisabled(false);
			}else{
				this.toolbar.getTabs().getTab("script").setDisabled(true);
				this.toolbar.getTabs().getTab("backup").setDisabled(true);
			}
		}
	}

	/**
	 * Reloads the customers of selectedId and leaves every tab enabled except backup.
	 */
	public void customersListLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			this.refreshCustomers();
			this.toolbar.getTabs().getTab("main").setDisabled(false);
			this.toolbar.getTabs().getTab("script").setDisabled(false);
			this.toolbar.getTabs().getTab("backup").setDisabled(true);
			this.toolbar.getTabs().getTab("restore").setDisabled(false);
		}
	}

	/**
	 * Does the same reload as the customer-list handler but swaps the tab states: script is
	 * disabled and backup is enabled.
	 */
	public void scriptLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			this.refreshCustomers();
			this.toolbar.getTabs().getTab("main").setDisabled(false);
			this.toolbar.getTabs().getTab("script").setDisabled(true);
			this.toolbar.getTabs().getTab("backup").setDisabled(false);
			this.toolbar.getTabs().getTab("restore").setDisabled(false);
		}
	}

	/**
	 * Refresh selected javaService's customers list.
	 */
	public void refreshCustomers() {
		try {
			// If no service has been selected, the query runs with id 0, and the result then
			// depends entirely on the monitoring manager.
			customers = monitoringManager.findAllCustomersByJavaServiceID(selectedId);
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reloads all backup databases, disables the restore tab, and ties the script and backup tabs
	 * to selectedId in the same way as the main page.
	 */
	public void dbsListLoadHandler(ComponentSystemEvent event) {

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			this.refreshDbs();
			this.toolbar.getTabs().getTab("main").setDisabled(false);
			if(selectedId!=0){
				this.toolbar.getTabs().getTab("script").setDisabled(false);
				this.toolbar.getTabs().getTab("backup").setDisabled(false);
			}else{
				this.toolbar.getTabs().getTab("script").setDisabled(true);
				this.toolbar.getTabs().getTab("backup").setDisabled(true);
			}
			this.toolbar.getTabs().getTab("restore").setDisabled(true);
		}
	}

	/**
	 * Refresh the list of backup databases.
	 */
	public void refreshDbs() {
		try {
			dbs = monitoringManager.findAllDbs();
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * call from Web page tab Backup.
	 */
	public void backupSelectedCustomers() {
		logger.debug("DbManager.backupSelectedCustomers() CALLED");
		// The selected array is wrapped as a fixed-size list view and handed to the backup service
		// in a single call.
		if(selectedCustomers != null){
			List<Customer> customers = Arrays.asList(selectedCustomers);
			try {
				backupService.backup(customers);
			} catch (CentralConsoleServiceException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * call from Web page tab Restore.
	 */
	public void restoreSelectedDB() {
		logger.debug("DbManager.restoreSelectedDB() CALLED");
		// As with backup, a null selection skips the service call, and the chosen databases are
		// restored in one call.
		if(selectedDbs != null){
			List<BackupDbs> backupDbs = Arrays.asList(selectedDbs);
			try {
				backupService.restore(backupDbs);
			} catch (CentralConsoleServiceException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * call from Web page tab Script.
	 */
	public void applyScript() {
		logger.debug("DbManager.applyScript() CALLED");
		// Runs only when customers are selected and the script is non-null with at least one
		// character. Otherwise the call is skipped with no message to the user.
		if(selectedCustomers != null && script != null && !script.isEmpty()){
			List<Customer> customers = Arrays.asList(selectedCustomers);
			try {
				backupService.execute(customers, script);
			} catch (CentralConsoleServiceException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Delegates to the shared ServicesDictionary. preparePageLoadHandler calls this before
	 * reloading the Java service list.
	 */
	public void onPageCall() {
		servicesDictionary.onPageCall();
	}

	public void progressComplete() {
		// A null client id makes this a global message rather than one attached to a single
		// component.
		FacesContext.getCurrentInstance().addMessage(null, new FacesMessage("Backup complete."));
	}

	public void refreshJavaServices() {
		try {
			// Filters by selectedService and selectedServiceType as the page sets them. Both
			// fields start null until the page binds values.
			javaServices = monitoringManager.findAllJavaServicesWithFilter(selectedService, selectedServiceType);
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Stores the chosen id in the session bean and then redirects. The load handlers of the next
	 * pages read this id to load that service's customers and to enable the script and backup
	 * tabs.
	 */
	public void select(int id) {
		this.selectedId = id;
		ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
		try {
			ec.redirect("customersListMain.jspx");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public List<JavaService> getJavaServices() {
		return javaServices;
	}

	public void setJavaServices(List<JavaService> javaServices) {
		this.javaServices = javaServices;
	}

	public Artifact getSelectedService() {
		return selectedService;
	}

	public void setSelectedService(Artifact selectedService) {
		this.selectedService = selectedService;
	}

	public ServiceType getSelectedServiceType() {
		return selectedServiceType;
	}

	public void setSelectedServiceType(ServiceType selectedServiceType) {
		this.selectedServiceType = selectedServiceType;
	}

	public JavaService getSelectedJavaService() {
		return selectedJavaService;
	}

	public void setSelectedJavaService(JavaService selectedJavaService) {
		this.selectedJavaService = selectedJavaService;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public List<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

	public Customer[] getSelectedCustomers() {
		return selectedCustomers;
	}

	public void setSelectedCustomers(Customer[] selectedCustomers) {
		this.selectedCustomers = selectedCustomers;
	}

	public int getProgress() {
		// Asks the backup service on every call instead of storing a value, so each poll of the
		// page sees the current progress.
		return backupService.getProgress();
	}

	public BackupDbs[] getSelectedDbs() {
		return selectedDbs;
	}

	public void setSelectedDbs(BackupDbs[] selectedDbs) {
		this.selectedDbs = selectedDbs;
	}

	public List<BackupDbs> getDbs() {
		return dbs;
	}

	public void setDbs(List<BackupDbs> dbs) {
		this.dbs = dbs;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}
}
