/*
 * JSF converter, registered as logAnalysisesConverter, between a LogAnalysis and its numeric id
 * string. getAsObject fetches ILogAnalyzerService from the Spring web application context on each
 * call and loads the analysis with findLogAnalysisByID. getAsString emits String.valueOf(getId()),
 * so the two round-trip through the id.
 */
package it.dcs.centralconsole.model.resources;

import it.dcs.centralconsole.blogic.exceptions.CentralConsoleServiceException;
import it.dcs.centralconsole.blogic.interfaces.ILogAnalyzerService;
import it.dcs.centralconsole.model.LogAnalysis;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.jsf.FacesContextUtils;

@FacesConverter("logAnalysisesConverter")
public class LogAnalysisesConverter implements Converter {

    private Logger logger = Logger.getLogger(LogAnalysisesConverter.class);

    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent component, String submittedValue) {
        logger.info("LogAnalysisesConverter getAsObject CALLED");

        // The bean lookup runs even for blank input, so conversion needs the Spring web context to
        // be available.
        ApplicationContext ctx = FacesContextUtils.getWebApplicationContext(facesContext);
        ILogAnalyzerService logAnalyzerService = ctx.getBean(ILogAnalyzerService.class);
        if (submittedValue != null && !submittedValue.isEmpty()) {
            try {
                // Only CentralConsoleServiceException is wrapped into a ConverterException
                // carrying an error FacesMessage; a NumberFormatException from non-numeric text
                // propagates as is.
                int id = Integer.parseInt(submittedValue);
                return logAnalyzerService.findLogAnalysisByID(id);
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
        logger.info("LogAnalysisesConverter getAsString CALLED");
        // Null and "" both render as "", the value that getAsObject maps back to null.
        if (value == null || value.equals("")) {
            return "";
        } else {
            return String.valueOf(((LogAnalysis) value).getId());
        }
    }
}
