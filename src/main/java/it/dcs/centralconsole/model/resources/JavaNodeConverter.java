/*
 * JSF converter, registered as javaNodeConverter, that maps a submitted numeric id to a JavaNode
 * through IMonitoringManager.findJavaNodeByID and maps a JavaNode back to its id. The manager bean
 * is fetched from the Spring web application context on every getAsObject call rather than held in
 * a field.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.JavaNode;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("javaNodeConverter")
public class JavaNodeConverter implements Converter {

	private Logger logger = Logger.getLogger(JavaNodeConverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
		logger.info("JavaNodeConverter getAsObject CALLED");

		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		IMonitoringManager monitoringManagerService = ctx.getBean(IMonitoringManager.class);
		// Null or "" skips the lookup and returns null; text like "12" is parsed to 12 and passed
		// to the manager.
		if (submittedValue != null && !submittedValue.isEmpty()) {
			try {
				// Only the service's CentralConsoleServiceException is mapped to a
				// ConverterException; a NumberFormatException from text like "x1" propagates.
				int id = Integer.parseInt(submittedValue);
				return monitoringManagerService.findJavaNodeByID(id);
			} catch (CentralConsoleServiceException e) {
				throw new ConverterException(
						new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error", "Not a valid java node"));
			}

		} else {
			return null;
		}
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		logger.info("JavaNodeConverter getAsString CALLED");
		if (value == null || value.equals("")) {
			return "";
		} else {
			return String.valueOf(((JavaNode) value).getId());
		}
	}

}
