/*
 * JSF converter, registered as javaServiceConverter, that turns a submitted id into a JavaService
 * via IMonitoringManager.findJavaServiceByID and turns a JavaService back into its id text. The
 * manager is looked up in the Spring web context on every conversion, so no reference is kept
 * between calls.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.JavaService;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("javaServiceConverter")
public class JavaServiceConverter implements Converter {

	private Logger logger = Logger.getLogger(JavaServiceConverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
		logger.info("JavaServiceConverter getAsObject CALLED");

		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		IMonitoringManager monitoringManagerService = ctx.getBean(IMonitoringManager.class);
		if (submittedValue != null && !submittedValue.isEmpty()) {
			try {
				// For "7" this asks the manager for id 7; a lookup failure surfaces as a
				// ConverterException with an error message, while a non-numeric string throws a
				// NumberFormatException that is not mapped.
				int id = Integer.parseInt(submittedValue);
				return monitoringManagerService.findJavaServiceByID(id);
			} catch (CentralConsoleServiceException e) {
				throw new ConverterException(
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error", "Not a valid javaservice"));
			}

		} else {
			return null;
		}
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		logger.info("JavaServiceConverter getAsString CALLED");
		if (value == null || value.equals("")) {
			return "";
		} else {
			// Casts without a check, so value must be a JavaService; for example, a service with
			// id 7 renders as "7".
			return String.valueOf(((JavaService) value).getId());
		}
	}

}
