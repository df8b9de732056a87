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
		return id == ((CentralDb) obj).id;
	}
}
