package ch.datatrans.payment;

/**
 * Reports a network failure of the payment page, so the step can be retried.
 *
 */
final class ErrorTask implements Runnable {

    private final PaymentProcess process;

    ErrorTask(PaymentProcess process) {
        this.process = process;
    }

    @Override
    public void run() {
        // Loading is cleared before the failure is reported.
        PaymentProcess.setLoadingOf(process, false);
        PaymentProcess.failOf(process, true);
    }
}
