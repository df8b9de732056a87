/*
 * Service states, stored by name in MonitorAnalysis, so renames affect saved rows.
 */
package it.dcs.centralconsole.model.enums;

public enum StatusOfService {

	ACTIVE, NOT_ACTIVE, STALLED

}
