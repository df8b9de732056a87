/*
 * JSF converter, registered as logExceptionRuleConverter, that turns a submitted id string into a
 * LogExceptionRule via ILogAnalyzerService.findExceptionRuleByID and turns a rule back into its
 * id. The service bean is taken from the Spring web application context on every getAsObject call
 * instead of being stored in a field.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.model.LogExceptionRule;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("logExceptionRuleConverter")
public class LogExceptionRuleConverter implements Converter {

    private Logger logger = Logger.getLogger(LogExceptionRuleConverter.class);

    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
        logger.info("LogExceptionRuleConverter getAsObject CALLED");

        ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
        ILogAnalyzerService logAnalyzerService = ctx.getBean(ILogAnalyzerService.class);
        // Null or "" returns null without a lookup; "15" is parsed to 15 and requested from the
        // service.
        if (submittedValue != null && !submittedValue.isEmpty()) {
            try {
                int id = Integer.parseInt(submittedValue);
                return logAnalyzerService.findExceptionRuleByID(id);
            } catch (CentralConsoleServiceException e) {
                throw new ConverterException(
                        new FacesMessage(FacesMessage.SEVERITY_ERROR, "Conversion Error", "Not a valid exception rule"));
            }

        } else {
            return null;
        }
    }

    @Override
    public String getAsString(FacesContext facesContext, UIComponent component, Object value) {
        logger.info("LogExceptionRuleConverter getAsString CALLED");
        if (value == null || value.equals("")) {
            return "";
        } else {
            // The cast requires a LogExceptionRule; the id is written as plain decimal text for
            // getAsObject to parse.
            return String.valueOf(((LogExceptionRule) value).getId());
        }
    }
}
