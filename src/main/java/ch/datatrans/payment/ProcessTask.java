/*
 * Starts a payment process once the pinning check passes, by one of four routes: an alias request
 * completes with its card, a credit card or an alias card is registered, and otherwise a
 * payment-page form is built and submitted, with runtime failures handed to the error handling.
 */
package ch.datatrans.payment;

import java.util.Collection;
import java.util.Collections;

/**
 * Starts a payment process: registers the given card or alias, or requests the payment page.
 *
 */
final class ProcessTask implements Runnable {

    private final PaymentProcess process;

    ProcessTask(PaymentProcess process) {
        this.process = process;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // A failed pinning check ends the task at once, starting none of the routes.
        if (!process.checkCertificatePinning()) {
            return;
        }
        Payment payment = PaymentProcess.getPayment(process);
        PaymentMethod method = PaymentProcess.getPaymentMethod(process);
        // An alias request wins over any payment method set on the process.
        if (PaymentProcess.getAliasRequest(process) != null) {
            PaymentProcess.completeWithCardOf(process);
        } else if (method instanceof PaymentMethodCreditCard) {
            PaymentProcess.registerCardOf(process, payment, (PaymentMethodCreditCard) method);
        } else if (method instanceof AliasPaymentMethodCreditCard) {
            PaymentProcess.setPendingAlias(process, (AliasPaymentMethod) method);
            PaymentProcess.registerAliasOf(process, payment, (AliasPaymentMethodCreditCard) method);
        } else {
            try {
                // A chosen method becomes a one-element list; without one, the process's list is
                // used, which may be null.
                Collection<PaymentMethod> methods = method != null ? Collections.singletonList(method)
                        : PaymentProcess.getMethods(process);
                PaymentOptions options = PaymentProcess.getOptions(process);
                if (methods != null) {
                    // hand the SwissBilling details on to the request
                    for (PaymentMethod m : methods) {
                        if (m instanceof PaymentMethodSwissBilling) {
                            // With several SwissBilling methods, the last one's details win.
                            options.setDetails(((PaymentMethodSwissBilling) m).getDetails());
                        }
                    }
                }
                AliasResult result = PaymentProcess.getGateway(process).buildPaymentRequest(payment, options, methods,
                        PaymentProcess.getReferenceId(process));
                // Set only after the form is built, so a build failure leaves it unset.
                PaymentProcess.setAliasRequested(process, true);
                PaymentProcess.submitAliasRequestOf(process, result);
            } catch (RuntimeException e) {
                PaymentProcess.handleErrorFor(process, e);
            }
        }
    }
}
