/*
 * Service categories; ServiceTypesConverter converts each to and from its exact name.
 */
package it.dcs.centralconsole.model.enums;

public enum ServiceType {

    PREPROD, PRERELEASE, PROD, TEST

}
