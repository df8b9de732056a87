package it.dcs.centralconsole.blogic.services;

import it.dcs.centralconsole.blogic.interfaces.ITab;

/**
 * One tab of a view: the page reads its disabled flag.
 */
public class Tab implements ITab {

	private boolean disabled = false;

	@Override
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	@Override
	public boolean isDisabled() {
		return disabled;
	}

}
