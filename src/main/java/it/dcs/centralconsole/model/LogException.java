/*
 * JPA entity for LOG_EXCEPTIONS: one occurrence of an exception with its name, full stack trace
 * and time, tied through idLogAnalysis to the LogAnalysis that found it. The setters cover what
 * the producer fills in, and the getters expose the id, name and trace.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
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
 * An exception found in a service's log by a log analysis.
 */
@Entity
@Table(name = "LOG_EXCEPTIONS")
public class LogException implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * Many exceptions can belong to one analysis run; this side writes the idLogAnalysis column.
	 */
	@ManyToOne
	@JoinColumn(name = "idLogAnalysis")
	private LogAnalysis logAnalysis;
	private String exceptionName;
	/**
	 * A TEXT column, because JPA maps a plain String to VARCHAR(255) by default, which many stack
	 * traces would overflow.
	 */
	@Column(columnDefinition = "TEXT")
	private String exceptionStackTrace;
	/**
	 * TIMESTAMP keeps both the date and the time of day of the occurrence.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date exceptionTime;

	public int getId() {
		return id;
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
	public String getExceptionStackTrace() {
		return exceptionStackTrace;
	}
	public void setExceptionStackTrace(String exceptionStackTrace) {
		this.exceptionStackTrace = exceptionStackTrace;
	}
	public void setExceptionTime(Date exceptionTime) {
		this.exceptionTime = exceptionTime;
	}
}
