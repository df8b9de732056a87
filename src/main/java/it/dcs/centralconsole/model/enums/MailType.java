package it.dcs.centralconsole.model.enums;

/**
 * SERVICE_RESTART is sent by the process monitor, LOG_ANALYZER_EVENT by the log analysis.
 */
public enum MailType {
    SERVICE_RESTART, LOG_ANALYZER_EVENT;
}
