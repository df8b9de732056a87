/*
 * Holds the enabled state and the immediate setting of each toolbar button, plus a separate shown
 * or hidden flag for delete, as plain mutable booleans read and written through getters and
 * setters. Every button starts disabled, and every immediate flag starts false except cancel's.
 * The action hooks do nothing here, so a subclass overrides only those it needs. An optional
 * ITabs, given through setTabs, receives the bulk enable and disable of tabs; without one those
 * calls have no effect.
 */
package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.interfaces.ITabs;
import it.dcs.centralconsole.blogic.interfaces.Toolbar;

/**
 * Not declared abstract, so it can be created directly as a toolbar whose hooks all do nothing.
 */
public class AbstractToolbar implements Toolbar {
    

	/**
	 * Every disabled flag defaults to true, so a new toolbar shows each button disabled until a
	 * caller enables it.
	 */
	private boolean newDisabled = true;
	private boolean editDisabled = true;
	private boolean deleteDisabled = true;
	private boolean saveDisabled = true;
	private boolean cancelDisabled = true;
	
	private boolean reportDisabled = true;
	private boolean searchDisabled = true;
	private boolean versionDisabled = true;

	private boolean firstDisabled = true;
	private boolean previousDisabled = true;
	private boolean nextDisabled = true;
	private boolean lastDisabled = true;	

	private boolean newImmediate = false;
	private boolean editImmediate = false;
	private boolean deleteImmediate = false;
	private boolean saveImmediate = false;
	/**
	 * Only cancel defaults to immediate; every other immediate flag starts false.
	 */
	private boolean cancelImmediate = true;

	private boolean reportImmediate = false;
	private boolean searchImmediate = false;
	private boolean versionImmediate = false;

	private boolean firstImmediate = false;
	private boolean previousImmediate = false;
	private boolean nextImmediate = false;
	private boolean lastImmediate = false;
		
	/**
	 * Independent of deleteDisabled: delete can be hidden, or shown but disabled, and one flag
	 * never changes the other.
	 */
	private boolean deleteRendered = false;
	
	/**
	 * Null until setTabs is called; the tab methods below check for null and then do nothing.
	 */
	private ITabs tabs = null;
	
	
	public AbstractToolbar() {
		
	}
	/**
	 * Joins seven disabled flags with single spaces, in field order from new to search; version
	 * and the four navigation flags are left out. With the defaults it returns "true true true
	 * true true true true".
	 */
	public String getTest() {
		return this.newDisabled + " " + this.editDisabled + " " + this.deleteDisabled + " " + this.saveDisabled + " " + this.cancelDisabled + " " + this.reportDisabled + " " + this.searchDisabled;
	}
	
