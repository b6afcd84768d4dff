package ch.datatrans.payment;

/**
 * A technical failure: a malformed request or answer, or an unexpected error.
 *
 */
public class TechnicalException extends PaymentException {

    private static final long serialVersionUID = 1L;

    public TechnicalException(String message) {
        super(message);
    }

    /**
     * Wraps lower-level failures such as an unknown charset or a JCA error.
     */
    public TechnicalException(String message, Throwable cause) {
        super(message, cause);
    }
}
