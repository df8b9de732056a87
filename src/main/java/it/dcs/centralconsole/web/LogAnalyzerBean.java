/*
 * Backs a PrimeFaces page that manages LogAnalysis records for one user's session, with a lazily
 * paged table, a New/Edit toolbar and a dialog that saves or cancels. Table pages come from the
 * log analyzer service on demand. The choice list of Java services is reloaded from the monitoring
 * manager on each GET, and the toolbar actions then prune it. Selecting a row enables Edit. The
 * toolbar then puts the selection or a blank object into the form and relabels the dialog, and
 * saving or cancelling clears the selection and disables Edit again.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.blogic.services.AbstractToolbar;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.LogAnalysis;
import it.dcs.centralconsole.model.enums.Status;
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
import javax.faces.model.SelectItem;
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
 * Session scope keeps the selection, the form object and the pruned service list between the
 * page's requests, and the class is Serializable because it lives in the HTTP session.
 */
@Component("logAnalyzerBean")
@Scope("session")
public class LogAnalyzerBean implements Serializable {

	private static final long serialVersionUID = 1638909766413840746L;

	private static final Logger logger = Logger.getLogger(LogAnalyzerBean.class);

	@Autowired
	private ILogAnalyzerService logAnalyzerService;

	@Autowired
	private IMonitoringManager monitoringManagerService;

	/**
	 * Holds the analyses whose Java services clearJavaServiceListFromExistingJavaServices removes
	 * from the choice list; it starts empty and is replaced only through setLogAnalysisList.
	 */
	private List<LogAnalysis> logAnalysisList = new ArrayList<LogAnalysis>();

	// Lazy data model
	private LogAnalysisDataModel logAnalysises = new LogAnalysisDataModel();

	/**
	 * Its New and Edit enabled flags are switched by init, row selection, save and cancel.
	 */
	private Toolbar webToolbar = new Toolbar();

	/**
	 * Dialog title and save-button label, which the toolbar switches between New/Save and
	 * Edit/Update.
	 */
	private String NewEditFormNameLogAnalysis = "New";
	private String NewEditFormSaveButtonNameLogAnalysis = "Save";

	/**
	 * Row chosen in the table; editAL hands this same object to the form, and save or cancel
	 * replaces it with a blank one.
	 */
	private LogAnalysis selectedLogAnalysis = new LogAnalysis();

	/**
	 * Object the dialog form edits and doNewUpdateLogAnalysis saves.
	 */
	private LogAnalysis currentLogAnalysis = new LogAnalysis();

	private List<SelectItem> statuseslogAnalysis;

	/**
	 * Java services offered in the form; replaced on each GET and then shrunk in place by the
	 * toolbar, so removals last until the next GET.
	 */
	private List<JavaService> javaServices = new ArrayList<JavaService>();

	// CustomModel for field LazyDataModel LogAnalysis
	class LogAnalysisDataModel extends LazyDataModel<LogAnalysis> {

		private static final long serialVersionUID = 7947389887849392297L;

		/**
		 * Turns the PrimeFaces row offset into the service's page index. For example, first 20
		 * with size 10 asks for page 2 of 10 rows. A size of 0 would make the integer division
		 * throw ArithmeticException.
		 */
		@Override
		public List<LogAnalysis> load(int first, int size, String sortField,
				SortOrder sortOrder, Map<String, String> filters) {

			PaginatedData<LogAnalysis> pd;

			try {
				pd = logAnalyzerService.findAllLogAnalysisesModel(size, first/size);
			} catch (CentralConsoleServiceException e) {
				logger.error("Error in LazyDataModel LogAnalysisDataModel");
				// load cannot declare the checked service exception, so the failure is rethrown
				// unchecked.
				throw new RuntimeException(e);
			}

			// Resetting the total on every load lets the paginator count pages from the service's
			// current record total.
			setRowCount(pd.getTotalRecords());

			return pd.getCollection();
		}
	}

	private class Toolbar extends AbstractToolbar {

		/**
		 * Opens a blank form with New/Save labels and then prunes the services that listed
		 * analyses already use; a fresh object matches no listed entry, so none of their services
		 * is spared.
		 */
		@Override
		public void newAL() {
			logger.info("LogAnalyzerBean Toolbar -> newAL CALLED");

			LogAnalyzerBean.this.NewEditFormSaveButtonNameLogAnalysis = "Save";
			LogAnalyzerBean.this.currentLogAnalysis = new LogAnalysis();
			LogAnalyzerBean.this.NewEditFormNameLogAnalysis = "New";

			clearJavaServiceListFromExistingJavaServices();
		}

		/**
		 * Edits the selected row in place, because currentLogAnalysis becomes the very same
		 * object. Pruning runs after that assignment so the row's own service is spared, and the
		 * service is added back if the list lacks it, so the list contains the value the form
		 * holds.
		 */
		@Override
		public void editAL() {
			logger.info("LogAnalyzerBean Toolbar -> editAL CALLED");

			NewEditFormSaveButtonNameLogAnalysis = "Update";
			currentLogAnalysis = selectedLogAnalysis;
			NewEditFormNameLogAnalysis = "Edit";

			clearJavaServiceListFromExistingJavaServices();

			if (!javaServices.contains(currentLogAnalysis.getJavaService()))
				javaServices.add(currentLogAnalysis.getJavaService());
		}
	}

