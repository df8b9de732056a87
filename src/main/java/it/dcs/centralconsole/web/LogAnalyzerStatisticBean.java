/*
 * Builds a pie chart of exception counts for a statistics page and tracks the state of its
 * parameter form. On each GET the chart is rebuilt from scratch: the log analyzer service supplies
 * the exception names, and then a count for each name. Three action listeners move the form
 * between locked, editing and applied states, and the start and finish dates are bound through
 * their accessors.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ComponentSystemEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.primefaces.model.chart.PieChartModel;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("logAnalyzerStatisticBean")
@Scope("session")
public class LogAnalyzerStatisticBean implements Serializable {

	private static final long serialVersionUID = -3854343134295417818L;

	private static final Logger logger = Logger.getLogger(LogAnalyzerStatisticBean.class);

	@Autowired
	private ILogAnalyzerService logAnalyzerService;

	private PieChartModel model;

	/**
	 * Starts locked; checkedParametersToStatisticChanged unlocks it, and only
	 * cancelParametersToStatistic locks it again.
	 */
	private boolean logAnalyserStatisticParamatersFormDisabled = true;

	/**
	 * True while the parameters are being edited; apply and cancel both clear it.
	 */
	private boolean editStatisticParameters = false;

	private Date startDateTimeAnalysis;
	private Date finishDateTimeAnalysis;

	/**
	 * Only GET requests rebuild the chart, so postbacks from the parameter form keep the existing
	 * model.
	 */
	public void preparePageLoadHandler(ComponentSystemEvent event) {
		logger.info("LogAnalyzerStatisticBean preparePageLoadHandler CALLED.");

		FacesContext context = FacesContext.getCurrentInstance();
		ExternalContext ec = context.getExternalContext();

		if (((HttpServletRequest) ec.getRequest()).getMethod().equals("GET")) {
			fillChartData();
		}

	}

	/**
	 * Makes one service call for the names and one more per name, adding a slice labelled with the
	 * name and sized by its count; names A and B with counts 3 and 5 give two slices.
	 */
	private void fillChartData() {
		
		List<String> allExceptions;
		
		try {
			// A fresh model drops slices for names no longer returned, and an empty name list
			// leaves an empty chart. Because it is replaced before the first call, a failure
			// leaves an empty chart and the error is rethrown unchecked.
			model = new PieChartModel();
			allExceptions = logAnalyzerService.findAllExceptionsName();

			long countOfSomeException = 0;
			
			for (String exception : allExceptions) {
				countOfSomeException = logAnalyzerService
						.countOfSomeException(exception);

				model.set(exception, countOfSomeException);
			}

		} catch (CentralConsoleServiceException e) {
			logger.error("LogAnalyzerBean fillJavaServicesList CALLED ERROR: "
					+ e);
			throw new RuntimeException(e);
		}
	}

	public void checkedParametersToStatisticChanged(ActionEvent event) {
		logger.info("LogAnalyzerStatisticBean chechedParametersToStatisticChanged CALLED");

		logAnalyserStatisticParamatersFormDisabled = false;
		editStatisticParameters = true;
	}

	/**
	 * Ends editing but, unlike cancel, leaves the form unlocked.
	 */
	public void applyParametersToStatistic(ActionEvent event) {
		logger.info("LogAnalyzerStatisticBean applyParametersToStatistic CALLED");

		editStatisticParameters = false;
	}

	public void cancelParametersToStatistic(ActionEvent event) {
		logger.info("LogAnalyzerStatisticBean cancelParametersToStatistic CALLED");

		editStatisticParameters = false;
		logAnalyserStatisticParamatersFormDisabled = true;
	}

	public PieChartModel getModel() {
		return model;
	}

	public void setModel(PieChartModel model) {
		this.model = model;
	}

	public Date getStartDateTimeAnalysis() {
		return startDateTimeAnalysis;
	}

	public void setStartDateTimeAnalysis(Date startDateTimeAnalysis) {
		this.startDateTimeAnalysis = startDateTimeAnalysis;
	}

	public Date getFinishDateTimeAnalysis() {
		return finishDateTimeAnalysis;
	}

	public void setFinishDateTimeAnalysis(Date finishDateTimeAnalysis) {
		this.finishDateTimeAnalysis = finishDateTimeAnalysis;
	}

	public boolean isLogAnalyserStatisticParamatersFormDisabled() {
		return logAnalyserStatisticParamatersFormDisabled;
	}

	public void setLogAnalyserStatisticParamatersFormDisabled(
			boolean logAnalyserStatisticParamatersFormDisabled) {
		this.logAnalyserStatisticParamatersFormDisabled = logAnalyserStatisticParamatersFormDisabled;
	}

	public boolean isEditStatisticParameters() {
		return editStatisticParameters;
	}

	public void setEditStatisticParameters(boolean editStatisticParameters) {
		this.editStatisticParameters = editStatisticParameters;
	}
}
