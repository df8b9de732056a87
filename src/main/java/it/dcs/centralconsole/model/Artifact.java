/*
 * JPA entity for the SERVICES table, queried under the entity name Service. It exposes getters
 * only, so its rows are read here and not built. Equality and hashing rest on the generated id
 * alone.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A deployable service: the war in the repository and its property file. Named "Service" in
 * queries.
 */
@Entity(name = "Service")
@Table(name = "SERVICES")
public class Artifact implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns the id on insert (IDENTITY), so it stays 0 on an instance that has not
	 * been persisted yet.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String serviceName;
	private String artifactName;
	private String propertyFileName;

	public int getId() {
		return id;
	}
	public String getServiceName() {
		return serviceName;
	}
	public String getArtifactName() {
		return artifactName;
	}
	public String getPropertyFileName() {
		return propertyFileName;
	}
	/**
	 * Hashes only the id as 31 * 1 + id, so an artifact with id 7 hashes to 38, matching equals,
	 * which compares ids only.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares with getClass rather than instanceof, so an instance of a subclass never equals
		// a plain Artifact.
		if (getClass() != obj.getClass())
			return false;
		Artifact other = (Artifact) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
