/*
 * JPA entity for LOG_ANALYZER_TASKS that records a task against one Java node, with a RUNNING or
 * COMPLETED status stored by constant name. The id comes from a database identity column.
 */
package it.dcs.centralconsole.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "LOG_ANALYZER_TASKS")
public class LogAnalyzerTask {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	@ManyToOne
	@JoinColumn(name = "javaNodeID")
	private JavaNode javaNode;
	/**
	 * Can be null; a new task has no status until one is set.
	 */
	@Enumerated(EnumType.STRING)
	private LogAnalyzerTaskStatus status;
	
	/**
	 * Stored by constant name, so renaming a constant breaks rows already saved.
	 */
	public enum LogAnalyzerTaskStatus {
		RUNNING, COMPLETED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public JavaNode getJavaNode() {
		return javaNode;
	}

	public void setJavaNode(JavaNode javaNode) {
		this.javaNode = javaNode;
	}

	public LogAnalyzerTaskStatus getStatus() {
		return status;
	}

	public void setStatus(LogAnalyzerTaskStatus status) {
		this.status = status;
	}
}
