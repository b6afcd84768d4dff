package ch.datatrans.payment;

/**
 * Runs once the alias is known: waits for the manual completion, or authorizes the payment.
 *
 */
final class AliasTask implements Runnable {

    private final PaymentProcess process;

    AliasTask(PaymentProcess process) {
        this.process = process;
    }

    @Override
    public void run() {
        // With manual completion the process stops here, and CompletionTask authorizes later.
        if (PaymentProcess.isCheckOnly(process)) {
            // Loading is cleared before listeners see the new state.
            PaymentProcess.setLoadingOf(process, false);
            PaymentProcess.setStateOf(process, PaymentProcessState.BEFORE_COMPLETION);
            PaymentProcess.fireListenersOf(process);
        } else {
            PaymentProcess.triggerAuthorize(process);
        }
    }
}
