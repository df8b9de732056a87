/*
 * JSF converter, registered as groupConverter, between a Group and its numeric id string.
 * getAsObject resolves IUserService from the Spring web context on each call and loads the group
 * with findGroupById; getAsString writes back the id that this lookup expects.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IUserService;
import it.dcs.centralconsole.model.Group;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("groupConverter")
public class GroupConverter implements Converter {

	private Logger logger = Logger.getLogger(GroupConverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
		logger.info("GroupConverter getAsObject CALLED");

		// Resolved before the blank check, so even an empty submission needs the web application
		// context.
		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		IUserService userService = ctx.getBean(IUserService.class);
		if (submittedValue != null && !submittedValue.isEmpty()) {
			try {
				// A service failure becomes a ConverterException carrying an error FacesMessage; a
				// NumberFormatException from a non-numeric value is not caught here.
				int id = Integer.parseInt(submittedValue);
				return userService.findGroupById(id);
			} catch (CentralConsoleServiceException e) {
				throw new ConverterException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error",
						"Not a valid exception rule"));
			}

		} else {
			return null;
		}
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		logger.info("GroupConverter getAsString CALLED");
		// Null or "" gives "", which getAsObject turns back into null.
		if (value == null || value.equals("")) {
			return "";
		} else {
			return String.valueOf(((Group) value).getId());
		}
	}
}
