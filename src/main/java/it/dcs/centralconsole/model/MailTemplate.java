/*
 * JPA entity for MAIL_TEMPLATES, one row per MailType stored by name. Subject and text are exposed
 * through getters only.
 */
package it.dcs.centralconsole.model;

import it.dcs.centralconsole.model.enums.MailType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Subject and text of one kind of mail; the senders replace the %...% placeholders in the text.
 */
@Entity
@Table(name = "MAIL_TEMPLATES")
public class MailTemplate implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	/**
	 * Stored by constant name, so rows must spell the MailType names exactly, and renaming a
	 * constant leaves its rows unmatched.
	 */
	@Enumerated(EnumType.STRING)
	private MailType mailType;
	private String subject;
	/**
	 * A TEXT column so the mail body is not capped at the default VARCHAR(255).
	 */
	@Column(columnDefinition = "TEXT")
	private String text;

	public String getSubject() {
		return subject;
	}
	public String getText() {
		return text;
	}
}
