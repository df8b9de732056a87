package it.dcs.centralconsole.blogic.interfaces;

public interface IConfigurationService {

    String getString(String name);

    String getString(String name, String defaultValue);

    int getInt(String name);

    int getInt(String name, int defaultValue);

    void setString(String name, String value);

}
