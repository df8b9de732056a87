/*
 * Handles form login and logout for the console through Spring Security. Whenever the bean is
 * created, which happens per request, the constructor turns any exception Spring Security left in
 * the session into a page message. login builds a username/password token, authenticates it with
 * the injected AuthenticationManager, stores the result in the SecurityContextHolder and redirects
 * to the main page; each failure type becomes an error message on the "entra" component instead.
 * logout asks the sign-on service to end the session of the user held by the session-scoped
 * UserData and, when the service agrees, clears that user and redirects to the Spring Security
 * logout URL.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.exceptions.SessionThresholdException;
import it.dcs.centralconsole.blogic.exceptions.UserAlreadyLoggedException;
import it.dcs.centralconsole.blogic.interfaces.ISignonService;

import java.io.IOException;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;
import org.springframework.web.jsf.FacesContextUtils;

/** 
 * Login backing bean for log in into the application.
 * Contains getters and setters of the form properties and action method login
 */
@Component("login")
@Scope("request")
public class Login {
	
	private static Logger logger = Logger.getLogger(Login.class);

    @Autowired
	private ISignonService signonService;    
	    
	/**
	 * Bound to the login form fields; because the bean is request scoped, each request gets a new
	 * instance and these values are not kept after it.
	 */
	private String username;
	private String password;
	
	@Autowired
	private AuthenticationManager authenticationManager;

