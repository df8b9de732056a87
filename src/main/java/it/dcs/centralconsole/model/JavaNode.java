/*
 * JPA entity for JAVA_NODES, recording one host by its IP address. It is readable through getters
 * only and equal by generated id. The test helper places each service it creates on the node with
 * id 1.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A machine that hosts Java services, known by its IP address.
 */
@Entity
@Table(name = "JAVA_NODES")
public class JavaNode implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String serverIP;

	public int getId() {
		return id;
	}
	public String getServerIP() {
		return serverIP;
	}
	/**
	 * Hashes as 31 + id, so node 1 hashes to 32.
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
		JavaNode other = (JavaNode) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
