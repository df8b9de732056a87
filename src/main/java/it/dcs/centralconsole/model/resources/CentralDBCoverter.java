/*
 * JSF converter, registered as centralDBCoverter, between a CentralDb and its numeric id string.
 * getAsObject fetches IMonitoringManager from the Spring web application context on each call and
 * loads the record with findCentralDbByID; getAsString writes back that id.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.IMonitoringManager;
import it.dcs.centralconsole.model.CentralDb;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("centralDBCoverter")
public class CentralDBCoverter implements Converter {

	private Logger logger = Logger.getLogger(CentralDBCoverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
		logger.info("CentralDBCoverter getAsObject CALLED");

		// Looked up before the blank check, so even an empty submission needs the web context.
		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		IMonitoringManager monitoringManagerService = ctx.getBean(IMonitoringManager.class);
		if (submittedValue != null && !submittedValue.isEmpty()) {
			try {
				// Only CentralConsoleServiceException becomes a ConverterException; a
				// NumberFormatException from text like "abc" propagates.
				int id = Integer.parseInt(submittedValue);
				return monitoringManagerService.findCentralDbByID(id);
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
		logger.info("CentralDBCoverter getAsString CALLED");
		// An empty string is treated like null and rendered as "", which getAsObject turns back
		// into null.
		if (value == null || value.equals("")) {
			return "";
		} else {
			return String.valueOf(((CentralDb) value).getId());
		}
	}

}
