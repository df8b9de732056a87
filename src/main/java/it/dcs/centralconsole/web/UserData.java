/*
 * Keeps the logged-in User for the HTTP session, taken from the Spring Security context when the
 * bean is first created; Login reads it on logout and sets it to null after a successful logout.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.model.User;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;

/** 
 * Session scoped bean holding the currently logged user.
 */
@Component(value="userData")
@Scope("session")
public class UserData implements Serializable {


	/**
	 * The serialVersionUID field
	 */
	private static final long serialVersionUID = 1L;
	private User currentLoggedUser;
	
	private String registryMain;
	
    public UserData(){
        // Requires an authentication in the security context when the bean is created; the user is
        // stored only when the principal is a User instance, and otherwise it stays null.
        Object p = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        if(p instanceof User){
            this.currentLoggedUser = (User) p;
        }
    }
	
    public User getCurrentLoggedUser() {
	    return currentLoggedUser;
    }

	public void setCurrentLoggedUser(User currentLoggedUser) {
	    this.currentLoggedUser = currentLoggedUser;
    }

	public String getRegistryMain() {
	    return registryMain;
    }

	public void setRegistryMain(String registryMain) {
	    this.registryMain = registryMain;
    }

}
