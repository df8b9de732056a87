/*
 * Contract for log analysis: reading and saving analyses, exception rules, report rules and logged
 * exceptions, listing tasks by node and status, counting exceptions by name, and running analysis
 * for one service or all of them. The paged variants take the page size, then the page number, and
 * return PaginatedData. Most methods wrap failures in CentralConsoleServiceException. analyze
 * throws IOException instead, and analyzeAll declares no checked exception, so its callers see
 * only unchecked errors.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.JavaNode;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.LogAnalysis;
import it.dcs.centralconsole.model.LogAnalyzerTask;
import it.dcs.centralconsole.model.LogException;
import it.dcs.centralconsole.model.LogExceptionRule;
import it.dcs.centralconsole.model.LogReportRule;
import it.dcs.commons.model.PaginatedData;

import java.io.IOException;
import java.util.List;

public interface ILogAnalyzerService {

    LogAnalysis findLogAnalysisByJavaService(JavaService javaService) throws CentralConsoleServiceException;

    List<LogExceptionRule> findAllExceptionRulesActive() throws CentralConsoleServiceException;
    
    List<LogExceptionRule> findAllExceptionRules() throws CentralConsoleServiceException;
    
    /**
     * Active analyses are selected by a node's IP address string, the same key findJavaNodeByIP
     * uses to resolve the node itself.
     */
    List<LogAnalysis> findAllLogAnalysisesActiveByIpAddress(String ipAddress) throws CentralConsoleServiceException;

    PaginatedData<LogAnalysis> findAllLogAnalysisesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException;

    List<LogAnalysis> findAllLogAnalysises() throws CentralConsoleServiceException;

    List<LogReportRule> findAllLogReportRules() throws CentralConsoleServiceException;

    List<LogReportRule> findLogReportRuleByLogAnalysis(LogAnalysis logAnalysis) throws CentralConsoleServiceException;

    /**
     * Tasks are filtered on both a node and a status whose type is nested in LogAnalyzerTask.
     */
    List<LogAnalyzerTask> findLogAnalysisTask(JavaNode javaNode, LogAnalyzerTask.LogAnalyzerTaskStatus status) throws CentralConsoleServiceException;

    JavaNode findJavaNodeByIP(String ipAddress) throws CentralConsoleServiceException;

    PaginatedData<LogExceptionRule> findAllLogExceptionRulesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException;

    LogExceptionRule findExceptionRuleByID(int id) throws CentralConsoleServiceException;

    LogAnalysis findLogAnalysisByID(int id) throws CentralConsoleServiceException;

    PaginatedData<LogReportRule> findAllLogReportRulesModel(int pageSize, int pageNumber) throws CentralConsoleServiceException;

    LogReportRule findLogReportRuleByID(int id) throws CentralConsoleServiceException;

    List<String> findAllExceptionsName() throws CentralConsoleServiceException;

    /**
     * Counts are long. countOfSomeException narrows the total to one exception name, for example
     * one returned by findAllExceptionsName.
     */
    long totalCountOfExceptions() throws CentralConsoleServiceException;

    long countOfSomeException(String exceptionName) throws CentralConsoleServiceException;

    /**
     * Each saveOrUpdate method reports its outcome as a boolean, and errors still arrive as
     * CentralConsoleServiceException, so a caller must handle both.
     */
    boolean saveOrUpdateLogAnalysis(LogAnalysis logAnalysis) throws CentralConsoleServiceException;

    boolean saveOrUpdateLogException(LogException logException) throws CentralConsoleServiceException;

    boolean saveOrUpdateLogExceptionRule(LogExceptionRule logExceptionRule) throws CentralConsoleServiceException;

    boolean saveOrUpdateLogReportRule(LogReportRule logReportRule) throws CentralConsoleServiceException;

    /**
     * This throws IOException rather than the service exception, so a caller that catches only
     * CentralConsoleServiceException will not compile around it.
     */
    void analyze(JavaService javaService) throws IOException;

    void analyzeAll();
}
