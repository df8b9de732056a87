/*
 * JSF converter, registered as userConverter, between a User and its numeric id string;
 * getAsObject resolves IUserService from the Spring web context on each call and loads the user
 * with findUserByID.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IUserService;
import it.dcs.centralconsole.model.User;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("userConverter")
public class UserConverter implements Converter {

	private Logger logger = Logger.getLogger(UserConverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
		logger.info("UserConverter getAsObject CALLED");

		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		IUserService userService = ctx.getBean(IUserService.class);
		// Blank or null input short-circuits to null; otherwise "3" becomes id 3 for the lookup.
		if (submittedValue != null && !submittedValue.isEmpty()) {
			try {
				int id = Integer.parseInt(submittedValue);
				return userService.findUserByID(id);
			} catch (CentralConsoleServiceException e) {
				throw new ConverterException(
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error", "Not a valid user"));
			}

		} else {
			return null;
		}
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		logger.info("UserConverter getAsString CALLED");
		if (value == null || value.equals("")) {
			return "";
		} else {
			// Produces the same decimal id that getAsObject parses, so a selected user
			// round-trips.
			return String.valueOf(((User) value).getId());
		}
	}
}
