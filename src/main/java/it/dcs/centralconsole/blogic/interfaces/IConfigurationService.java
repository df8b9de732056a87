/*
 * Looks up a named configuration setting and returns its value as text.
 */
package it.dcs.centralconsole.blogic.interfaces;

public interface IConfigurationService {

    String getString(String name);

}
