/*
 * Scans a server log file of each Java service on this node for exception stack traces, stores
 * each trace it finds, and mails report recipients when a run found any. It also offers JPA
 * lookups and save-or-update operations for analyses, exception rules, report rules and node
 * tasks. analyzeAll drives a run: it claims the node by saving a RUNNING task, reloads the active
 * exception rules into ruleMap, calls analyze for every active analysis on the configured IP,
 * sends mails, and finally deletes the task. analyze copies the part of the log at or after the
 * analysis's last timestamp into a temporary file, then parses that copy, skipping exception names
 * listed in the service's rules. The state shared between methods is ruleMap and mailAccount, both
 * refreshed at the start of analyzeAll.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IConfigurationService;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.blogic.interfaces.IProcessMonitor;
import it.dcs.centralconsole.blogic.interfaces.IUserService;
import it.dcs.centralconsole.model.JavaNode;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.LogAnalysis;
import it.dcs.centralconsole.model.LogAnalyzerTask;
import it.dcs.centralconsole.model.LogException;
import it.dcs.centralconsole.model.LogExceptionRule;
import it.dcs.centralconsole.model.LogReportRule;
import it.dcs.centralconsole.model.Mail;
import it.dcs.centralconsole.model.MailAccount;
import it.dcs.centralconsole.model.MailTemplate;
import it.dcs.centralconsole.model.User;
import it.dcs.centralconsole.model.enums.Status;
import it.dcs.centralconsole.model.enums.UserAccountState;
import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.criterianew.OrderingStrategy;
import it.dcs.commons.model.PaginatedData;
import it.dcs.commons.utils.PaginatedDataBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class LogAnalyzerService implements ILogAnalyzerService, Serializable {
	
	private static final long serialVersionUID = 7477921964611502772L;
	
	/**
	 * Supplies the configuration keys read below: platform, logTempStorePath, logCatalinaHomePath,
	 * logCatalinaHomeFileName and ipAddress.
	 */
	@Autowired @Qualifier("centralConsoleConfigurationService") private IConfigurationService configurationService;
	/**
	 * Sends the report mails built in analyzeAll.
	 */
	@Autowired private IProcessMonitor processMonitor;
	/**
	 * Loads the sender mail account at the start of analyzeAll.
	 */
	@Autowired private IUserService userService;
	
	/**
	 * The single persistence context used by every query, find, persist, merge and remove in this
	 * class.
	 */
	@PersistenceContext(unitName = "centralConsoleEntityManagerFactory")
	private EntityManager entityManager;
	
	private static final Logger logger = Logger.getLogger(LogAnalyzerService.class);
	/**
	 * Sender account for report mails. It starts as an empty instance and is replaced at the start
	 * of each analyzeAll run; analyze never reads it.
	 */
	MailAccount mailAccount = new MailAccount();
	/**
	 * Id of the mail account that analyzeAll loads as the sender.
	 */
	private static final int MAIL_ACCOUNT_ID = 1;
	/**
	 * Suffix of the temporary copy's file name. analyze prefixes the current time in milliseconds,
	 * giving names such as 1234567890123_catalinatemp, so runs started in different milliseconds
	 * use different files.
	 */
	private static final String LOGTEMP_FILENAME = "catalinatemp";
	/**
	 * Upper bound for the copy loop's counter in analyze. The counter is incremented before the
	 * check, so at most 999,999,999 lines are written. The int counter can reach this value
	 * because it is below Integer.MAX_VALUE.
	 */
	private static final long STRINGSFORCOPY_NUMBER = 1000000000L;
	/**
	 * Active exception rules grouped by JavaService service name. Filled anew by
	 * initListOfActiveExceptionRules.
	 */
	private Map<String, List<LogExceptionRule>> ruleMap = new HashMap<String, List<LogExceptionRule>>();
	
	/**
	 * Rebuilds ruleMap from the active exception rules, keyed by the service name of each rule's
	 * analysis. Rules whose analysis has no JavaService are left out, and rules for services with
	 * the same name share one list. clear runs only after the query returns, so a failing query
	 * leaves the previous map in place and only prints the error.
	 */
	private void initListOfActiveExceptionRules(){
		
		List<LogExceptionRule> rules;
		try {
			rules = findAllExceptionRulesActive();
			ruleMap.clear();
			for (LogExceptionRule r : rules) {
				if(r.getLogAnalysis().getJavaService() != null){
					List<LogExceptionRule> rulesForService = ruleMap.get(r.getLogAnalysis().getJavaService().getServiceName());
					if (rulesForService == null){
						rulesForService= new ArrayList<LogExceptionRule>();
						ruleMap.put(r.getLogAnalysis().getJavaService().getServiceName(), rulesForService);
					}
					rulesForService.add(r);
				}
			}
		} catch (CentralConsoleServiceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns every LogExceptionRule whose status is ACTIVE. Any persistence error is logged and
	 * wrapped in CentralConsoleServiceException, the pattern shared by the query methods below.
	 */
	@Override
	public List<LogExceptionRule> findAllExceptionRulesActive() throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findAllExceptionRulesActive is called.");
		try {
			Query query = this.entityManager.createQuery("Select lER from LogExceptionRule as lER where lER.status= :status");
			query.setParameter("status", Status.ACTIVE);
			return query.getResultList();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findAllExceptionRulesActive: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	
	 /**
	  * Returns all exception rules regardless of status.
	  */
	 @Override
	    public List<LogExceptionRule> findAllExceptionRules() throws CentralConsoleServiceException {
	        logger.info("LogAnalyzerService findAllExceptionRules is called.");
	        try {
	            Query query = this.entityManager.createQuery("Select lER from LogExceptionRule as lER");
	            return query.getResultList();
	        } catch (Exception e){
	            logger.error("Error in LogAnalyzerService findAllExceptionRules: " + e.getMessage(), e);
	            throw new CentralConsoleServiceException(e);
	        }
	    }
	    

    /**
     * Returns one page of exception rules, highest id first. Page size and number are passed
     * unchanged to PaginatedDataBuilder.
     */
    @Override
    public PaginatedData<LogExceptionRule> findAllLogExceptionRulesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException {
        logger.info("LogAnalyzerService findAllLogExceptionRulesModel is called.");
        try {
        	
            Criteria criteria = new Criteria();
            criteria.setOrderBy("id");
            criteria.setOrderingStrategy( OrderingStrategy.DESC);
          
            return (new PaginatedDataBuilder(this.entityManager,criteria,pageSize,pageNumber)).getPaginatedData(LogExceptionRule.class);
        } catch (Exception e){
            logger.error("Error in LogAnalyzerService findAllLogExceptionRulesModel: " + e.getMessage(), e);
            throw new CentralConsoleServiceException(e);
        }
    }
	
	/**
	 * Id 0 is rejected with IllegalStateException before any lookup. For any other id,
	 * EntityManager.find returns null when no row has that id. The other find-by-id methods use
	 * the same check.
	 */
	@Override
	public LogExceptionRule findExceptionRuleByID(int id)  throws CentralConsoleServiceException {
		if (id == 0){
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}else{
			logger.info(String.format("LogAnalyzerService findExceptionRuleByID(id:%d)", id));
		}
		return this.entityManager.find(LogExceptionRule.class, id);
	}
	
	/**
	 * Distinct exception names over all stored LogException rows. analyze records these names from
	 * the text before the colon, cut after the last dot.
	 */
	@Override
	public List<String> findAllExceptionsName() throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findAllExceptionsName is called.");
		try {						
			Query query = this.entityManager.createQuery("SELECT DISTINCT exceptionName FROM LogException as lE");						
			return query.getResultList();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findAllExceptionsName: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	/**
	 * COUNT in JPQL yields a Long, so the single result row is unboxed directly. With no rows
	 * stored the result is 0.
	 */
	@Override
	public long totalCountOfExceptions() throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findCountOfExceptions is called.");
		try {				
			Query query = this.entityManager.createQuery("SELECT COUNT(*) FROM LogException as lE");								
			return ((Long) query.getResultList().get(0)).longValue();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findCountOfExceptions: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	/**
	 * Counts stored exceptions with exactly this name. The match is on the short class name that
	 * analyze saves, such as NullPointerException, not on the qualified name.
	 */
	@Override
	public long countOfSomeException(String exceptionName) throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findCountOfExceptions is called.");
		try {				
			Query query = this.entityManager.createQuery("SELECT COUNT(lE.id) FROM LogException as lE WHERE lE.exceptionName = :exceptionName");	
			query.setParameter("exceptionName", exceptionName);
			return ((Long) query.getResultList().get(0)).longValue();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findCountOfExceptions: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}	
	
	/**
	 * The path lA.javaService.javaNode.serverIP is navigated as an inner join, so analyses without
	 * a service or node never appear. Only ACTIVE analyses on the given IP are returned.
	 */
	@Override
	public List<LogAnalysis> findAllLogAnalysisesActiveByIpAddress(String ipAddress) throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findAllLogAnalysisesActiveByIpAddress is called on ipAddress "+ipAddress);
		try {			
			Query query = this.entityManager.createQuery("Select lA from LogAnalysis as lA where lA.status= :status and lA.javaService.javaNode.serverIP = :serverIP");
			query.setParameter("status", Status.ACTIVE);
			query.setParameter("serverIP",ipAddress);
			return query.getResultList();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findAllLogAnalysisesActive: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}		
	}
	
	 /**
	  * All analyses, with no filter on status or node.
	  */
	 @Override
	    public List<LogAnalysis> findAllLogAnalysises() throws CentralConsoleServiceException {
	        logger.info("LogAnalyzerService findAllLogAnalysises is called.");
	        try {
	            Query query = this.entityManager.createQuery("Select lA from LogAnalysis as lA");
	            return query.getResultList();
	        } catch (Exception e){
	            logger.error("Error in LogAnalyzerService findAllLogAnalysises: " + e.getMessage(), e);
	            throw new CentralConsoleServiceException(e);
	        }
	    }
	    
	    /**
	     * One page of analyses, ordered by lastDateTimeAnalyzed with the most recently analyzed
	     * first.
	     */
	    @Override
	    public PaginatedData<LogAnalysis> findAllLogAnalysisesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException {
	    	logger.info("LogAnalyzerService findAllLogAnalysisesModel is called.");
	        try {
	        	
	            Criteria criteria = new Criteria();
	            criteria.setOrderBy("lastDateTimeAnalyzed");
	            criteria.setOrderingStrategy( OrderingStrategy.DESC);
	          
	            return (new PaginatedDataBuilder(this.entityManager,criteria,pageSize,pageNumber)).getPaginatedData(LogAnalysis.class);
	        } catch (Exception e){
	            logger.error("Error in LogAnalyzerService findAllLogAnalysisesModel: " + e.getMessage(), e);
	            throw new CentralConsoleServiceException(e);
	        }        
	    }
	
	@Override
	public LogAnalysis findLogAnalysisByID(int id)  throws CentralConsoleServiceException {
		if (id == 0){
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}else{
			logger.info(String.format("LogAnalyzerService findLogAnalysisByID(id:%d)", id));
		}
		return this.entityManager.find(LogAnalysis.class, id);
	}
	
	 /**
	  * All report rules across every analysis.
	  */
	 @Override
	    public List<LogReportRule> findAllLogReportRules() throws CentralConsoleServiceException {
	        logger.info("LogAnalyzerService findAllLogLogReportRules is called.");
	        try {
	            Query query = this.entityManager.createQuery("Select lRR from LogReportRule as lRR");
	            return query.getResultList();
	        } catch (Exception e){
	            logger.error("Error in LogAnalyzerService findAllLogLogReportRules: " + e.getMessage(), e);
	            throw new CentralConsoleServiceException(e);
	        }
	    }
	 
	 /**
	  * One page of report rules, highest id first.
	  */
	 @Override
	    public PaginatedData<LogReportRule> findAllLogReportRulesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException {
	        logger.info("LogAnalyzerService findAllLogReportRulesModel is called.");
	        try {
	        	        	
	            Criteria criteria = new Criteria();
	            criteria.setOrderBy("id");
	            criteria.setOrderingStrategy( OrderingStrategy.DESC);
	          
	            return (new PaginatedDataBuilder(this.entityManager,criteria,pageSize,pageNumber)).getPaginatedData(LogReportRule.class);
	        } catch (Exception e){
	            logger.error("Error in LogAnalyzerService findAllLogReportRulesModel: " + e.getMessage(), e);
	            throw new CentralConsoleServiceException(e);
	        }
	    }
	 
	 @Override
	public LogReportRule findLogReportRuleByID(int id)  throws CentralConsoleServiceException {
		if (id == 0){
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}else{
			logger.info(String.format("LogAnalyzerService findLogReportRuleByID(id:%d)", id));
		}
		return this.entityManager.find(LogReportRule.class, id);
	}
	
	/**
	 * Report rules attached to the given analysis. analyzeAll treats each one as a mail recipient
	 * for that analysis.
	 */
	@Override
	public List<LogReportRule> findLogReportRuleByLogAnalysis(LogAnalysis logAnalysis) throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findLogReportRuleByLogAnalysis is called.");
		try {
			Query query = this.entityManager.createQuery("Select lRR from LogReportRule as lRR where lRR.logAnalysis= :logAnalysis");
			query.setParameter("logAnalysis", logAnalysis);
			return query.getResultList();
		} catch (Exception e) {
			logger.error("Error in LogAnalyzerService findLogReportRuleByLogAnalysis: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	/**
	 * Takes the first linked analysis when several exist. An empty result makes get(0) throw, and
	 * that exception is wrapped in CentralConsoleServiceException like any other failure.
	 */
	@Override
	public LogAnalysis findLogAnalysisByJavaService(JavaService javaService) throws CentralConsoleServiceException{
		logger.info("LogAnalyzerService findLogAnalysisByJavaService is called.");
		try {
			Query query = this.entityManager.createQuery("Select logA from LogAnalysis as logA where logA.javaService = :javaService");
			query.setParameter("javaService", javaService);
			return (LogAnalysis) query.getResultList().get(0);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	/**
	 * Id 0 marks a new entity: it is persisted and flushed, so the insert and any generated id
	 * happen at once. A non-zero id is merged instead, and the managed copy that merge returns is
	 * not kept, so later changes to the passed object are not tracked. The method returns true
	 * whenever no exception occurs and otherwise throws. The other saveOrUpdate methods follow the
	 * same steps.
	 */
	@Override
	public boolean saveOrUpdateLogAnalysis(LogAnalysis logAnalysis) throws CentralConsoleServiceException {
		boolean result = false;
		if (logAnalysis == null) {
			throw new IllegalStateException("LogAnalysis object is null");
		}
		else{
			logger.info("LogAnalyzerService --> saveOrUpdateLogAnalysis CALLED");
		}
		try {
			if(logAnalysis.getId() != 0){
				this.entityManager.merge(logAnalysis);
			}
			if(logAnalysis.getId() == 0){
				this.entityManager.persist(logAnalysis);
				this.entityManager.flush();
			}			
			result = true;			
		} catch (Exception e) {			
			throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogAnalysis..." + e);
		}
		return result;
	}
	
	@Override
	public boolean saveOrUpdateLogException(LogException logException) throws CentralConsoleServiceException {
		boolean result = false;
		if (logException == null) {
			throw new IllegalStateException("LogException object is null");
		}
		else{
			logger.info("LogAnalyzerService --> saveOrUpdateLogException CALLED");
		}
		try {
			if(logException.getId() != 0){
				this.entityManager.merge(logException);
			}
			if(logException.getId() == 0){
				this.entityManager.persist(logException);
				this.entityManager.flush();
			}			
			result = true;			
		} catch (Exception e) {			
			throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogException..." + e);
		}
		return result;
	}
	
	@Override
	public boolean saveOrUpdateLogExceptionRule(LogExceptionRule logExceptionRule) throws CentralConsoleServiceException {
		boolean result = false;
		if (logExceptionRule == null) {
			throw new IllegalStateException("LogExceptionRule object is null");
		}
		else{
			logger.info("LogAnalyzerService --> saveOrUpdateLogExceptionRule CALLED");
		}
		try {
			if(logExceptionRule.getId() != 0){
				this.entityManager.merge(logExceptionRule);
			}
			if(logExceptionRule.getId() == 0){
				this.entityManager.persist(logExceptionRule);
				this.entityManager.flush();
			}			
			result = true;			
		} catch (Exception e) {			
			throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogExceptionRule..." + e);
		}
		return result;
	}
	
	@Override
	public boolean saveOrUpdateLogReportRule(LogReportRule logReportRule) throws CentralConsoleServiceException {
		boolean result = false;
		if (logReportRule == null) {
			throw new IllegalStateException("LogReportRule object is null");
		}
		else{
			logger.info("LogAnalyzerService --> saveOrUpdateLogReportRule CALLED");
		}
		try {
			if(logReportRule.getId() != 0){
				this.entityManager.merge(logReportRule);
			}
			if(logReportRule.getId() == 0){
				this.entityManager.persist(logReportRule);
				this.entityManager.flush();
			}			
			result = true;			
		} catch (Exception e) {			
			throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogReportRule..." + e);
		}
		return result;
	}
	
	/**
	 * Works in two passes over files. First it copies the log lines that follow the first line
	 * stamped at or after the analysis's lastDateTimeAnalyzed into a temporary file. Then it reads
	 * that copy, turns each exception header and the lines after it into a LogException, and saves
	 * it. Finally it updates the analysis's flag and timestamp. It returns early, changing
	 * nothing, when the log file does not exist.
	 */
	@Override
	public void analyze(JavaService js) throws IOException {
		
		logger.info("LogAnalyzerService analyze is called.");
		
		// Rules are loaded here only if the map is empty. analyzeAll reloads them before each run,
		// so a direct call reuses whatever the last load left.
		if (ruleMap.isEmpty()){
			initListOfActiveExceptionRules();	
		}
		// Names of exceptions to ignore for this service. An exception whose short name is in this
		// list is not stored.
		List<String> rulesForSelectedServicenames = new ArrayList<String>();
		if (!ruleMap.isEmpty()) {
			List<LogExceptionRule> rulesForSelectedService = ruleMap.get(js.getServiceName());
			if (rulesForSelectedService != null) {
				for (LogExceptionRule rule : rulesForSelectedService) {
					rulesForSelectedServicenames.add(rule.getExceptionName());
				}
			}
		}				
		// This message is logged only when no active rule exists for any service. A service with
		// no rules, while other services have some, produces no message.
		if (ruleMap.isEmpty()) {
			logger.info("There isn't any rules for selected service.");			
		}
		
		// Matches text that starts with an nnnn-nn-nn nn:nn:nn stamp. The trailing .* lets
		// matches() also succeed on whole lines, as it must at the stack-trace end check below.
		String dateStampStringForPattern = "([0-9]{4})-([0-9]{2})-([0-9]{2})\\s([0-9]{2}):([0-9]{2}):([0-9]{2}).*";
		Pattern dateStampPattern = Pattern.compile(dateStampStringForPattern);				
		
		// On WIN_32 the log directory comes from configuration. On any other platform value it is
		// the service's server home. File.separator is appended in both cases.
		String platform = this.configurationService.getString("platform");		
		
		String logTempStoreFileName = new Date().getTime() + "_" + LOGTEMP_FILENAME;
		// This path is joined to the file name with no separator, so the configured value must end
		// with one.
		String logTempStorePath = this.configurationService.getString("logTempStorePath");						
		
		String logCatalinaHomePath = null;
		if (platform.equals("WIN_32")){
			logCatalinaHomePath = this.configurationService.getString("logCatalinaHomePath") + File.separator;
		} else {
			logCatalinaHomePath = js.getServerHome() + File.separator;
		}
		String logCatalinaHomeFileName = this.configurationService.getString("logCatalinaHomeFileName");
		logger.info("Log file stored in : logCatalinaHomePath " + logCatalinaHomePath + " logCatalinaHomeFileName " + logCatalinaHomeFileName);
		File logCatalinaHomeFile = new File(logCatalinaHomePath + logCatalinaHomeFileName);
		if (!logCatalinaHomeFile.exists()) {
			logger.info("Log file: " + logCatalinaHomePath + logCatalinaHomeFileName  + " not found. Program hasn't logfile to analyze.");
			return;
		}				
		BufferedReader readerCatalinaLog = new BufferedReader(new FileReader(logCatalinaHomeFile));
		String line;
		
		// Opening the writer creates or truncates the temporary file before any log line is read.
		FileWriter writerToTempLogForAnalysis = new FileWriter(logTempStorePath + logTempStoreFileName);
		
		
		// If the lookup fails, the empty new LogAnalysis stays in use and the error is only
		// logged.
		LogAnalysis logAnalysis = new LogAnalysis();
		try {
			logAnalysis = this.findLogAnalysisByJavaService(js);
		} catch (CentralConsoleServiceException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
		}
		
		// sdf parses the 19-character stamp that starts each log line.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat writeSdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss a");
		Date lineTimeStampDate = null;
		String lineTimeStamp = "";
		// The loop ends once ready() reports that no data can be read without blocking, or when
		// readLine returns null at end of file.
		while (readerCatalinaLog.ready()) { 
			line = readerCatalinaLog.readLine();
			if (line == null) {
				break;
			}
			else if (line.length() > 18) {					// skip the line if it is short!
				// A yyyy-MM-dd HH:mm:ss stamp is exactly 19 characters, so the length > 18 test
				// guarantees that substring(0, 19) cannot throw.
				lineTimeStamp = line.substring(0, 19);			
				Matcher dateStampMatcher = dateStampPattern.matcher(lineTimeStamp);
				// Lines without a leading stamp, such as stack-trace lines, are passed over while
				// searching for the point to start copying.
				if (dateStampMatcher.matches()) {
					try {
						lineTimeStampDate = sdf.parse(lineTimeStamp);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (lineTimeStampDate != null) {
						// Copying starts at the first stamped line whose time is equal to or later
						// than the last analysis time. For example, with a last time of 10:00:00
						// on the same day, a line stamped 09:59:59 is passed over, and one stamped
						// 10:00:00 starts the copy.
						if (logAnalysis.getLastDateTimeAnalyzed().compareTo(lineTimeStampDate) <= 0) {							
							int counter = 0;
							// From that point every following line, stamped or not, is copied
							// until end of file or the line limit.
							while (true) {
								// copy the catalina.out into the temp directory
								line = readerCatalinaLog.readLine();
								counter++;
								if (line == null) break;							
								// counter is incremented before this check, so the
								// STRINGSFORCOPY_NUMBER-th line read is not written.
								if (counter == STRINGSFORCOPY_NUMBER) break; 
								writerToTempLogForAnalysis.write(line + "\n"); 
							} 
							writerToTempLogForAnalysis.close();
						}						
					}
				}				
			}														
		}						
		
		readerCatalinaLog.close();		
		writerToTempLogForAnalysis.close();
		// The second pass reads the copy, not the live log, so lines appended to the log in the
		// meantime do not affect it.
		BufferedReader readerTempLogForAnalysis = new BufferedReader(new FileReader(logTempStorePath + logTempStoreFileName));
		
		
		// 	Analyze to find exceptions
		StringBuilder stackTraceString = new StringBuilder();
		String tempExceptionName = "";
		line = "";
		// Becomes true once any exception is handed to the save in this run. analyzeAll reads it
		// back through isLastTimeAnalyzedException to decide whether to send mail.
		boolean flagForIsLastTimeAnalyzedException = false;
		
			 									
		boolean newException = false;
		int number = 0;
		while (readerTempLogForAnalysis.ready()) {
			number++;
			logger.info(number + ":");
	        line = readerTempLogForAnalysis.readLine();			    			        
			if (line == null) {
				break;
			}
	        else if (!line.contains("Exception") || line.contains("WARNING") || line.contains("INFO") || line.contains("DEBUG")) {	        	
	        	continue;	        	
			} else if ((line.contains(":") && !line.substring(0, line.indexOf(":")).contains(" ")) || !line.substring(0, line.indexOf("xception")).contains(" ")) {
				// The name is the text before the first colon, or the whole line if there is none,
				// cut after its last dot. For example, "java.lang.NullPointerException: msg" gives
				// "NullPointerException".
				tempExceptionName = line.contains(":") ? line.substring(0, line.indexOf(":")) : line.substring(0);
				tempExceptionName = tempExceptionName.substring(tempExceptionName.lastIndexOf(".") + 1);
				// Exceptions named by an active rule of this service are ignored. The lines that
				// follow are then read by the outer loop as usual.
				if (!rulesForSelectedServicenames.isEmpty() && rulesForSelectedServicenames.contains(tempExceptionName)) continue;
				stackTraceString = new StringBuilder();
				newException = true;
				// Collects the header and each following line until end of file, or until a line
				// that starts with a stamp or contains WARNING, INFO or DEBUG. That ending line is
				// read but not appended to the trace.
				while (newException) {
					stackTraceString.append(line + "\n");
					line = readerTempLogForAnalysis.readLine();
			        if(line == null) break;
			        Matcher dateStampMatcher = dateStampPattern.matcher(line);
			        if (dateStampMatcher.matches() || line.contains("WARNING") || line.contains("INFO") || line.contains("DEBUG")) {
			        	newException = false;
			        }
				}
				// The exception time is taken from the stamp of the line that ended the trace,
				// when that line has one.
				lineTimeStamp = ((line == null) || (line.length() <= 18)) ? null : line.substring(0, 19);
				try {
					// A fixed fallback time is parsed here. It stays in use when the ending line
					// is missing, shorter than 19 characters or not stamped.
					lineTimeStampDate = sdf.parse("2001-01-01 01:01:01");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				if (lineTimeStamp != null) {
					Matcher dateStampMatcher = dateStampPattern.matcher(lineTimeStamp);
					if (dateStampMatcher.matches()) {
						try {
							lineTimeStampDate = sdf.parse(lineTimeStamp);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}		
				}
				
				
				// Each trace becomes a new LogException linked to the current analysis. Its id is
				// 0, so saveOrUpdateLogException persists it.
				LogException logException = new LogException();
				logException.setExceptionName(tempExceptionName);
				logException.setLogAnalysis(logAnalysis);
				logException.setExceptionStackTrace(stackTraceString.toString());
				logException.setExceptionTime(lineTimeStampDate);
					
				// Set before the save, so it stays true even when the save below fails.
				flagForIsLastTimeAnalyzedException = true;
				
				try {
					saveOrUpdateLogException(logException);
				} catch (CentralConsoleServiceException e) {
					e.printStackTrace();
				}
				
			}		
		}
		
		readerTempLogForAnalysis.close();
		// Deletes the temporary copy once parsing has finished.
		new File(logTempStorePath + logTempStoreFileName).delete();
		
		logAnalysis.setLastTimeAnalyzedException(flagForIsLastTimeAnalyzedException);
		// The current time becomes the next run's starting point: lines stamped earlier than it
		// are not copied next time.
		logAnalysis.setLastDateTimeAnalyzed(new Date());
		
		try {
			// A save error is printed, and analyze still returns normally.
			saveOrUpdateLogAnalysis(logAnalysis);
		} catch (CentralConsoleServiceException e) {
			e.printStackTrace();
		}
		
		// Logs the name and trace of the last exception found, or empty values when none was
		// found.
		logger.info("\nBEGIN:" + "\n " + tempExceptionName + "\n" + stackTraceString.toString());
		
	}	
	
	/**
	 * Runs one analysis round for the node whose IP is configured under ipAddress. A RUNNING
	 * LogAnalyzerTask row acts as a per-node lock: the run stops if one already exists, and
	 * otherwise it saves its own task and deletes it at the end.
	 */
	@Override
	public void analyzeAll() {
		logger.info("LogAnalyzerService analyzeAll is called.");
		
		String ipAddress = this.configurationService.getString("ipAddress");
		
		LogAnalyzerTask logAnalyzerTask = null;
		
		try {
			// findJavaNodeByIP throws when no node, or more than one node, has this IP. The run
			// then stops before creating a task.
			JavaNode javaNode = this.findJavaNodeByIP(ipAddress);
			List<LogAnalyzerTask> tasks = findLogAnalysisTask(javaNode, LogAnalyzerTask.LogAnalyzerTaskStatus.RUNNING);
			if (!tasks.isEmpty()) {
				logger.info("Already a running task is present for the node "+ipAddress + ". Cannot run.");
				return; // only one can run for a node				
			}
			
			logAnalyzerTask = new LogAnalyzerTask();
			logAnalyzerTask.setStatus(LogAnalyzerTask.LogAnalyzerTaskStatus.RUNNING);
			logAnalyzerTask.setJavaNode(javaNode);
			// Persisted with status RUNNING. The deleteLogAnalyzerTask call at the end of this
			// method removes it.
			saveOrUpdateLogAnalyzerTask(logAnalyzerTask);
			
		} catch (CentralConsoleServiceException e1) {
			e1.printStackTrace();
			return; // without its task the run can't hold the node
		}
		
		// Reloads the rules on every run, so rule changes made since the previous run take effect
		// now.
		initListOfActiveExceptionRules();
		
		List<LogAnalysis> logAnalysises = new ArrayList<LogAnalysis>();
		List<LogReportRule> reportRules = new ArrayList<LogReportRule>();
		try {
			// The sender account is always the one with id MAIL_ACCOUNT_ID. Failing to load it
			// aborts the whole run.
			this.mailAccount = this.userService.findMailAccountByID(MAIL_ACCOUNT_ID);
		} catch (CentralConsoleServiceException e) {
			throw new RuntimeException(e);
		}
		
		try {
			// On failure the list stays empty, so no service is analyzed, and the task is still
			// deleted below.
			logAnalysises = findAllLogAnalysisesActiveByIpAddress(ipAddress);
		} catch (CentralConsoleServiceException e) {
			logger.error("Error in LogAnalyzerService analyzeAll --> findAllLogAnalysisesActive: " + e.getMessage(), e);
		}
		
		if (logAnalysises.isEmpty() == false) {
			for (LogAnalysis logAnalysis : logAnalysises) {
				try {
					// analyze sets this analysis's lastTimeAnalyzedException flag, which is read
					// right after.
					analyze(logAnalysis.getJavaService());
					if (logAnalysis.isLastTimeAnalyzedException()) {
						try {
							reportRules = findLogReportRuleByLogAnalysis(logAnalysis);
						} catch (CentralConsoleServiceException e) {
							e.printStackTrace();
						}
						if (reportRules.isEmpty() == false) {
							for (LogReportRule reportRule : reportRules) {
								// Each report rule names one recipient user.
								User toUser = reportRule.getUser();
								// Only users whose account state is ACTIVE are mailed. Users with
								// a null state are skipped.
								if (toUser.getAccountState() != null && (toUser.getAccountState().compareTo(UserAccountState.ACTIVE) == 0)) {
									Mail mail = new Mail();
						
									mail.setToField(toUser.getEmail());
									mail.setFromField(this.mailAccount.getEmailAddress());
									
									// getSingleResult needs exactly one template of type
									// LOG_ANALYZER_EVENT. With none or several it throws an
									// unchecked exception, which the IOException catch below does
									// not handle.
									MailTemplate mailTemplate = (MailTemplate) entityManager.createQuery("Select mt From MailTemplate mt Where mt.mailType = 'LOG_ANALYZER_EVENT'").getSingleResult();
									
									mail.setSubjectField(mailTemplate.getSubject());
									
									List<LogException> exceptions = logAnalysis.getLogExceptions();
									
									// Turns the analysis's exception list into HTML text for the
									// mail body.
									String serializedExceptions = serializeExceptions(exceptions);								
									
									// The template placeholders %serviceName% and
									// %exceptionsDetail% are replaced with the service name and
									// the serialized exceptions.
									String mailTemplateText = mailTemplate.getText().replace("%serviceName%", logAnalysis.getJavaService().getServiceName());
									
									mailTemplateText = mailTemplateText.replace("%exceptionsDetail%", serializedExceptions);
									
									mail.setMessageField(mailTemplateText);
									
									mail.setReplyTo(mailAccount.getReplyTo());
									
									this.processMonitor.sendEmail(mail, mailAccount);
								}
							}
						} 
					}
				} catch (IOException e) {
					// An IOException from one service's analysis is logged, and the loop moves on
					// to the next analysis.
					logger.error("Error in LogAnalyzerService analyzeAll --> analyze: " + e.getMessage(), e);
				}
			}
		} 
		
		try {
			// Removes the RUNNING task so that the next run on this node can start.
			this.deleteLogAnalyzerTask(logAnalyzerTask);
		} catch (CentralConsoleServiceException e) {
			e.printStackTrace();
		}
		
	}		
	
	
	
	/**
	 * Appends, for each exception, its name, " ----- Detail:", a <br/> break, its stack trace and
	 * two more breaks. For example, one exception X with trace T gives "X -----
	 * Detail:<br/>T<br/><br/>". An empty list gives "".
	 */
	private String serializeExceptions(List<LogException> logExceptions) {
		String serialized = "";
		
		for (LogException logException : logExceptions) {
			serialized = serialized + logException.getExceptionName() + " ----- Detail:<br/>";	
			serialized = serialized + logException.getExceptionStackTrace() + "<br/><br/>";
		}				
						
		return serialized;
	}
		
	
	
	/**
	 * Returns the tasks of the given node in the given status. analyzeAll treats an empty result
	 * for RUNNING as permission to start.
	 */
	@Override
	public List<LogAnalyzerTask> findLogAnalysisTask(JavaNode javaNode, LogAnalyzerTask.LogAnalyzerTaskStatus status)
			throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findLogAnalysisTask is called.");
		try {
			Query query = this.entityManager.createQuery("Select t from LogAnalyzerTask as t where t.status = :status and t.javaNode = :javaNode");
			query.setParameter("status", status);
			query.setParameter("javaNode", javaNode);
			return query.getResultList();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findAllExceptionRules: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	
	
	/**
	 * With getSingleResult, both no match and several matches fail, and either failure is wrapped
	 * in CentralConsoleServiceException.
	 */
	@Override
	public JavaNode findJavaNodeByIP(String ipAddress) throws CentralConsoleServiceException {
		logger.info("LogAnalyzerService findLogAnalysisTask is called.");
		try {
			Query query = this.entityManager.createQuery("Select j from JavaNode as j where j.serverIP = :serverIP");
			query.setParameter("serverIP", ipAddress);
			return (JavaNode) query.getSingleResult();
		} catch (Exception e){
			logger.error("Error in LogAnalyzerService findAllExceptionRules: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
		
	 /**
	  * Follows the same save rule as the other saveOrUpdate methods: id 0 is persisted and
	  * flushed, and any other id is merged.
	  */
	 public boolean saveOrUpdateLogAnalyzerTask(LogAnalyzerTask logAnalyzerTask) throws CentralConsoleServiceException {
	        boolean result = false;
	        if (logAnalyzerTask == null) {
	            throw new IllegalStateException("logAnalyzerTask object is null");
	        }
	        else{
	            logger.info("LogAnalyzerService --> saveOrUpdateLogAnalyzerTask CALLED");
	        }
	        try {
	            if(logAnalyzerTask.getId() != 0){
	                this.entityManager.merge(logAnalyzerTask);
	            }
	            if(logAnalyzerTask.getId() == 0){
	                this.entityManager.persist(logAnalyzerTask);
	                this.entityManager.flush();
	            }           
	            result = true;           
	        } catch (Exception e) {           
	            throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogAnalyzerTask..." + e);
	        }
	        return result;
	    }

	 
	 /**
	  * remove requires a managed entity. analyzeAll passes the instance it persisted earlier in
	  * the same run. A task with id 0 is not removed, yet the method still returns true.
	  */
	 public boolean deleteLogAnalyzerTask(LogAnalyzerTask logAnalyzerTask) throws CentralConsoleServiceException {
	        boolean result = false;
	        if (logAnalyzerTask == null) {
	            throw new IllegalStateException("logAnalyzerTask object is null");
	        }
	        else{
	            logger.info("LogAnalyzerService --> deleteLogAnalzerTask CALLED");
	        }
	        try {
	            if(logAnalyzerTask.getId() != 0){
	                this.entityManager.remove(logAnalyzerTask);
	            }
	                    
	            result = true;           
	        } catch (Exception e) {           
	            throw new CentralConsoleServiceException("Some problems in EntityManager persist a LogAnalyzerTask..." + e);
	        }
	        return result;
	 }
	 
}
