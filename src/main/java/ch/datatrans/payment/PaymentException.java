/*
 * Unchecked base for the library's payment failures, carrying a message and optionally a cause, so
 * callers need not declare it.
 */
package ch.datatrans.payment;

/**
 * A failure while processing a payment.
 *
 */
public class PaymentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PaymentException(String message) {
        super(message);
    }

    public PaymentException(String message, Throwable cause) {
        super(message, cause);
    }
}