	//le classi che derivano da questa possono specializzare questi metodi, in quel caso il servizio chiama 
	//quel metodo specializzato se c'è altrimenti chiama quello generico realizzato in questa classe, 
	//se non specializzato non fa nulla
	@Override public void newAL() {}
	@Override public void editAL() {}
	@Override public void saveAL() {}
	@Override public void cancelAL() {}
	@Override public void deleteAL() {}
	@Override public void versionAL() {}
	@Override public void reportAL() {}
	@Override public void searchAL() {}
	@Override public void firstAL() {}
	@Override public void previousAL() {}
	@Override public void nextAL() {}
	@Override public void lastAL() {}
	/**
	 * selectedAL has no matching disabled or immediate flag in this class.
	 */
	@Override public void selectedAL() {}
	
	
	/**
	 * One getter and setter pair per flag follows; each only stores or returns its value, with no
	 * checks across flags.
	 */
	public boolean isNewDisabled() {
		return newDisabled;
	}
	public void setNewDisabled(boolean newDisabled) {
		this.newDisabled = newDisabled;
	}
	public boolean isEditDisabled() {
		return editDisabled;
	}
	public void setEditDisabled(boolean editDisabled) {
		this.editDisabled = editDisabled;
	}
	public boolean isDeleteDisabled() {
		return deleteDisabled;
	}
	public void setDeleteDisabled(boolean deleteDisabled) {
		this.deleteDisabled = deleteDisabled;
	} 
	public boolean isSaveDisabled() {
		return saveDisabled;
	}
	public void setSaveDisabled(boolean saveDisabled) {
		this.saveDisabled = saveDisabled;
	}
	public boolean isCancelDisabled() {
		return cancelDisabled;
	}
	public void setCancelDisabled(boolean cancelDisabled) {
		this.cancelDisabled = cancelDisabled;
	}
	public boolean isReportDisabled() {
		return reportDisabled;
	}
	public void setReportDisabled(boolean reportDisabled) {
		this.reportDisabled = reportDisabled;
	}
	public boolean isSearchDisabled() {
		return searchDisabled;
	}
	public void setSearchDisabled(boolean searchDisabled) {
		this.searchDisabled = searchDisabled;
	}
	public boolean isVersionDisabled() {
		return versionDisabled;
	}
	public void setVersionDisabled(boolean versionDisabled) {
		this.versionDisabled = versionDisabled;
	}
	public boolean isNewImmediate() {
		return newImmediate;
	}
	public void setNewImmediate(boolean newImmediate) {
		this.newImmediate = newImmediate;
	}
	public boolean isEditImmediate() {
		return editImmediate;
	}
	public void setEditImmediate(boolean editImmediate) {
		this.editImmediate = editImmediate;
	}
	public boolean isDeleteImmediate() {
		return deleteImmediate;
	}
	public void setDeleteImmediate(boolean deleteImmediate) {
		this.deleteImmediate = deleteImmediate;
	}
	public boolean isSaveImmediate() {
		return saveImmediate;
	}
	public void setSaveImmediate(boolean saveImmediate) {
		this.saveImmediate = saveImmediate;
	}
	public boolean isCancelImmediate() {
		return cancelImmediate;
	}
	public void setCancelImmediate(boolean cancelImmediate) {
		this.cancelImmediate = cancelImmediate;
	}
	public boolean isReportImmediate() {
		return reportImmediate;
	}
	public void setReportImmediate(boolean reportImmediate) {
		this.reportImmediate = reportImmediate;
	}
	public boolean isSearchImmediate() {
		return searchImmediate;
	}
	public void setSearchImmediate(boolean searchImmediate) {
		this.searchImmediate = searchImmediate;
	}
	public boolean isVersionImmediate() {
		return versionImmediate;
	}
	public void setVersionImmediate(boolean versionImmediate) {
		this.versionImmediate = versionImmediate;
	}
	public boolean isFirstDisabled() {
		return firstDisabled;
	}
	public void setFirstDisabled(boolean firstDisabled) {
		this.firstDisabled = firstDisabled;
	}
	public boolean isPreviousDisabled() {
		return previousDisabled;
	}
	public void setPreviousDisabled(boolean previousDisabled) {
		this.previousDisabled = previousDisabled;
	}
	public boolean isNextDisabled() {
		return nextDisabled;
	}
	public void setNextDisabled(boolean nextDisabled) {
		this.nextDisabled = nextDisabled;
	}
	public boolean isLastDisabled() {
		return lastDisabled;
	}
	public void setLastDisabled(boolean lastDisabled) {
		this.lastDisabled = lastDisabled;
	}
	public boolean isFirstImmediate() {
		return firstImmediate;
	}
	public void setFirstImmediate(boolean firstImmediate) {
		this.firstImmediate = firstImmediate;
	}
	public boolean isPreviousImmediate() {
		return previousImmediate;
	}
	public void setPreviousImmediate(boolean previousImmediate) {
		this.previousImmediate = previousImmediate;
	}
	public boolean isNextImmediate() {
		return nextImmediate;
	}
	public void setNextImmediate(boolean nextImmediate) {
		this.nextImmediate = nextImmediate;
	}
	public boolean isLastImmediate() {
		return lastImmediate;
	}
	public void setLastImmediate(boolean lastImmediate) {
		this.lastImmediate = lastImmediate;
	}
	public boolean isDeleteRendered() {
		return deleteRendered;
	}
	public void setDeleteRendered(boolean deleteRendered) {
		this.deleteRendered = deleteRendered;
	}
	
	/**
	 * Forwards to the tabs holder; with no tabs set this is a no-op rather than an error.
	 */
	public void disableAllTabs() {
		if ( tabs != null )
			tabs.disableAllTabs();
	}
	
	public void enableAllTabs() {
		if ( tabs != null )
			tabs.enableAllTabs();
	}
	
	/**
	 * Sets the four navigation flags in one call through their setters, so subclass overrides of
	 * those setters still apply. Each argument is a disabled value: true, true, false, false
	 * disables first and previous and enables next and last.
	 */
	public void disableNavButtons(boolean firstDisabled, boolean previousDisabled, boolean nextDisabled, boolean lastDisabled) {
		this.setFirstDisabled(firstDisabled);
		this.setPreviousDisabled(previousDisabled);
		this.setNextDisabled(nextDisabled);
		this.setLastDisabled(lastDisabled);
	}
	/**
	 * Replaces any earlier tabs reference; passing null turns the two tab methods back into
	 * no-ops.
	 */
	@Override
	public void setTabs(ITabs tabs) {
		this.tabs = tabs;
	}
	
	@Override
	public ITabs getTabs() {
		return tabs;
	}
}
