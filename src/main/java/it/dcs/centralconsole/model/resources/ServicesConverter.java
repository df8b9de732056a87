/*
 * JSF converter between an Artifact and its id string; getAsObject looks the id up through the
 * Spring bean named servicesDict, a ServicesDictionary, and getAsString writes back the Artifact's
 * id.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.model.Artifact;
import it.dcs.centralconsole.web.ServicesDictionary;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

public class ServicesConverter implements Converter {

	private static final Logger logger = Logger.getLogger(ServicesConverter.class);

	@Override
	public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {

		logger.info("ServicesConverter getAsObject CALLED");
		// Blank input returns null before the Spring context is touched, unlike the other
		// converters here.
		if (submittedValue == null || submittedValue.isEmpty()) {
			return null;
		}

		ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
		ServicesDictionary servicesDictionary = (ServicesDictionary) ctx.getBean("servicesDict");

		// Exceptions are not mapped here: a non-numeric value lets the NumberFormatException from
		// parseInt propagate, and whatever findByID returns for an unknown id is passed on.
		return servicesDictionary.findByID(Integer.parseInt(submittedValue));
	}

	@Override
	public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
		logger.info("ServicesConverter getAsString CALLED");
		if ((value == null) || (String.valueOf(value).isEmpty())) {
			return "";
		} else {
			logger.info(String.valueOf(((Artifact) value).getId()));
			return String.valueOf(((Artifact) value).getId());
		}
	}
}
