/*
 * JPA entity for CUSTOMERS: a customer's name, its status and the connection settings of its own
 * database. It links to Java services in two ways: directly through the idJavaService column, and
 * as a list of CustomerJavaService rows. It has no equals override, so two loaded copies of one
 * row are equal only if they are the same object.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A customer of a Java service, with the database that holds its data.
 */
@Entity
@Table(name = "CUSTOMERS")
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String name;
	private String status;
	/**
	 * The synch test checks that these settings, dbUsername for example, arrive here copied from
	 * the central database's CUSTOMERS table.
	 */
	private String dbUrl;
	private String dbName;
	private String dbUsername;
	private String dbPassword;
	/**
	 * Owning many-to-one side, so setJavaService is what writes the idJavaService column.
	 */
	@ManyToOne
	@JoinColumn(name = "idJavaService")
	private JavaService javaService;
	/**
	 * Inverse side of CustomerJavaService.customer. JPA fills the list from that field, and adding
	 * to the list here writes nothing to the join table.
	 */
	@OneToMany(mappedBy = "customer")
	private List<CustomerJavaService> customerJavaServices;

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getDbUrl() {
		return dbUrl;
	}
	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}
	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDbUsername() {
		return dbUsername;
	}
	public void setDbUsername(String dbUsername) {
		this.dbUsername = dbUsername;
	}
	public String getDbPassword() {
		return dbPassword;
	}
	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}
	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}
}
