package ch.datatrans.payment;

import java.util.Collection;
import java.util.Map;

/**
 * A request for an alias: either for the given card, or for a method chosen on the payment page.
 *
 */
public class AliasRequest {

    private String merchantId;

    private PaymentMethodCreditCard card;

    private boolean cvvRequired;

    private Collection<PaymentMethod> paymentMethods;

    private Map<String, String> signature;

    /**
     * @param merchantId  the merchant id.
     * @param card        the card to register.
     * @param cvvRequired if <code>true</code>, the card is registered with its CVV.
     */
    public AliasRequest(String merchantId, PaymentMethodCreditCard card, boolean cvvRequired) {
        // In card form, paymentMethods and signature stay null.
        this.merchantId = merchantId;
        this.card = card;
        this.cvvRequired = cvvRequired;
    }

    /**
     * @param merchantId     the merchant id.
     * @param paymentMethods the methods offered on the payment page, <code>null</code> for all.
     * @param signature      the extra parameters sent with the request.
     */
    public AliasRequest(String merchantId, Collection<PaymentMethod> paymentMethods, Map<String, String> signature) {
        // In payment-page form, card stays null and cvvRequired stays false.
        this.merchantId = merchantId;
        this.paymentMethods = paymentMethods;
        this.signature = signature;
    }

    /**
     * Returns null for a request built from payment methods, so a null card tells the two forms
     * apart.
     */
    PaymentMethodCreditCard getCard() {
        return card;
    }

    String getMerchantId() {
        return merchantId;
    }

    Map<String, String> getSignature() {
        return signature;
    }

    boolean isCvvRequired() {
        return cvvRequired;
    }

    Collection<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }
}
