/*
 * Backs a session-scoped page for creating and editing log report rules. A PrimeFaces lazy table
 * pulls rules one page at a time from the log analyzer service, and selecting a row enables the
 * toolbar's edit action. The inner toolbar fills currentLogReportRule (a fresh rule for new, the
 * selected rule for edit) and sets the dialog's title and button text. The dialog's save or cancel
 * then clears the selection and disables edit again. Users and groups are loaded once when the
 * bean is created, and log analyses are reloaded on each GET of the page.
 */
package it.dcs.centralconsole.web;

import org.apache.log4j.Logger;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.blogic.interfaces.IUserService;
import it.dcs.centralconsole.blogic.services.AbstractToolbar;
import it.dcs.centralconsole.model.Group;
import it.dcs.centralconsole.model.LogAnalysis;
import it.dcs.centralconsole.model.LogReportRule;
import it.dcs.centralconsole.model.User;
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

import org.primefaces.context.RequestContext;
import org.primefaces.event.SelectEvent;
import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * One instance exists per HTTP session, so the selection, the dialog state and the loaded lists
 * persist across requests from the same user until the session ends.
 */
@Component("logReportRulesBean")
@Scope("session")
public class LogReportRulesBean implements Serializable {
	
	private static final long serialVersionUID = 7477740083962250392L;
	
	private static final Logger logger=Logger.getLogger(LogReportRulesBean.class);
	
	@Autowired
	private ILogAnalyzerService logAnalyzerService;
	
	@Autowired
	private IUserService userService;
	
	/**
	 * Only read and written through its accessors here; the table's rows come from logReportRules
	 * instead.
	 */
	private List<LogReportRule> logReportRulesList = new ArrayList<LogReportRule>();
	private LogReportRuleDataModel logReportRules = new LogReportRuleDataModel();
	private Toolbar webToolbar = new Toolbar();
	/**
	 * Title and save-button text shown by the dialog; the toolbar switches them between the new
	 * pair and the edit pair.
	 */
	private String NewEditFormNameLogReportRule = "New";
	private String NewEditFormSaveButtonNameLogReportRule = "Save";
	/**
	 * Row picked in the table; editAL copies this reference into currentLogReportRule, and save or
	 * cancel replaces it with an empty rule.
	 */
	private LogReportRule selectedLogReportRule= new LogReportRule();	
	/**
	 * The rule bound to the dialog and handed to saveOrUpdateLogReportRule on save.
	 */
	private LogReportRule currentLogReportRule = new LogReportRule();
	private List<LogAnalysis> logAnalysises = new ArrayList<LogAnalysis>();
	private List<User> logReportRulesUsers = new ArrayList<User>();
	private List<Group> logReportRulesGroups = new ArrayList<Group>();
	
	/**
	 * Lazy model loading one page of log report rules at a time.
	 */
	class LogReportRuleDataModel extends LazyDataModel<LogReportRule> {
		
		private static final long serialVersionUID = 7947389887859392297L;
		
		@Override
		public List<LogReportRule> load(int first, int size, String sortField, SortOrder sortOrder,Map<String, String> filters) {
			PaginatedData<LogReportRule> pd;
	        try {
	        	// Converts the row offset into a zero-based page index for the service: with size
	        	// 10 and first 20 the request is for page 2 of 10 rows. size must be above zero,
	        	// because a zero size makes the integer division throw ArithmeticException.
	        	pd = logAnalyzerService.findAllLogReportRulesModel(size, first / size);
            } catch (CentralConsoleServiceException e) {
            	// On a service failure the error is logged and rethrown unchecked, because load
            	// cannot declare the checked exception.
            	logger.error("Error in LazyDataModel LogReportRuleDataModel");
            	throw new RuntimeException(e);
            }
	        // The row count comes from the service's total, not from the page length, so the
	        // paginator can count pages; for example, 95 rows at 10 a page gives 10 pages.
	        this.setRowCount(pd.getTotalRecords());
	        return pd.getCollection();
		}
	}
	
