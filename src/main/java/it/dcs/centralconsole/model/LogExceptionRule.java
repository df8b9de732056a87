/*
 * JPA entity for LOG_EXCEPTION_RULES, pairing an exception name with one LogAnalysis and an ACTIVE
 * or NOT_ACTIVE status. Every field but the id has both a getter and a setter, and there is no
 * equals override, so instances compare by identity.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.Status;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * While ACTIVE, the exception it names is not recorded by the log analysis of that service.
 */
@Entity
@Table(name = "LOG_EXCEPTION_RULES")
public class LogExceptionRule implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * Many rules can hang off one analysis through idLogAnalysis.
	 */
	@ManyToOne
	@JoinColumn(name = "idLogAnalysis")
	private LogAnalysis logAnalysis;
	private String exceptionName;
	/**
	 * Stored as the constant's name, so reordering the Status constants is harmless, but renaming
	 * one leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private Status status;

	public int getId() {
		return id;
	}
	public LogAnalysis getLogAnalysis() {
		return logAnalysis;
	}
	public void setLogAnalysis(LogAnalysis logAnalysis) {
		this.logAnalysis = logAnalysis;
	}
	public String getExceptionName() {
		return exceptionName;
	}
	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}
	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
}
