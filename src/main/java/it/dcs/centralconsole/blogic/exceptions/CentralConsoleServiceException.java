/*
 * Checked exception that the service contracts declare for failures. It is built either around an
 * underlying cause or from a message, with no constructor taking both.
 */
package it.dcs.centralconsole.blogic.exceptions;

public class CentralConsoleServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public CentralConsoleServiceException(Throwable cause) {
        super(cause);
    }

    public CentralConsoleServiceException(String message) {
        super(message);
    }

}
