/*
 * Read-only lookups of users, groups and mail accounts, either by int id or as full lists. Each
 * method declares CentralConsoleServiceException.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.Group;
import it.dcs.centralconsole.model.MailAccount;
import it.dcs.centralconsole.model.User;

import java.util.List;

public interface IUserService {

    User findUserByID(int id)throws CentralConsoleServiceException;

    List<User> findAllUsers()throws CentralConsoleServiceException;

    /**
     * Takes a primitive int, whereas ISignonService.findGroupById takes a boxed Integer, so null
     * cannot be passed here.
     */
    Group findGroupById(int id)throws CentralConsoleServiceException;

    List<Group> findAllGroups()throws CentralConsoleServiceException;

    MailAccount findMailAccountByID(int id)throws CentralConsoleServiceException;


}
