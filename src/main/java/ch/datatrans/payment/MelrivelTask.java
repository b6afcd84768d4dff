package ch.datatrans.payment;

/**
 * Runs when Melrivel was chosen on the payment page. The request that would give the Melrivel
 * token is not in the library, so the task ends the payment with an error, telling the server
 * that it ends.
 *
 */
final class MelrivelTask implements Runnable {

    private final PaymentProcess process;

    MelrivelTask(PaymentProcess process) {
        this.process = process;
    }

    @Override
    public void run() {
        // The payment ends with UnsupportedOperationException as its error.
        process.finishWith(new UnsupportedOperationException());
    }
}
