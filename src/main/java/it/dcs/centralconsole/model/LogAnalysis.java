/*
 * JPA entity for LOG_ANALYSIS that records, for one Java service, a status, the time of the last
 * analysis and a flag about it, together with the LogException rows that point back to it. The id
 * comes from a database identity column, and equality and hashing use only that id.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.Status;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="LOG_ANALYSIS")
public class LogAnalysis implements Serializable {
	private static final long serialVersionUID = 7729867945216499791L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)	
	private int id;

	@ManyToOne	
	@JoinColumn(name = "idJavaService")	
	private JavaService javaService;
	
	/**
	 * Stored as the Status constant name in the status column.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name="status")		
	private Status status;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)	
	@Column(name="lastDateTimeAnalyzed")
	private Date lastDateTimeAnalyzed;
	/**
	 * Primitive boolean, so it is false on a new instance and cannot hold null.
	 */
	@Column(name="isLastTimeAnalyzedException")
	private boolean isLastTimeAnalyzedException;
	
	/**
	 * Inverse side mapped by logAnalysis in LogException; the foreign key is set from that side.
	 */
	@OneToMany(mappedBy="logAnalysis")
	private List<LogException> logExceptions;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public JavaService getJavaService() {
		return javaService;
	}

	public void setJavaService(JavaService javaService) {
		this.javaService = javaService;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getLastDateTimeAnalyzed() {
		return lastDateTimeAnalyzed;
	}

	public void setLastDateTimeAnalyzed(Date lastDateTimeAnalyzed) {
		this.lastDateTimeAnalyzed = lastDateTimeAnalyzed;
	}

	/**
	 * Accessors drop the is prefix of the field, so bean tools see the property as
	 * lastTimeAnalyzedException.
	 */
	public boolean isLastTimeAnalyzedException() {
		return isLastTimeAnalyzedException;
	}

	public void setLastTimeAnalyzedException(boolean isLastTimeAnalyzedException) {
		this.isLastTimeAnalyzedException = isLastTimeAnalyzedException;
	}

	/**
	 * Same id-only scheme as equals: every instance not yet inserted has id 0 and hash 31.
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
		LogAnalysis other = (LogAnalysis) obj;
		if (id != other.id)
			return false;
		return true;
	}

	public List<LogException> getLogExceptions() {
		return logExceptions;
	}

	public void setLogExceptions(List<LogException> logExceptions) {
		this.logExceptions = logExceptions;
	}
}
