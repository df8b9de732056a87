/*
 * Copies the customer list held in each Java service's central database into the console's own
 * database. The standalone main builds the Spring context from jsf2-context.xml and calls
 * refreshCustomers. That method asks the monitoring manager for all Java services and opens a JDBC
 * connection for each one that has a central database. For every row of that database's CUSTOMERS
 * table, it persists a Customer plus a CustomerJavaService link. Services without a central
 * database are skipped.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ICustomerSynchService;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.CustomerJavaService;
import it.dcs.centralconsole.model.JavaService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
public class CustomerSynchService implements ICustomerSynchService{
	
	@Autowired
	private IMonitoringManager monitoringManager;
	
	@PersistenceContext(unitName="centralConsoleEntityManagerFactory")
	private EntityManager entityManager;
	
	private static final Logger logger = Logger.getLogger(CustomerSynchService.class);
	
	private static final String APPLICATION_CONTEXT = "jsf2-context.xml";
	
	public static void main(String[] args) throws CentralConsoleServiceException {
		
		ApplicationContext ctx = new ClassPathXmlApplicationContext(APPLICATION_CONTEXT);
		ICustomerSynchService customerSynchService = (ICustomerSynchService) ctx.getBean("customerSynchService");
		customerSynchService.refreshCustomers();
		
	}
	
	public void refreshCustomers() throws CentralConsoleServiceException {
		logger.debug("DbManagerService refreshCustomers() CALLED");
		
		// take java services
		List<JavaService>javaServices= monitoringManager.findAllJavaServices();
	    // refresh each one
		for(JavaService javaService:javaServices){
			// An SQLException from any one service ends the whole refresh, rethrown wrapped, so
			// services later in the list are not read.
			try {
			    
			    //Creating a connection to the central database  
				if(javaService.getCentralDb()!= null){
			    Properties connectionProps = new Properties();
			    connectionProps.put("user",javaService.getCentralDb().getDbUsername());
			    connectionProps.put("password",javaService.getCentralDb().getDbPassword());
			    // The connection uses the URL and credentials stored on the service's central
			    // database record. Closing it closes its statement and result set too.
			    try (Connection conn = DriverManager.getConnection(javaService.getCentralDb().getDbURL(),connectionProps)) {
			    
			    // popolo la tabella customers con gli adeguati parametri
			    
			    Statement statement = conn.createStatement();
				// The column order in this select drives the getString indexes below: 1 dbName, 2
				// status, 3 dbUrl, 4 dbUsername, 5 dbPassword, 6 name.
				ResultSet rs = statement.executeQuery("SELECT dbName, status, dbUrl, dbUsername, dbPassword, name FROM CUSTOMERS");
				while (rs.next()){
					// creo un customer per ogni riga
					Customer customer = new Customer();
					// Each customer is tied to the service whose database it came from, both
					// directly here and through the link persisted below.
					customer.setJavaService(javaService);
					customer.setName(rs.getString(6));
					customer.setDbUrl(rs.getString(3));
					customer.setStatus(rs.getString(2));
					customer.setDbUsername(rs.getString(4));
					customer.setDbPassword(rs.getString(5));
					customer.setDbName(rs.getString(1));
					// Each row becomes a newly persisted Customer, and no existing match is looked
					// up, so running the refresh twice stores each customer twice.
					entityManager.persist(customer);
					// the link through which the service's customers are found
					CustomerJavaService customerJavaService = new CustomerJavaService();
					customerJavaService.setCustomer(customer);
					customerJavaService.setJavaService(javaService);
					// The link is persisted after the customer it points to, so that customer is
					// already managed when the link is written.
					entityManager.persist(customerJavaService);
				}
			    }
				}
				
			} 
			catch (SQLException e) {
				throw new CentralConsoleServiceException(e);
			}
			
		}
		
	}
}
