package it.dcs.centralconsole.model.enums;

/**
 * SERVICE_RESTART is the only mail kind defined.
 */
public enum MailType {
    SERVICE_RESTART;
}
