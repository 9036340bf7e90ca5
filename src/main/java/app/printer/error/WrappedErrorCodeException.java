/*
 * ErrorCodeException subtype whose only constructor needs a cause.
 */
package app.printer.error;

public class WrappedErrorCodeException extends ErrorCodeException {
    public WrappedErrorCodeException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
