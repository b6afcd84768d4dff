package ch.datatrans.payment;

/**
 * Listens to the state changes of a PaymentProcess.
 *
 */
public interface PaymentListener {

    /**
     * Gets the process itself; read the current state from it.
     */
    void onStateChanged(PaymentProcess process);
}
