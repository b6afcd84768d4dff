package ch.melrivel.payment.sdk;

/**
 * Receives the result of a Melrivel payment.
 */
public interface ResultHandler {

    /**
     * Called with one of the MelrivelPayResult constants, error outcomes included.
     */
    void onResult(MelrivelPayResult result);
}
