/*
 * JPA entity for MAIL_MAIL holding one mail's sender, reply-to, recipients, subject and body,
 * along with its status and audit fields. Addresses and subject are plain strings with no parsing
 * or checks here. personalFromName is transient, so it lives only on the in-memory object and is
 * never stored. The status is one of SENT, TO_SEND, DRAFT and RECEIVED, saved by constant name.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name="MAIL_MAIL")
public class Mail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned by a database identity column; it stays 0 until the row is inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String fromField;
	private String replyTo;
	private String toField;
	private String ccField;
	private String subjectField;
	private String messageField;
	/**
	 * The transient keyword also leaves it out of Java serialization, so it is null both after
	 * deserialization and after loading from the database.
	 */
	private transient String personalFromName;
	@Enumerated(EnumType.STRING)
	private MailStatus mailStatus;
	
	/**
	 * DATE keeps only the calendar day, so any time of day set here is lost on save, unlike
	 * lastUpdateTime, which is mapped as TIMESTAMP.
	 */
	@Temporal(TemporalType.DATE)	
	@Column(name="recordCreationTime")	
	private Date recordCreationTime;

	/**
	 * Wrapper type, so the column may be null; it holds a plain id, not a mapped reference to a
	 * user entity.
	 */
	@Column(name="updateUserID")
	private Integer updateUserId;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "lastUpdateTime")
	private Date lastUpdateTime;
	
	public enum MailStatus {SENT,TO_SEND,DRAFT,RECEIVED};

	public MailStatus getMailStatus() {
		return mailStatus;
	}
	public void setMailStatus(MailStatus mailStatus) {
		this.mailStatus = mailStatus;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public Date getRecordCreationTime() {
		return recordCreationTime;
	}
	public void setRecordCreationTime(Date recordCreationTime) {
		this.recordCreationTime = recordCreationTime;
	}
	public Integer getUpdateUserId() {
		return updateUserId;
	}
	public void setUpdateUserId(Integer updateUserId) {
		this.updateUserId = updateUserId;
	}
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public String getFromField() {
		return fromField;
	}
	public void setFromField(String fromField) {
		this.fromField = fromField;
	}
	public String getToField() {
		return toField;
	}
	public void setToField(String toField) {
		this.toField = toField;
	}
	public String getCcField() {
		return ccField;
	}
	public void setCcField(String ccField) {
		this.ccField = ccField;
	}
	public String getSubjectField() {
		return subjectField;
	}
	public void setSubjectField(String subjectField) {
		this.subjectField = subjectField;
	}
	public String getMessageField() {
		return messageField;
	}
	public void setMessageField(String messageField) {
		this.messageField = messageField;
	}
	public String getPersonalFromName() {
		return personalFromName;
	}
	public void setPersonalFromName(String personalFromName) {
		this.personalFromName = personalFromName;
	}
	public String getReplyTo() {
		return replyTo;
	}
	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}
}
