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
	@Override
	public int hashCode() {
		return 31 + id;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return id == ((Artifact) obj).id;
	}
}
