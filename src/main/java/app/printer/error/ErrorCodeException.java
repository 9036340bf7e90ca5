/*
 * Checked exception that carries an integer error code, readable through getCode, along with the
 * message and an optional cause.
 */
package app.printer.error;

public class ErrorCodeException extends Exception {
    private final int code;

    public ErrorCodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
