package it.dcs.centralconsole.blogic.interfaces;

/**
 * The tabs of a view, registered by name so that they can be enabled or disabled together.
 */
public interface ITabs {

    void enableAllTabs();

    void disableAllTabs();

    ITab getTab(String name);

}
