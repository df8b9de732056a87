/*
 * JSF converter between ServiceType constants and their names, which finds a constant by scanning
 * ServiceType.values() for an exact, case-sensitive match.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.model.enums.ServiceType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.log4j.Logger;

public class ServiceTypesConverter implements Converter {

    private Logger logger = Logger.getLogger(ServiceTypesConverter.class);


    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
        logger.info("ServiceTypesConverter getAsObject CALLED");

        // Null, empty or unknown text, such as "prod" in lower case, matches no constant and
        // returns null.
        for (ServiceType st : ServiceType.values()) {
            if (st.toString().equals(submittedValue)) {
                return st;
            }
        }

        return null;
    }

    @Override
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
        logger.info("ServiceTypesConverter getAsString CALLED");
        if (value == null || value.equals("")) {
            return "";
        } else {
            // On a ServiceType this gives its name, for example PROD, which getAsObject maps back;
            // any other non-null object is rendered through its own toString.
            return value.toString();
        }
    }
}
