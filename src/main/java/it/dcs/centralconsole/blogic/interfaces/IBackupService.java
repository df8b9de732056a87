/*
 * Contract for backing up customers, either all at once or a given list, restoring a chosen list
 * of backups, and running a script against customers.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.BackupDbs;
import it.dcs.centralconsole.model.Customer;

import java.util.List;

public interface IBackupService {

    void backupAll() throws CentralConsoleServiceException;
    
    void backup(List<Customer> customers) throws CentralConsoleServiceException;

    /**
     * Unlike every other operation here, getProgress declares no checked exception, and its scale
     * is left to the implementation.
     */
    int getProgress();
    
    void restore(List<BackupDbs> selectedBackupList) throws CentralConsoleServiceException;
    
    void execute(List<Customer> customers, String script) throws CentralConsoleServiceException;
}
