/*
 * JPA entity for the join table CUSTOMER_JAVA_SERVICES, one row per customer and service pair. It
 * owns both foreign keys and is the side Customer.customerJavaServices maps to.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Links a customer to a Java service that serves it.
 */
@Entity
@Table(name = "CUSTOMER_JAVA_SERVICES")
public class CustomerJavaService implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * Both links are owning sides, so these two fields decide the stored idCustomer and
	 * idJavaService values.
	 */
	@ManyToOne
	@JoinColumn(name = "idCustomer")
	private Customer customer;
	@ManyToOne
	@JoinColumn(name = "idJavaService")
	private JavaService javaService;

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}
}
