/*
 * Checked exception built with no detail, a cause or a message. It extends Exception directly, so
 * a catch of CentralConsoleServiceException does not catch it.
 */
package it.dcs.centralconsole.blogic.exceptions;

public class UserAlreadyLoggedException extends Exception {

    private static final long serialVersionUID = 1L;

    public UserAlreadyLoggedException() {
        super();
    }

    public UserAlreadyLoggedException(Throwable cause) {
        super(cause);
    }

    public UserAlreadyLoggedException(String message) {
        super(message);
    }

}
