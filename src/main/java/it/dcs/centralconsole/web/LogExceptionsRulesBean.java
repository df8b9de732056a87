/*
 * Backs a PrimeFaces page that manages LogExceptionRule records for one user's session, with a
 * lazily paged table, a New/Edit toolbar and a dialog that saves or cancels. Table pages come from
 * the log analyzer service on demand, and every GET reloads the full list of LogAnalysis entries
 * that the page reads. Selecting a row enables Edit. The toolbar then puts the selection or a
 * blank rule into the form and relabels the dialog, and saving or cancelling clears the selection
 * and disables Edit again.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.blogic.services.AbstractToolbar;
import it.dcs.centralconsole.model.LogAnalysis;
import it.dcs.centralconsole.model.LogExceptionRule;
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
 * Session scope keeps the selection and form object between the page's requests, and the class is
 * Serializable because it lives in the HTTP session.
 */
@Component("logExceptionsRulesBean")
@Scope("session")
public class LogExceptionsRulesBean implements Serializable {

	private static final long serialVersionUID = -6940510755056701240L;

	private static final Logger logger = Logger.getLogger(LogExceptionsRulesBean.class);

	@Autowired
	private ILogAnalyzerService logAnalyzerService;

	/**
	 * Starts empty and is replaced only through setLogExceptionsRulesList.
	 */
	private List<LogExceptionRule> logExceptionsRulesList = new ArrayList<LogExceptionRule>();

	/**
	 * Lazy model that fetches each table page from the service as it is requested.
	 */
	private LogExceptionRuleDataModel logExceptionsRules = new LogExceptionRuleDataModel();

	/**
	 * Its New and Edit enabled flags are switched by init, row selection, save and cancel.
	 */
	private Toolbar webToolbar = new Toolbar();

	/**
	 * Dialog title and save-button label, which the toolbar switches between New/Save and
	 * Edit/Update.
	 */
	private String NewEditFormNameLogExceptionRule = "New";
	private String NewEditFormSaveButtonNameLogExceptionRule = "Save";

	/**
	 * Row chosen in the table; editAL hands this same object to the form, and save or cancel
	 * replaces it with a blank one.
	 */
	private LogExceptionRule selectedLogExceptionRule = new LogExceptionRule();

	/**
	 * Object the dialog form edits and doNewUpdateLogExceptionRule saves.
	 */
	private LogExceptionRule currentLogExceptionRule = new LogExceptionRule();

	private List<SelectItem> statusesLogExceptionRule;

	/**
	 * Every LogAnalysis the service returns, replaced as a whole on each GET.
	 */
	private List<LogAnalysis> logAnalysises = new ArrayList<LogAnalysis>();

	// CustomModel for field LazyDataModel LogExceptionRule
	class LogExceptionRuleDataModel extends LazyDataModel<LogExceptionRule> {

		private static final long serialVersionUID = 7947389887859392297L;

