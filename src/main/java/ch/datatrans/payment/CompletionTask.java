/*
 * Runnable that moves a waiting process to IN_COMPLETION, tells its listeners, then authorizes it.
 */
package ch.datatrans.payment;

/**
 * Completes a payment that waited for the manual completion.
 *
 */
final class CompletionTask implements Runnable {

    private final PaymentProcess process;

    CompletionTask(PaymentProcess process) {
        this.process = process;
    }

    @Override
    public void run() {
        PaymentProcess.setStateOf(process, PaymentProcessState.IN_COMPLETION);
        // Listeners see IN_COMPLETION before the authorization call starts.
        PaymentProcess.fireListenersOf(process);
        PaymentProcess.triggerAuthorize(process);
    }
}
