package it.dcs.centralconsole.model.enums;

/**
 * Status of log analyses and exception rules, stored by name.
 */
public enum Status {

	ACTIVE, NOT_ACTIVE

}
