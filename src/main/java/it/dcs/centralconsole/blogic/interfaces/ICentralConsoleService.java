/*
 * Contract for looking up Java services and their customers, and for stopping, starting and
 * deploying a service. Every method reports failure through CentralConsoleServiceException.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.Customer;
import it.dcs.centralconsole.model.JavaService;

import java.util.List;

public interface ICentralConsoleService {

    /**
     * The service is resolved from a customer together with a boxed Integer id. The type allows a
     * null id, and what happens then is up to the implementation.
     */
    JavaService findJavaService(Customer customer, Integer serviceId) throws CentralConsoleServiceException;

    List<Customer> findAllCustomers(JavaService javaService) throws CentralConsoleServiceException;

    /**
     * Looks the name up on the java node whose IP is the ipAddress setting.
     */
    JavaService findJavaServiceByNameAndIP(String serviceName) throws CentralConsoleServiceException ;

    void stopService(JavaService javaService) throws CentralConsoleServiceException;

    void startService(JavaService javaService) throws CentralConsoleServiceException;
    
    /**
     * The copyOldConfiguration flag chooses whether the existing configuration is carried into the
     * new deployment.
     */
    void deploy(JavaService javaService, boolean copyOldConfiguration) throws CentralConsoleServiceException;
    
    /**
     * This no-argument overload stands beside the one above that is scoped to a single
     * JavaService.
     */
    List<Customer> findAllCustomers() throws CentralConsoleServiceException;

}
