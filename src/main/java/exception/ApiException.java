/*
 * getMessage returns the server's text unchanged, so a handler can show it as is and branch on
 * getReturnCode.
 */
package exception;

/**
 * A server reply whose retcode is not 0: the server's message and its return code.
 */
public class ApiException extends RuntimeException {
    private final int returnCode;

    public ApiException(String message, int returnCode) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
