/*
 * Contract for running a process monitor, reading its ProcessInfo list, and sending mail through a
 * given account. None of the methods declares a checked exception.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.model.Mail;
import it.dcs.centralconsole.model.MailAccount;
import it.dcs.centralconsole.model.ProcessInfo;

import java.util.List;

public interface IProcessMonitor {

    void monitor();

    List<ProcessInfo> getProcessInfos();

    /**
     * Success or failure of sending is reported only by the returned boolean.
     */
    boolean sendEmail(Mail mail, MailAccount mailAccount);

   
}
