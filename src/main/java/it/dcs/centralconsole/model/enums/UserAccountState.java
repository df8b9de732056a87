package it.dcs.centralconsole.model.enums;

/**
 * Account state of a user, stored by name: only ACTIVE users get the log analysis mail and may
 * change their password.
 */
public enum UserAccountState {

	ACTIVE, NOT_ACTIVE

}
