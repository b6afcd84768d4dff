package ch.datatrans.payment;

/**
 * A failure to reach the server; the step may be retried.
 *
 */
public class NetworkException extends PaymentException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, like its parent, so callers need not declare it.
     */
    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
