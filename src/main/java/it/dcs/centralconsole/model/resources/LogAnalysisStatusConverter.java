/*
 * JSF converter, registered as statusConverter, that maps a Status constant to its toString text
 * and back by scanning Status.values() for an exact match; it looks up no service.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.model.enums.Status;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;

@FacesConverter("statusConverter")
public class LogAnalysisStatusConverter implements Converter {

    private Logger logger = Logger.getLogger(LogAnalysisStatusConverter.class);


    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
        logger.info("LogAnalysisStatusConverter getAsObject CALLED");

        // Linear scan with case-sensitive equals; null, empty or unknown text matches nothing and
        // yields null.
        for (Status status : Status.values()) {
            if (status.toString().equals(submittedValue)) {
                return status;
            }
        }

        return null;
    }

    @Override
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
        logger.info("LogAnalysisStatusConverter getAsString CALLED");
        if (value == null || value.equals("")) {
            return "";
        } else {
            // Uses toString, the same text getAsObject compares against, so the pair round-trips.
            return ((Status) value).toString();
        }
    }
}
