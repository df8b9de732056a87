/*
 * JPA entity for LOG_REPORT_RULES linking one LogAnalysis to one User. Because both links are
 * many-to-one, a single analysis can have several such rows, one for each recipient.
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
 * The user who gets the mail when a log analysis finds exceptions.
 */
@Entity
@Table(name = "LOG_REPORT_RULES")
public class LogReportRule implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	@ManyToOne
	@JoinColumn(name = "idLogAnalysis")
	private LogAnalysis logAnalysis;
	/**
	 * Joined through idUser. Whether this user actually gets the mail also depends on the user's
	 * account state.
	 */
	@ManyToOne
	@JoinColumn(name = "idUser")
	private User user;

	public int getId() {
		return id;
	}
	public LogAnalysis getLogAnalysis() {
		return logAnalysis;
	}
	public void setLogAnalysis(LogAnalysis logAnalysis) {
		this.logAnalysis = logAnalysis;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
}