	/**
	 * Toolbar actions preparing the new/edit dialog.
	 */
	private class Toolbar extends AbstractToolbar{
		
		@Override
		public void newAL() {
			logger.info("LogReportRulesBean Toolbar -> newAL CALLED");
			NewEditFormSaveButtonNameLogReportRule = "Save";
			// A fresh rule, so the dialog starts empty and saving creates a new rule rather than
			// updating the one last edited.
			currentLogReportRule = new LogReportRule();
			NewEditFormNameLogReportRule = "New";
		}

		@Override
		public void editAL() {
			logger.info("LogReportRulesBean Toolbar -> editAL CALLED");
			NewEditFormSaveButtonNameLogReportRule = "Update";
			// The same object is shared, not copied, so values typed into the dialog change the
			// selected row's object even before save; cancel only drops the selection reference.
			currentLogReportRule = selectedLogReportRule;
			NewEditFormNameLogReportRule = "Edit";
		}

	}
	
	/**
	 * Loads the log analysis list on GET requests.
	 *
	 * @param event
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {
		logger.info("LogReportRulesBean preparePageLoadHandler CALLED.");
		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();
		// Only GET requests reload the analyses; JSF postbacks, which are POSTs, keep the list
		// loaded earlier in the session.
		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			fillLogAnalysisesList();
		}
	}
	
	private void fillLogAnalysisesList() {
		try {
			// Replaces the whole list; a failure is logged and rethrown unchecked, so the page
			// request fails.
			logAnalysises = logAnalyzerService.findAllLogAnalysises();
        } catch (CentralConsoleServiceException e) {
        	logger.error("LogExceptionsRulesBean fillLogAnalysisesList CALLED ERROR: "+e);
            throw new RuntimeException(e);
        }
	}
	
	@PostConstruct
	public void init() {
		logger.info("LogExceptionsRulesBean init().");
		// The new action is enabled from the start, while edit waits for a row selection in
		// doSelectedLogReportRuleChange.
		webToolbar.setNewDisabled(false);
		try {
	        // Users and groups are fetched once per session; a service failure in either call
	        // aborts creation of the bean with an unchecked exception.
	        logReportRulesUsers = userService.findAllUsers();
        } catch (CentralConsoleServiceException e) {
	        throw new RuntimeException(e);
        }
		try {
	        logReportRulesGroups = userService.findAllGroups();
        } catch (CentralConsoleServiceException e) {
	        throw new RuntimeException(e);
        }
	}
	
	/**
	 * Enables the edit tool once a row is selected.
	 * 
	 * @param event
	 */
	public void doSelectedLogReportRuleChange(SelectEvent event){
		logger.info("DataTable selected row change -> doSelectedLogReportRuleChange CALLED");
		// Only flips the toolbar flag; the event's row is not read here.
		webToolbar.setEditDisabled(false);
	}
	
	/**
	 * @param event
	 */
	public void doNewUpdateLogReportRule(ActionEvent event) {
		logger.info("LogReportRulesBean Dialog -> newUpdate CALLED");
		try {
	        // The steps below run only if the save succeeds; on failure the hide script is not
	        // sent and the exception is rethrown unchecked.
	        logAnalyzerService.saveOrUpdateLogReportRule(currentLogReportRule);
	        selectedLogReportRule = new LogReportRule();
			webToolbar.setEditDisabled(true);
			// Queues a JavaScript call that the client runs after the response, hiding the dialog
			// widget named logReportRuleEditFormDialog.
			RequestContext.getCurrentInstance().execute("logReportRuleEditFormDialog.hide();");
        } catch (CentralConsoleServiceException e) {
	        throw new RuntimeException(e);
        }
	}

	/**
	 * @param event
	 */
	public void cancelNewUpdateLogReportRule(ActionEvent event) {
		logger.info("LogReportRulesBean Dialog -> cancel CALLED");
		// Resets the same state as a successful save but never calls the service, so this action
		// stores nothing from the dialog.
		selectedLogReportRule = new LogReportRule();
		webToolbar.setEditDisabled(true);
		RequestContext.getCurrentInstance().execute("logReportRuleEditFormDialog.hide();");
	}

