package ch.datatrans.payment;

import java.util.List;

/**
 * A PaymentMethod for SwissBilling.
 * 
 */
public class PaymentMethodSwissBilling extends PaymentMethod {

    private static final long serialVersionUID = 20150707L;

    private SwissBillingDetails details;

    /**
     * Constructor for a PaymentMethod SwissBilling.
     * 
     * @param billingAddress The billing address.
     * @param customerId The customer id.
     * @param customerLanguage The customer language.
     * @param customerBirsthdate The customer birthdate.
     */
    public PaymentMethodSwissBilling(Address billingAddress, String customerId, String customerLanguage, Date customerBirsthdate) {
        super(PaymentMethodType.SWISSBILLING);
        details = new SwissBillingDetails(billingAddress, customerId, customerLanguage, customerBirsthdate);
    }

    /**
     * @param shippingAddress The shipping address.
     */
    public void setShippingAddress(Address shippingAddress) {
        details.setShippingAddress(shippingAddress);
    }

    /**
     * @param merchantCustomerId The customer id used by the merchant.
     */
    public void setCustomerId(String merchantCustomerId) {
        details.setCustomerId(merchantCustomerId);
    }

    protected SwissBillingDetails getDetails() {
        return details;
    }

    /**
     * @param clientLanguage The client language.
     */
    public void setCustomerLanguage(String clientLanguage) {
        details.setCustomerLanguage(clientLanguage);
    }

    /**
     * @param basketItems The basket items.
     */
    public void setBasketItems(List<BasketItem> basketItems) {
        details.setBasketItems(basketItems);
    }

    /**
     * @param totalTax The total taxes.
     */
    public void setTaxAmount(int totalTax) {
        details.setTaxAmount(totalTax);
    }

}
