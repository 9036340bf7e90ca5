/*
 * Concrete ErrorCodeException subtype that passes the code, the message and an optional cause on
 * to its parent.
 */
package app.printer.error;

public class SimpleErrorCodeException extends ErrorCodeException {
    public SimpleErrorCodeException(int code, String message) {
        super(code, message);
    }

    public SimpleErrorCodeException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