	/**
	 * @return the logReportRulesList
	 */
	public List<LogReportRule> getLogReportRulesList() {
		return logReportRulesList;
	}

	/**
	 * @param logReportRulesList the logReportRulesList to set
	 */
	public void setLogReportRulesList(List<LogReportRule> logReportRulesList) {
		this.logReportRulesList = logReportRulesList;
	}

	/**
	 * @return the logReportRules
	 */
	public LogReportRuleDataModel getLogReportRules() {
		return logReportRules;
	}

	/**
	 * @param logReportRules the logReportRules to set
	 */
	public void setLogReportRules(LogReportRuleDataModel logReportRules) {
		this.logReportRules = logReportRules;
	}

	/**
	 * @return the webToolbar
	 */
	public Toolbar getWebToolbar() {
		return webToolbar;
	}

	/**
	 * @param webToolbar the webToolbar to set
	 */
	public void setWebToolbar(Toolbar webToolbar) {
		this.webToolbar = webToolbar;
	}

	/**
	 * @return the newEditFormNameLogReportRule
	 */
	public String getNewEditFormNameLogReportRule() {
		return NewEditFormNameLogReportRule;
	}

	/**
	 * @param newEditFormNameLogReportRule the newEditFormNameLogReportRule to set
	 */
	public void setNewEditFormNameLogReportRule(String newEditFormNameLogReportRule) {
		NewEditFormNameLogReportRule = newEditFormNameLogReportRule;
	}

	/**
	 * @return the newEditFormSaveButtonNameLogReportRule
	 */
	public String getNewEditFormSaveButtonNameLogReportRule() {
		return NewEditFormSaveButtonNameLogReportRule;
	}

	/**
	 * @param newEditFormSaveButtonNameLogReportRule the newEditFormSaveButtonNameLogReportRule to set
	 */
	public void setNewEditFormSaveButtonNameLogReportRule(String newEditFormSaveButtonNameLogReportRule) {
		NewEditFormSaveButtonNameLogReportRule = newEditFormSaveButtonNameLogReportRule;
	}

	/**
	 * @return the selectedLogReportRule
	 */
	public LogReportRule getSelectedLogReportRule() {
		return selectedLogReportRule;
	}

	/**
	 * @param selectedLogReportRule the selectedLogReportRule to set
	 */
	public void setSelectedLogReportRule(LogReportRule selectedLogReportRule) {
		this.selectedLogReportRule = selectedLogReportRule;
	}

	/**
	 * @return the currentLogReportRule
	 */
	public LogReportRule getCurrentLogReportRule() {
		return currentLogReportRule;
	}

	/**
	 * @param currentLogReportRule the currentLogReportRule to set
	 */
	public void setCurrentLogReportRule(LogReportRule currentLogReportRule) {
		this.currentLogReportRule = currentLogReportRule;
	}

	/**
	 * @return the logAnalysises
	 */
	public List<LogAnalysis> getLogAnalysises() {
		return logAnalysises;
	}

	/**
	 * @return the logReportRulesUsers
	 */
	public List<User> getLogReportRulesUsers() {
		return logReportRulesUsers;
	}

	/**
	 * @param logReportRulesUsers the logReportRulesUsers to set
	 */
	public void setLogReportRulesUsers(List<User> logReportRulesUsers) {
		this.logReportRulesUsers = logReportRulesUsers;
	}

	/**
	 * @return the logReportRulesGroups
	 */
	public List<Group> getLogReportRulesGroups() {
		return logReportRulesGroups;
	}

	/**
	 * @param logReportRulesGroups the logReportRulesGroups to set
	 */
	public void setLogReportRulesGroups(List<Group> logReportRulesGroups) {
		this.logReportRulesGroups = logReportRulesGroups;
	}
	
}
