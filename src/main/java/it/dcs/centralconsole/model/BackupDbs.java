/*
 * JPA entity for BACKUP_DBS. Each row records one backup file of a customer's database and when it
 * was taken, and points to that customer through the idCustomer column. There is no equals
 * override, so instances compare by object identity.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One dump of a customer's database; fileName is relative to the backupDir setting.
 */
@Entity
@Table(name = "BACKUP_DBS")
public class BackupDbs implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * Many backups can point to the same customer; this side owns the idCustomer foreign key.
	 */
	@ManyToOne
	@JoinColumn(name = "idCustomer")
	private Customer customer;
	private String fileName;
	/**
	 * TIMESTAMP keeps the time of day as well as the date of the dump.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date backupTime;

	public int getId() {
		return id;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public Date getBackupTime() {
		return backupTime;
	}
	public void setBackupTime(Date backupTime) {
		this.backupTime = backupTime;
	}
}
