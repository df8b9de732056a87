/*
 * Relays toolbar action events to the AbstractToolbar held by the component that fired the event,
 * so one session bean can serve the toolbars of different pages.
 */
package it.dcs.centralconsole.web;

import it.dcs.centralconsole.blogic.services.AbstractToolbar;

import java.io.Serializable;

import javax.faces.event.ActionEvent;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Dispatches toolbar actions to the implementation set in the component's "toolbarImpl" attribute.
 */
@Component("webToolbar")
@Scope("session")
public class Toolbar implements Serializable {

	private static final long serialVersionUID = -819532538149952112L;

	private AbstractToolbar getImpl(ActionEvent ev) {
		// Reads the "toolbarImpl" attribute; when it is missing, the result is null and newAL or
		// editAL throws NullPointerException.
		return (AbstractToolbar) ev.getComponent().getAttributes().get("toolbarImpl");
	}

	public void newAL(ActionEvent ev) {
		this.getImpl(ev).newAL();
	}
	
	public void editAL(ActionEvent ev) {
		this.getImpl(ev).editAL();
	}
}