	   /**
     * Constructor retrieve any message from session thrown by authenticationManager during login.
     */
    public Login(){
        // Reads the last authentication exception that Spring Security stored in the session under
        // this key; the session map returns null when the key is absent, and then no message is
        // added. The attribute is not removed here.
        Exception ex = (Exception) FacesContext.getCurrentInstance()
                    .getExternalContext().getSessionMap()
                    .get("SPRING_SECURITY_LAST_EXCEPTION");
        if(ex!=null){
            FacesContext.getCurrentInstance()
            .addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR,ex.getMessage(),ex.getMessage()));
        }
        
    }
	
    public AuthenticationManager getAuthenticationManager() {
		return authenticationManager;
	}

	public void setAuthenticationManager(AuthenticationManager authenticationManager) {
		this.authenticationManager = authenticationManager;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

    /**
     * Login method called from the JSF view as ActionListener.
     * It will perform necessary authentication using the spring-security authenticationManager.
     * 
     * @param e
     * @throws IOException
     */
	@SuppressWarnings({ "restriction" })
	public void login(ActionEvent e) throws IOException {
		try {
		    UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(this.username, this.password);
	        
	        // The username is saved in the session before authenticate runs, so it is already
	        // stored when authentication fails.
	        FacesContext context = FacesContext.getCurrentInstance();
	        ExternalContext ec = context.getExternalContext();
	        ((HttpServletRequest) ec.getRequest()).getSession().setAttribute("SPRING_SECURITY_LAST_USERNAME", authToken.getName());
	        
		    // authenticate either returns the authenticated token or throws; the catch blocks
		    // below choose the message from the exception type and its cause.
		    Authentication newAuth = authenticationManager.authenticate(authToken);
	
	        // Putting the result into the security context marks the current user as
	        // authenticated; this line is reached only when authenticate did not throw.
	        SecurityContextHolder.getContext().setAuthentication(newAuth);
        }catch (UsernameNotFoundException unfe){
	        // The check reads the wrapped cause: a SessionThresholdException cause gets its own
	        // message, and any other cause, or none, gets the wrong-credentials message.
	        // instanceof is already false for null, so the null test changes no outcome.
	        if( unfe.getCause() != null && unfe.getCause() instanceof SessionThresholdException){
	        	FacesMessage mess=new FacesMessage("Raggiunto il limite massimo di sessioni");
	        	mess.setSeverity(FacesMessage.SEVERITY_ERROR);
	        	// Messages are attached to the client id "entra", and every branch returns, so no
	        	// redirect follows a failure.
	        	FacesContext.getCurrentInstance().addMessage("entra", mess);
	        	return;
	        }else{
	        	FacesMessage mess=new FacesMessage("Utente e/o password errata");
	        	mess.setSeverity(FacesMessage.SEVERITY_ERROR);
	        	FacesContext.getCurrentInstance().addMessage("entra", mess);
	        	return;
	        }
        }catch (BadCredentialsException e1){
	        // SessionThresholdException is tested before UserAlreadyLoggedException, and any other
	        // cause falls through to the generic credentials message.
	        if( e1.getCause() != null && e1.getCause() instanceof SessionThresholdException){
	        	FacesMessage mess=new FacesMessage("Raggiunto il limite massimo di sessioni");
	        	mess.setSeverity(FacesMessage.SEVERITY_ERROR);
	        	FacesContext.getCurrentInstance().addMessage("entra", mess);
	        	return;
	        }else if( e1.getCause() != null && e1.getCause() instanceof UserAlreadyLoggedException){
	        	FacesMessage mess=new FacesMessage("L'utente risulta essere gia' collegato. Se si ha aperta un'altra sessione in un altro browser, effettuare il logout e riprovare. Altrimenti contattare l'amministratore.");
	        	mess.setSeverity(FacesMessage.SEVERITY_ERROR);
	        	FacesContext.getCurrentInstance().addMessage("entra", mess);
	        	return;
	        }else{
	        	FacesMessage mess=new FacesMessage("Utente e/o password errata");
	        	mess.setSeverity(FacesMessage.SEVERITY_ERROR);
	        	FacesContext.getCurrentInstance().addMessage("entra", mess);
	        	return;
	        }
        }catch (Exception e2) {
	        // Any other failure (a locked or disabled account, an unexpected error) is shown too,
	        // and the user stays on the login page.
	        logger.error(e2.getMessage(),e2);
	        FacesContext.getCurrentInstance().addMessage("entra", new FacesMessage(FacesMessage.SEVERITY_ERROR,e2.getMessage(),e2.getMessage()));
	        return;
	    }
         // Reached only after a successful authentication, since every catch block above returns.
         try {
        	 ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        	 // encodeResourceURL lets the container add the session id, at the end of the path,
        	 // when cookies are not available.
   			final String redirectUrl = ec.encodeResourceURL(ec.getRequestContextPath() + "/secure/main/main.jspx");

   			ec.redirect(redirectUrl);
   			// Flushing sends the redirect at once, and responseComplete tells JSF to skip
   			// rendering the login view for this request. A failure in this block is only logged;
   			// the authentication set above stays in place.
   			ec.responseFlushBuffer();	
   			FacesContext.getCurrentInstance().responseComplete();
		} catch (Exception e2) {
	        logger.error(e2.getMessage(),e2);
        }
    }
	
    /**
	 * @param actionEvent
	 * @throws CentralConsoleServiceException 
	 * @throws IOException 
	 */
	@SuppressWarnings({ "restriction" })
    public void logout(ActionEvent actionEvent) throws CentralConsoleServiceException, IOException {
		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(FacesContext.getCurrentInstance());
		
		// Looks up the session-scoped UserData through the Spring web application context, which
		// gives the instance belonging to the current session.
		UserData userData = (UserData) ctx.getBean("userData");
		
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        
        // The logged user must not be null here, because its first name is read before the service
        // call.
        logger.trace("logout CALLED with " + userData.getCurrentLoggedUser().getFirstName());
		// The service decides whether logout may proceed; when it returns false, the user stays
		// set and no redirect is sent.
		boolean logout = signonService.logout(userData.getCurrentLoggedUser());
		
		if(logout){
			// The context-relative logout path is encoded so that the container can add the
			// session id when cookies are off, and then the browser is sent there.
			String encodedURL = ec.encodeResourceURL(ec.getRequestContextPath() +"/j_spring_security_logout");
			
			userData.setCurrentLoggedUser(null);
			ec.redirect(encodedURL);
			
			ec.responseFlushBuffer();	
		}
    }
}
