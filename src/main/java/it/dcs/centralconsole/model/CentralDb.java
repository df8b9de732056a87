/*
 * JPA entity for CENTRAL_DBS, holding the JDBC URL and credentials used to open a service's
 * central database. It exposes getters only, and equality follows the generated id.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The central database of a Java service, whose CUSTOMERS table lists the service's customers.
 */
@Entity
@Table(name = "CENTRAL_DBS")
public class CentralDb implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * A full JDBC URL. The synch test builds it from the server prefix of the console database URL
	 * plus another database name on the same server.
	 */
	private String dbURL;
	private String dbUsername;
	private String dbPassword;

	public int getId() {
		return id;
	}
	public String getDbURL() {
		return dbURL;
	}
	public String getDbUsername() {
		return dbUsername;
	}
	public String getDbPassword() {
		return dbPassword;
	}
	/**
	 * Uses the same id-only scheme as the other entities, 31 + id, so id 2 gives 33.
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
		if (getClass() != obj.getClass())
			return false;
		CentralDb other = (CentralDb) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
