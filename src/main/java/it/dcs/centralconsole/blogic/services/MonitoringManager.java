/*
 * Checks whether a Java service is running by matching its name against the commands of the
 * processes reported by the injected process monitor, and stores each check as a new
 * MonitorAnalysis row. It also offers JPA lookups for services, Java nodes, customers, backup
 * databases and central databases. Every method works through the same entity manager inside the
 * class-level transaction. monitor writes analysis rows, which findMonitorAnalysisByJSID (latest
 * row) and findAllJavaServicesWithMonitoringAnalysis (rows in a time window) read back. main
 * starts a Spring context from an XML file on the classpath and runs one check from the command
 * line.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICentralConsoleService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.blogic.interfaces.IProcessMonitor;
import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.model.BackupDbs;
import it.dcs.centralconsole.model.CentralDb;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaNode;
import it.dcs.centralconsole.model.JavaService;
import it.dcs.centralconsole.model.MonitorAnalysis;
import it.dcs.centralconsole.model.ProcessInfo;
import it.dcs.centralconsole.model.enums.ServiceType;
import it.dcs.centralconsole.model.enums.StatusOfService;
import it.dcs.commons.criterianew.Criteria;
import it.dcs.commons.model.PaginatedData;
import it.dcs.commons.utils.PaginatedDataBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class MonitoringManager implements IMonitoringManager {
	
	/**
	 * Gives the list of running processes. monitor asks it for a fresh snapshot on every call, so
	 * the result reflects the moment of the call.
	 */
	@Autowired
	private IProcessMonitor processMonitor;
	
	/**
	 * Bound to the named persistence unit. Every query, find, persist and merge below goes through
	 * it, so they share the transaction opened by the class-level annotation.
	 */
	@PersistenceContext(unitName="centralConsoleEntityManagerFactory")
    private EntityManager entityManager;
	
	private static final Logger logger = Logger.getLogger(MonitoringManager.class);
	
	
	/**
	 * Classpath XML that main loads. It must define beans named monitoringManager and
	 * centralConsoleService, or getBean fails.
	 */
	private static final String APPLICATION_CONTEXT = "jsf2-context.xml";
	
	@Override
	public MonitorAnalysis monitor(JavaService javaService) throws CentralConsoleServiceException {
		
		/**
		 * Method for monitor of service java
		 * check among the running processes if the service is running or not 
		 */
		ProcessInfo pToMonitor = null;
		
		List<ProcessInfo> processInfos = processMonitor.getProcessInfos();
		
		/**
		 * Find in the List of Processes in execution in one machine which is equals
		 */
		
		for(ProcessInfo p : processInfos){
			// The name must stand whole in the command, between non-word characters (as in
			// /srv/shop/ or tomcat-shop.sh), and the first hit wins. A name that is only part of
			// another word, as shop in webshop, does not count.
			if(Pattern.compile("(^|\\W)" + Pattern.quote(javaService.getServiceName()) + "(\\W|$)").matcher(p.getCommand()).find()){
				// Only whether some process matched decides the status, so the first match is
				// enough and the scan stops.
				pToMonitor = p;
				break;
			}
		}
		
		// A new entity is made on each call, so repeated checks add history rows instead of
		// updating one row.
		MonitorAnalysis analysis = new MonitorAnalysis();
		
		if(pToMonitor != null){
			//Service is running, monitoring is ok
			analysis.setJavaService(javaService);
			// This timestamp is the column findMonitorAnalysisByJSID sorts on to pick the most
			// recent analysis.
			analysis.setAnalysisTime(new Date());
			analysis.setStatusOfService(StatusOfService.ACTIVE);
			//Update monitor analysis status.
			entityManager.persist(analysis);
			
		}else{
			//Service is not running, monitoring is fail
			analysis.setJavaService(javaService);
			analysis.setAnalysisTime(new Date());
			// An empty process list leaves pToMonitor null, so the service is recorded as
			// NOT_ACTIVE.
			analysis.setStatusOfService(StatusOfService.NOT_ACTIVE);
			//Update monitor analysis status. Service not running
			entityManager.persist(analysis);
		}
		
		return analysis;
	}

	
	public static void main(String[] args) throws CentralConsoleServiceException {
		
		// Expects the service key in args[0]. Starting without arguments throws
		// ArrayIndexOutOfBoundsException after the context has loaded.
		ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
		// The bean comes from the context rather than from new, so its injected fields are set and
		// calls go through the Spring transactional proxy.
		IMonitoringManager monitoringManager =  (IMonitoringManager) ctx.getBean("monitoringManager");
		ICentralConsoleService centralConsoleService = (ICentralConsoleService) ctx.getBean("centralConsoleService");
		JavaService javaService = centralConsoleService.findJavaServiceByNameAndIP(args[0]);
		monitoringManager.monitor(javaService);
		
	}

	@Override
	public PaginatedData<Artifact> findServiceByCriteria(
			Criteria criteria, int pageSize, int pageNumber)
			throws CentralConsoleServiceException {
		// Null criteria are rejected before the try block, so they reach the caller as
		// IllegalStateException and are not wrapped.
		if (criteria == null)
	        throw new IllegalStateException("Criteria is null.");
		logger.debug(String.format("Service findByCriteria()"));
		try {
			// Counting and paging are left to PaginatedDataBuilder. Any exception it throws is
			// wrapped in CentralConsoleServiceException.
			PaginatedDataBuilder build = new PaginatedDataBuilder(entityManager, criteria, pageSize, pageNumber);
			return build.getPaginatedData(Artifact.class);
		} catch (Exception e) {
			throw new CentralConsoleServiceException(e);
		}
	}


	@Override
	public List<Artifact> findAllService() throws CentralConsoleServiceException {
		logger.debug(String.format("Service findAll()"));
		// Results are sorted alphabetically by service name.
		Query query = entityManager.createQuery("SELECT s FROM Service AS s ORDER BY s.serviceName ASC");
		try {
			return query.getResultList();
		} catch (Exception e) {
			throw new CentralConsoleServiceException(e);
		}
	}


	@Override
	public PaginatedData<JavaService> findJavaServiceByCriteria(Criteria criteria, int pageSize, int pageNumber)
			throws CentralConsoleServiceException {
		// Same rule as the artifact search: null criteria fail fast, and builder errors are
		// wrapped.
		if (criteria == null)
	        throw new IllegalStateException("Criteria is null.");
		logger.debug(String.format("JavaService findByCriteria()"));
		try {
			PaginatedDataBuilder build = new PaginatedDataBuilder(entityManager, criteria, pageSize, pageNumber);
			return build.getPaginatedData(JavaService.class);
		} catch (Exception e) {
			throw new CentralConsoleServiceException(e);
		}
	}
	
	@Override
	public JavaService findJavaServiceByID(int id) throws CentralConsoleServiceException {
		// An id of 0 is treated as an unset id, matching saveOrUpdateJavaService, where 0 means a
		// new entity. For any other id with no row, find returns null.
		if (id == 0) {
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}
		logger.info(String.format("MonitoringManager findJavaServiceByID(id:%d)", id));
		return entityManager.find(JavaService.class, id);
	}


	@Override
	public MonitorAnalysis findMonitorAnalysisByJSID(JavaService javaService) throws CentralConsoleServiceException {
		try {
			// This exception is not a NoResultException, so it leaves the method instead of being
			// turned into null.
			if (javaService == null) {
				throw new CentralConsoleServiceException("javaService is null");
			}
			Query query = entityManager
					.createQuery("SELECT ma FROM MonitorAnalysis AS ma WHERE ma.javaService = :javaService ORDER BY ma.analysisTime DESC");
			query.setParameter("javaService", javaService);
			query.setFirstResult(0);
			// Sorting newest first and keeping one row makes getSingleResult return the latest
			// analysis. With no rows it throws NoResultException, which is mapped to null.
			query.setMaxResults(1);
			return (MonitorAnalysis) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}


	@Override
	public List<JavaService> findAllJavaServicesWithMonitoringAnalysis(Artifact service, ServiceType serviceType, Date from, Date to) throws CentralConsoleServiceException {
		try {
			// Optional clauses start with "and" because they follow the fixed time-window
			// condition. Each clause added here needs the matching setParameter below. For
			// example, a service with no type gives "... <= :to and s = :service ORDER BY j.id
			// ASC".
			String filters = "";
			if (service != null) {
				filters += "and s = :service "; 
			}
			if (serviceType != null) {
				filters += "and j.serviceType = :serviceType ";
			}
			Query query = entityManager
					.createQuery("SELECT j FROM JavaService AS j LEFT JOIN FETCH j.monitorAnalysis ma LEFT JOIN FETCH j.service s WHERE ma.analysisTime >= :from  and ma.analysisTime <= :to " + filters +"ORDER BY j.id ASC");
			// Both bounds are inclusive, so an analysis stamped exactly at from or at to is
			// counted.
			query.setParameter("from", from);
			query.setParameter("to", to);
			if (service != null) {
				query.setParameter("service", service);
			}
			if (serviceType != null) {
				query.setParameter("serviceType", serviceType);
			}
			//Perchè uso un set? Perchè mi inviano tanti stati del servizio
			//quindi lo stesso servizio compare più volte in più righe.
			//Con un set ci sono solo quelli unici!
            Set<JavaService> withoutDuplicated = new LinkedHashSet<JavaService>();
            withoutDuplicated.addAll(query.getResultList());
            //Ora creo una lista a partire dal set
            List<JavaService> js = new ArrayList<JavaService>();
            js.addAll(withoutDuplicated);
			return js;
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public List<JavaService> findAllJavaServices() throws CentralConsoleServiceException {
		try {
			Query query = entityManager
					.createQuery("SELECT j FROM JavaService AS j ORDER BY j.id ASC");
			//Con un set ci sono solo quelli unici!
            Set<JavaService> withoutDuplicated = new LinkedHashSet<JavaService>();
            withoutDuplicated.addAll(query.getResultList());
            //Ora creo una lista a partire dal set
            List<JavaService> js = new ArrayList<JavaService>();
            js.addAll(withoutDuplicated);
			return js;
		} catch (NoResultException e) {
			return null;
		}
	}
	
	@Override
	public List<JavaService> findAllJavaServicesWithFilter(Artifact service, ServiceType serviceType) throws CentralConsoleServiceException {
		try {
			// No fixed condition comes first here, so the first clause used must open with WHERE.
			// With both filters the text becomes "WHERE s = :service and j.serviceType =
			// :serviceType ".
			String filters = "";
			if (service != null) {
				filters += "WHERE s = :service "; 
			}
			if (serviceType != null) {
				
				// filters still holds the original empty literal only when no service clause was
				// appended. In that case the type clause has to supply the WHERE keyword itself.
				if (filters != "") {
					filters += "and j.serviceType = :serviceType ";
				} else {
					filters += "WHERE j.serviceType = :serviceType ";
				}
			}
			Query query = entityManager
					.createQuery("SELECT j FROM JavaService AS j LEFT JOIN FETCH j.service s " + filters +"ORDER BY j.id ASC");
			if (service != null) {
				query.setParameter("service", service);
			}
			if (serviceType != null) {
				query.setParameter("serviceType", serviceType);
			}
			return query.getResultList();
		} catch (NoResultException e) {
			return null;
		}
	}
	
	
	
	@Override
	public List<JavaNode> findAllJavaNodes() throws CentralConsoleServiceException {
		logger.info(String.format("MonitoringManager findAllJavaNodes is called."));
		try{
			// No ORDER BY clause, so the order of the nodes is whatever the database returns.
			Query query = entityManager.createQuery("Select jN from JavaNode as jN");
			return query.getResultList();
		}catch (Exception e) {
			logger.error("Error in MonitoringManager findAllJavaNode: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	
	@Override
	public JavaNode findJavaNodeByID(int id) throws CentralConsoleServiceException {
		if (id == 0) {
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}
		logger.info(String.format("MonitoringManager findJavaNodeByID(id:%d)", id));
		return entityManager.find(JavaNode.class, id);
	}
	
	
	@Override
	public boolean saveOrUpdateJavaService(JavaService javaService) throws CentralConsoleServiceException {
		if (javaService == null) {
			throw new IllegalStateException("JavaService object is null");
		}
		logger.info("MonitoringManager --> saveOrUpdateJavaService CALLED");
		try {
			// A non-zero id means the entity already exists. merge copies its state onto a managed
			// instance, and the argument itself stays unmanaged.
			if (javaService.getId() != 0)
				entityManager.merge(javaService);
			if (javaService.getId() == 0) {
				entityManager.persist(javaService);
				// Flushing runs the insert at once, so the generated id is set and database errors
				// are raised inside the try block, where they are wrapped.
				entityManager.flush();
			}
		} catch (Exception e) {
			throw new CentralConsoleServiceException("Some problems in EntityManager persist a JavaService..." + e);
		}
		// Every path that does not throw returns true, so callers learn about failure only through
		// the exception.
		return true;
	}

	
	/**
	 * Find All Customers associate to JavaService id..
	 * @throws CentralConsoleServiceException if id is 0
	 */
	@Override
	public List<Customer> findAllCustomersByJavaServiceID(int id) throws CentralConsoleServiceException {
		try {
			if (id == 0) {
				throw new CentralConsoleServiceException("idJavaService cant be null");
			}
			// A new JavaService holding only the id carries the key for the comparison, so the
			// service does not have to be loaded first.
			JavaService javaService = new JavaService();
			javaService.setId(id);
			Query query = entityManager
					.createQuery("SELECT c FROM Customer AS c WHERE c.javaService = :javaService ORDER BY c.id ASC");
			query.setParameter("javaService", javaService);
			return query.getResultList();
		} catch (NoResultException e) { 
			return null;
		}
	}
	

	
	/**
	 * Find All backup Databases with their customer..
	 */
	@Override
	public List<BackupDbs> findAllDbs() throws CentralConsoleServiceException {
		try {
			Query query = entityManager
					.createQuery("SELECT d FROM BackupDbs AS d LEFT JOIN FETCH d.customer c ORDER BY d.id ASC");
			return query.getResultList();
		} catch (NoResultException e) { 
			return null;
		}
	}
	
	@Override
	public List<CentralDb> findAllCentralDBs() throws CentralConsoleServiceException {
		logger.info(String.format("MonitoringManager findAllCentralDBs is called."));
		try{
			// Returned unordered. Any exception is logged with its stack trace and then wrapped.
			Query query = entityManager.createQuery("Select cDB from CentralDb as cDB");
			return query.getResultList();
		}catch (Exception e) {
			logger.error("Error in MonitoringManager findAllCentralDBs: " + e.getMessage(), e);
			throw new CentralConsoleServiceException(e);
		}
	}
	
	@Override
	public CentralDb findCentralDbByID(int id) throws CentralConsoleServiceException {
		// Same id-0 check as the other find-by-id methods. An id with no row gives null.
		if (id == 0) {
			logger.error("Id is 0");
			throw new IllegalStateException("Id is 0");
		}
		logger.info(String.format("MonitoringManager findCentralDbByID(id:%d)", id));
		return entityManager.find(CentralDb.class, id);
	}


	

	

}
