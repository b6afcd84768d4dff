package ch.datatrans.payment;

/**
 * The states a PaymentProcess goes through.
 *
 */
public enum PaymentProcessState {
    /**
     * Manual completion goes from STARTED through BEFORE_COMPLETION to IN_COMPLETION.
     */
    NOT_STARTED, STARTED, BEFORE_COMPLETION, IN_COMPLETION, COMPLETED, CANCELED, ERROR
}
