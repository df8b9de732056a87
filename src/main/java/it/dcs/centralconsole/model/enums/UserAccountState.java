package it.dcs.centralconsole.model.enums;

/**
 * Account state of a user, stored by name: only ACTIVE users may sign in and get mail.
 */
public enum UserAccountState {

	ACTIVE, NOT_ACTIVE

}
