/*
 * Contract for user sign-on: registration, login and logout, activation by confirmation code,
 * account-state changes, password reset and change, user updates, and user or group lookup by id.
 * Every method declares CentralConsoleServiceException.
 */
package it.dcs.centralconsole.blogic.interfaces;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.model.Group;
import it.dcs.centralconsole.model.User;
import it.dcs.centralconsole.model.enums.UserAccountState;

public interface ISignonService {

    boolean registerNewUser(User user) throws CentralConsoleServiceException;

    /**
     * Returns the User that matches the credentials. Whether a failed login yields null or an
     * exception is up to the implementation.
     */
    User login(String username, String password) throws CentralConsoleServiceException;

    boolean logout(User user) throws CentralConsoleServiceException;
    
    /**
     * The parameter order is the reverse of resetPassword: here the confirmation code comes first
     * and the username second.
     */
    boolean activateUserAccount(String confirmationCode, String userName) throws CentralConsoleServiceException;

    boolean changeUserAccountState(String username, UserAccountState userAccountState) throws CentralConsoleServiceException;
    
    boolean resetPassword(String username, String confirmationCode) throws CentralConsoleServiceException;
    
    boolean changePassword(String username, String oldPassword, String newPassword) throws CentralConsoleServiceException;

    boolean updateUser(User user) throws CentralConsoleServiceException;

    /**
     * Takes a boxed Integer, whereas IUserService.findUserByID takes a primitive int.
     */
    User findUserById(Integer id) throws CentralConsoleServiceException;

    Group findGroupById(Integer groupID) throws CentralConsoleServiceException;

 
}
