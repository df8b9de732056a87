/*
 * Contract for monitoring Java services and browsing the inventory behind them: artifacts, Java
 * services, nodes, customers, backup databases and central databases. Lookups work by id, by
 * criteria with paging, by artifact and type filter, or as full lists. Each method declares
 * CentralConsoleServiceException.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.BackupDbs;
import it.dcs.centralconsole.model.CentralDb;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaNode;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.MonitorAnalysis;
import it.dcs.centralconsole.model.enums.ServiceType;
import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.model.PaginatedData;

import java.util.Date;
import java.util.List;

public interface IMonitoringManager {

    /**
     * Both monitor and findMonitorAnalysisByJSID take a JavaService and return a MonitorAnalysis.
     * The first is named as an action, the second as a lookup.
     */
    MonitorAnalysis monitor(JavaService javaService) throws CentralConsoleServiceException;

    /**
     * Paged lookups take criteria followed by the page size and the page number (from 0), and
     * return PaginatedData.
     */
    PaginatedData<Artifact> findServiceByCriteria(Criteria criteria, int pageSize, int pageNumber) throws CentralConsoleServiceException;

    List<Artifact> findAllService() throws CentralConsoleServiceException;
    
    PaginatedData<JavaService> findJavaServiceByCriteria(Criteria criteria, int pageSize, int pageNumber) throws CentralConsoleServiceException;

    MonitorAnalysis findMonitorAnalysisByJSID(JavaService javaService) throws CentralConsoleServiceException;

    /**
     * Narrows by artifact and service type as findAllJavaServicesWithFilter does, and adds a start
     * and end date for the monitoring analyses.
     */
    List<JavaService> findAllJavaServicesWithMonitoringAnalysis(Artifact artifact, ServiceType type, Date startDate, Date endDate) throws CentralConsoleServiceException;

    List<JavaService> findAllJavaServices() throws CentralConsoleServiceException;

    JavaService findJavaServiceByID(int id) throws CentralConsoleServiceException;

    List<JavaService> findAllJavaServicesWithFilter(Artifact artifact, ServiceType type) throws CentralConsoleServiceException;

    List<JavaNode> findAllJavaNodes() throws CentralConsoleServiceException;

    JavaNode findJavaNodeByID(int id) throws CentralConsoleServiceException;

    boolean saveOrUpdateJavaService(JavaService javaService) throws CentralConsoleServiceException;

    /**
     * Customers are found by the numeric id of a Java service rather than by the JavaService
     * object.
     */
    List<Customer> findAllCustomersByJavaServiceID(int id) throws CentralConsoleServiceException;

    /**
     * The BackupDbs listed here are the same type that IBackupService.restore accepts.
     */
    List<BackupDbs> findAllDbs() throws CentralConsoleServiceException;

    List<CentralDb> findAllCentralDBs() throws CentralConsoleServiceException;

    CentralDb findCentralDbByID(int id) throws CentralConsoleServiceException;


}
