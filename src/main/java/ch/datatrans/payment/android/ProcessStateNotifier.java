package ch.datatrans.payment.android;

import ch.datatrans.payment.PaymentListener;
import ch.datatrans.payment.PaymentProcess;

/**
 * Passes the state changes of the process on to the state listeners of a PaymentProcessAndroid.
 */
class ProcessStateNotifier implements PaymentListener {
    private final PaymentProcessAndroid owner;

    ProcessStateNotifier(PaymentProcessAndroid owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(PaymentProcess process) {
        // Listeners are cast one by one, so a listener of another type throws ClassCastException.
        // Each listener receives the owner, not the core process.
        for (Object listener : PaymentProcessAndroid.getStateListeners(owner)) {
            ((IPaymentProcessStateListener) listener).paymentProcessStateChanged(owner);
        }
    }
}
