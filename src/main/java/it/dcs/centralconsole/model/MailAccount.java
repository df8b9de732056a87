/*
 * JPA entity for MAIL_ACCOUNTS holding the From, Reply-To and Return-Path addresses plus the SMTP
 * host and its login. It exposes getters only.
 */
package it.dcs.centralconsole.model;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The sender of the console's mails and the SMTP server it sends through.
 */
@Entity
@Table(name = "MAIL_ACCOUNTS")
public class MailAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	private String emailAddress;
	private String replyTo;
	/**
	 * The Return-Path receives bounces, while replyTo is where a reader's replies go, so the two
	 * can differ.
	 */
	private String returnPath;
	private String smtpServer;
	private String username;
	private String password;

	public String getEmailAddress() {
		return emailAddress;
	}
	public String getReplyTo() {
		return replyTo;
	}
	public String getReturnPath() {
		return returnPath;
	}
	public String getSmtpServer() {
		return smtpServer;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
}
