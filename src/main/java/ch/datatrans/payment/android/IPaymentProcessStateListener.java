package ch.datatrans.payment.android;

/**
 * Listens to the state changes of a PaymentProcessAndroid.
 */
public interface IPaymentProcessStateListener {

    /**
     * Gets the Android wrapper, not the core process.
     */
    void paymentProcessStateChanged(PaymentProcessAndroid process);
}
