/*
 * Loads centralconsole.properties once, after the bean is built, and answers key lookups from that
 * one loaded configuration; every getter and setString act on the same object, so none of them may
 * be called before initialize has run.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.interfaces.IConfigurationService;

import javax.annotation.PostConstruct;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository("centralConsoleConfigurationService")
@Scope(value = "singleton")
public class ConfigurationService implements IConfigurationService {

	private final static String CONFIGURATION_FILENAME = "centralconsole.properties";
	private static Log log = LogFactory.getLog(ConfigurationService.class);
	private Configuration config;

	public ConfigurationService() {

	}

	@PostConstruct
	public void initialize() throws ConfigurationException {
		try {
			log.info("Post construct of configuration called");
			// A relative name passed to Class.getResource resolves against this class's package,
			// so the properties file must sit beside this class on the classpath.
			config = new PropertiesConfiguration(ConfigurationService.class.getResource(CONFIGURATION_FILENAME));
		} catch (ConfigurationException e) {
			log.error(e.getStackTrace());
			throw e;
		}
	}

	public String getString(String name) {
		return config.getString(name);
	}

	public String getString(String name, String defaultValue) {
		return config.getString(name, defaultValue);
	}

	/**
	 * Unlike getString, which returns null for a missing key, this form throws when the key is
	 * absent, since an int has no null to return.
	 */
	public int getInt(String name) {
		return config.getInt(name);
	}

	public int getInt(String name, int defaultValue) {
		return config.getInt(name, defaultValue);
	}
	
	public void setString(String name, String value) {
		config.setProperty(name, value);
	}
}
