/*
 * Minimal contract for a tab whose only state is a disabled flag that can be set and read.
 */
package it.dcs.centralconsole.blogic.interfaces;

public interface ITab {
    
    void setDisabled(boolean disabled);
    
    boolean isDisabled();

}
