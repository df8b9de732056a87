package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;

public interface ICustomerSynchService {

    /**
     * Takes and returns nothing, so checked failures surface only as
     * CentralConsoleServiceException.
     */
    void refreshCustomers() throws CentralConsoleServiceException;
    
}