		/**
		 * Turns the PrimeFaces row offset into the service's page index. For example, first 30
		 * with size 15 asks for page 2 of 15 rows. A size of 0 would make the integer division
		 * throw ArithmeticException.
		 */
		@Override
		public List<LogExceptionRule> load(int first, int size,
				String sortField, SortOrder sortOrder,
				Map<String, String> filters) {

			PaginatedData<LogExceptionRule> pd;

			try {
				pd = logAnalyzerService.findAllLogExceptionRulesModel(size,
						first / size);
			} catch (CentralConsoleServiceException e) {
				// A service failure reaches the JSF request as an unchecked exception.
				logger.error("Error in LazyDataModel LogExceptionRuleDataModel");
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
		 * Opens a blank form: a fresh rule with New/Save labels.
		 */
		@Override
		public void newAL() {
			logger.info("LogExceptionsRulesBean Toolbar -> newAL CALLED");

			LogExceptionsRulesBean.this.NewEditFormSaveButtonNameLogExceptionRule = "Save";
			LogExceptionsRulesBean.this.currentLogExceptionRule = new LogExceptionRule();
			LogExceptionsRulesBean.this.NewEditFormNameLogExceptionRule = "New";
		}

		/**
		 * The form edits the selected row in place, because currentLogExceptionRule becomes the
		 * very same object, not a copy.
		 */
		@Override
		public void editAL() {
			logger.info("LogExceptionsRulesBean Toolbar -> editAL CALLED");

			NewEditFormSaveButtonNameLogExceptionRule = "Update";
			currentLogExceptionRule = selectedLogExceptionRule;
			NewEditFormNameLogExceptionRule = "Edit";
		}
	}

	/**
	 * Page event listener; only GET requests reload the analyses, so POST postbacks keep the list
	 * already loaded.
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {
		logger.info("LogExceptionsRulesBean preparePageLoadHandler CALLED.");

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			fillLogAnalysisesList();
		}
	}

	/**
	 * A service failure is logged and rethrown unchecked, leaving the previous list in place.
	 */
	private void fillLogAnalysisesList() {
		try {
			logAnalysises = logAnalyzerService.findAllLogAnalysises();
		} catch (CentralConsoleServiceException e) {
			logger.error("LogExceptionsRulesBean fillLogAnalysisesList CALLED ERROR: "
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
		logger.info("LogExceptionsRulesBean init().");
		webToolbar.setNewDisabled(false);

		statusesLogExceptionRule = new ArrayList<SelectItem>();

		for (Status status : Status.values())
			statusesLogExceptionRule.add(new SelectItem(status, status
					.toString()));
	}

	/**
	 * Edit stays enabled from here until a save or cancel disables it.
	 */
	public void doSelectedLogExceptionRuleChange(SelectEvent event) {
		logger.info("DataTable selected row change -> doSelectedLogExceptionRuleChange CALLED");

		webToolbar.setEditDisabled(false);
	}

	/**
	 * Only after a successful save are the selection cleared, Edit disabled and the client-side
	 * dialog widget hidden; a failure leaves the dialog open and surfaces as an unchecked
	 * exception.
	 */
	public void doNewUpdateLogExceptionRule(ActionEvent event) {
		logger.info("LogExceptionsRulesBean Dialog -> newUpdate CALLED");

		try {
			logAnalyzerService.saveOrUpdateLogExceptionRule(currentLogExceptionRule);
			selectedLogExceptionRule = new LogExceptionRule();
			webToolbar.setEditDisabled(true);
			RequestContext.getCurrentInstance().execute(
					"logExceptionRuleEditFormDialog.hide();");
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Closes the dialog without saving; currentLogExceptionRule is left as it is until the next
	 * New or Edit replaces it.
	 */
	public void cancelNewUpdateLogExceptionRule(ActionEvent event) {
		logger.info("LogExceptionsRulesBean Dialog -> cancel CALLED");

		selectedLogExceptionRule = new LogExceptionRule();
		webToolbar.setEditDisabled(true);
		RequestContext.getCurrentInstance().execute(
				"logExceptionRuleEditFormDialog.hide();");
	}

	public List<LogExceptionRule> getLogExceptionsRulesList() {
		return logExceptionsRulesList;
	}

	public void setLogExceptionsRulesList(
			List<LogExceptionRule> logExceptionsRulesList) {
		this.logExceptionsRulesList = logExceptionsRulesList;
	}

	public Toolbar getWebToolbar() {
		return webToolbar;
	}

	public void setWebToolbar(Toolbar webToolbar) {
		this.webToolbar = webToolbar;
	}

	public String getNewEditFormNameLogExceptionRule() {
		return NewEditFormNameLogExceptionRule;
	}

	public void setNewEditFormNameLogExceptionRule(
			String newEditFormNameLogExceptionRule) {
		NewEditFormNameLogExceptionRule = newEditFormNameLogExceptionRule;
	}

	public String getNewEditFormSaveButtonNameLogExceptionRule() {
		return NewEditFormSaveButtonNameLogExceptionRule;
	}

	public void setNewEditFormSaveButtonNameLogExceptionRule(
			String newEditFormSaveButtonNameLogExceptionRule) {
		NewEditFormSaveButtonNameLogExceptionRule = newEditFormSaveButtonNameLogExceptionRule;
	}

	public LogExceptionRule getSelectedLogExceptionRule() {
		return selectedLogExceptionRule;
	}

	public void setSelectedLogExceptionRule(
			LogExceptionRule selectedLogExceptionRule) {
		this.selectedLogExceptionRule = selectedLogExceptionRule;
	}

	public LogExceptionRule getCurrentLogExceptionRule() {
		return currentLogExceptionRule;
	}

	public void setCurrentLogExceptionRule(
			LogExceptionRule currentLogExceptionRule) {
		this.currentLogExceptionRule = currentLogExceptionRule;
	}

	public LogExceptionRuleDataModel getLogExceptionsRules() {
		return logExceptionsRules;
	}

	public List<SelectItem> getStatusesLogExceptionRule() {
		return statusesLogExceptionRule;
	}

	public List<LogAnalysis> getLogAnalysises() {
		return logAnalysises;
	}
}