	/**
	 * Page event listener; only GET requests reload the list, so POST postbacks keep the list the
	 * toolbar has pruned.
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {
		logger.info("LogAnalyzerBean preparePageLoadHandler CALLED.");

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			fillJavaServicesList();
		}
	}

	/**
	 * Replacing the whole list undoes earlier pruning; a service failure is logged and rethrown
	 * unchecked.
	 */
	private void fillJavaServicesList() {
		try {
			javaServices = monitoringManagerService.findAllJavaServices();
		} catch (CentralConsoleServiceException e) {
			logger.error("LogAnalyzerBean fillJavaServicesList CALLED ERROR: "
					+ e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs once after Spring injection; it enables New and builds one status choice per Status
	 * constant, with the constant as value and its text as label.
	 */
	@PostConstruct
	public void init() {
		logger.info("LogAnalyzerBean init().");
		webToolbar.setNewDisabled(false);

		statuseslogAnalysis = new ArrayList<SelectItem>();

		for (Status status : Status.values())
			statuseslogAnalysis.add(new SelectItem(status, status.toString()));
	}

	/**
	 * For each listed analysis, removes its Java service (matched by equals) unless that analysis
	 * equals the one in the form. indexOf finds only the first match, so each entry removes at
	 * most one element, and when two analyses share a service the second finds -1. The loop walks
	 * logAnalysisList rather than javaServices, so removing by index does not disturb the
	 * iteration.
	 */
	private void clearJavaServiceListFromExistingJavaServices() {
		int index;
		for (LogAnalysis logAnalysis : logAnalysisList) {
			index = javaServices.indexOf(logAnalysis.getJavaService());

			if ((index > -1) && !logAnalysis.equals(currentLogAnalysis))
				javaServices.remove(index);
		}
	}

	/**
	 * Edit stays enabled from here until a save or cancel disables it.
	 */
	public void doSelectedLogAnalysisChange(SelectEvent event) {
		logger.info("DataTable selected row change -> doSelectedLogAnalysisChange CALLED");

		webToolbar.setEditDisabled(false);
	}

	/**
	 * Only after a successful save are the selection cleared, Edit disabled and the client-side
	 * dialog widget hidden; a failure leaves the dialog open and surfaces as an unchecked
	 * exception.
	 */
	public void doNewUpdateLogAnalysis(ActionEvent event) {
		logger.info("LogAnalyzerBean Dialog -> newUpdate CALLED");

		try {
			logAnalyzerService.saveOrUpdateLogAnalysis(currentLogAnalysis);
			selectedLogAnalysis = new LogAnalysis();
			webToolbar.setEditDisabled(true);
			RequestContext.getCurrentInstance().execute(
					"logAnalysisEditFormDialog.hide();");
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the dialog without saving; currentLogAnalysis is left as it is until the next New or
	 * Edit replaces it.
	 */
	public void cancelNewUpdateLogAnalysis(ActionEvent event) {
		logger.info("LogAnalyzerBean Dialog -> cancel CALLED");

		selectedLogAnalysis = new LogAnalysis();
		webToolbar.setEditDisabled(true);
		RequestContext.getCurrentInstance().execute(
				"logAnalysisEditFormDialog.hide();");
	}

	public LogAnalysisDataModel getLogAnalysises() {
		return logAnalysises;
	}

	public void setLogAnalysises(LogAnalysisDataModel logAnalysises) {
		this.logAnalysises = logAnalysises;
	}

	public LogAnalysis getSelectedLogAnalysis() {
		return selectedLogAnalysis;
	}

	public void setSelectedLogAnalysis(LogAnalysis selectedLogAnalysis) {
		this.selectedLogAnalysis = selectedLogAnalysis;
	}

	public List<LogAnalysis> getLogAnalysisList() {
		return logAnalysisList;
	}

	public void setLogAnalysisList(List<LogAnalysis> logAnalysisList) {
		this.logAnalysisList = logAnalysisList;
	}

	public Toolbar getWebToolbar() {
		return webToolbar;
	}

	public void setWebToolbar(Toolbar webToolbar) {
		this.webToolbar = webToolbar;
	}

	public String getNewEditFormNameLogAnalysis() {
		return NewEditFormNameLogAnalysis;
	}

	public void setNewEditFormNameLogAnalysis(String newEditFormNameLogAnalysis) {
		NewEditFormNameLogAnalysis = newEditFormNameLogAnalysis;
	}

	public String getNewEditFormSaveButtonNameLogAnalysis() {
		return NewEditFormSaveButtonNameLogAnalysis;
	}

	public void setNewEditFormSaveButtonNameLogAnalysis(
			String newEditFormSaveButtonNameLogAnalysis) {
		NewEditFormSaveButtonNameLogAnalysis = newEditFormSaveButtonNameLogAnalysis;
	}

	public LogAnalysis getCurrentLogAnalysis() {
		return currentLogAnalysis;
	}

	public void setCurrentLogAnalysis(LogAnalysis currentLogAnalysis) {
		this.currentLogAnalysis = currentLogAnalysis;
	}

	public List<SelectItem> getStatuseslogAnalysis() {
		return statuseslogAnalysis;
	}

	public List<JavaService> getJavaServices() {
		return javaServices;
	}
}
