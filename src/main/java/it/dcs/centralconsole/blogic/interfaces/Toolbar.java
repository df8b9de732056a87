/*
 * Contract for a record-editing toolbar. It has no-argument action handlers for new, edit, save,
 * cancel, delete, version, report, search, record navigation and selection. Most buttons are
 * paired with a disabled flag and an immediate flag, and delete also has a rendered flag. The
 * toolbar can switch all tabs on or off and hold an ITabs reference. No method declares an
 * exception.
 */
package it.dcs.centralconsole.blogic.interfaces;

public interface Toolbar {

    /**
     * Each action handler takes and returns nothing, so it can only read and change state held by
     * the implementation.
     */
    void newAL();

    void editAL();

    void saveAL();

    void cancelAL();

    void deleteAL();

    void versionAL();

    void reportAL();

    void searchAL();

    void firstAL();

    void previousAL();

    void nextAL();

    void lastAL();

    /**
     * selectedAL is the only action with neither a disabled flag nor an immediate flag.
     */
    void selectedAL();

    boolean isNewDisabled();

    void setNewDisabled(boolean disabled);

    boolean isEditDisabled();

    void setEditDisabled(boolean disabled);

    boolean isDeleteDisabled();

    void setDeleteDisabled(boolean disabled);

    boolean isSaveDisabled();

    void setSaveDisabled(boolean disabled);

    boolean isCancelDisabled();

    void setCancelDisabled(boolean disabled);

    boolean isReportDisabled();

    void setReportDisabled(boolean disabled);

    boolean isSearchDisabled();

    void setSearchDisabled(boolean disabled);

    boolean isVersionDisabled();

    void setVersionDisabled(boolean disabled);

    boolean isNewImmediate();

    void setNewImmediate(boolean immediate);

    boolean isEditImmediate();

    void setEditImmediate(boolean immediate);

    boolean isDeleteImmediate();

    void setDeleteImmediate(boolean immediate);

    boolean isSaveImmediate();

    void setSaveImmediate(boolean immediate);

    boolean isCancelImmediate();

    void setCancelImmediate(boolean immediate);

    boolean isReportImmediate();

    void setReportImmediate(boolean immediate);

    boolean isSearchImmediate();

    void setSearchImmediate(boolean immediate);

    boolean isVersionImmediate();

    void setVersionImmediate(boolean immediate);
    
    /**
     * Navigation buttons can be toggled one at a time with these setters, or all four together
     * through disableNavButtons.
     */
    boolean isFirstDisabled();

    void setFirstDisabled(boolean disabled);
    
    boolean isPreviousDisabled();

    void setPreviousDisabled(boolean disabled);
    
    boolean isNextDisabled();

    void setNextDisabled(boolean disabled);
    
    boolean isLastDisabled();

    void setLastDisabled(boolean disabled);
    
    boolean isFirstImmediate();

    void setFirstImmediate(boolean firstImmediate);

    boolean isPreviousImmediate();

    void setPreviousImmediate(boolean previousImmediate);

    boolean isNextImmediate();

    void setNextImmediate(boolean nextImmediate);

    boolean isLastImmediate();

    void setLastImmediate(boolean lastImmediate);

    /**
     * Delete is the only button with a rendered flag alongside its disabled and immediate flags.
     */
    boolean isDeleteRendered();

    void setDeleteRendered(boolean b);

    /**
     * Tabs are switched as a group here, while the ITabs reference itself is set and read through
     * setTabs and getTabs.
     */
    void disableAllTabs();

    void enableAllTabs();

    /**
     * Arguments follow the order first, previous, next, last, matching the single-button setters,
     * and a true value disables that button.
     */
    void disableNavButtons(boolean firstDisabled, boolean previousDisabled, boolean nextDisabled, boolean lastDisabled);

    void setTabs(ITabs tab);

    ITabs getTabs();

}
