/*
 * Checked exception that can carry no detail, a wrapped cause or a message. It extends Exception
 * directly, so it stands apart from the service exception.
 */
package it.dcs.centralconsole.blogic.exceptions;

public class SessionThresholdException extends Exception {

  private static final long serialVersionUID = 1L;

  public SessionThresholdException() {
    super();
  }

  public SessionThresholdException(Throwable cause) {
    super(cause);
  }

  public SessionThresholdException(String message) {
    super(message);
  }

}
