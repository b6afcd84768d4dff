package ch.datatrans.payment;

import java.util.List;
import java.util.Map;

/**
 * The SwissBilling details of a payment, added to its request.
 *
 */
class SwissBillingDetails implements RequestCustomizer {

    private Address billingAddress;

    private Address shippingAddress;

    private String customerId;

    private String customerLanguage;

    private Date birthdate;

    private List<BasketItem> basketItems;

    private int taxAmount;

    /**
     * Shipping address, basket and tax start unset, so taxAmount is 0 until it is set.
     */
    SwissBillingDetails(Address billingAddress, String customerId, String customerLanguage, Date birthdate) {
        this.billingAddress = billingAddress;
        this.customerId = customerId;
        this.customerLanguage = customerLanguage;
        this.birthdate = birthdate;
    }

    void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    void setCustomerLanguage(String customerLanguage) {
        this.customerLanguage = customerLanguage;
    }

    void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    void setTaxAmount(int taxAmount) {
        this.taxAmount = taxAmount;
    }

    /**
     * Adds the basket items, which carry their own parameter names. The parameter names for the
     * addresses, customer, birthdate and tax are not in the library, so these are left out.
     */
    @Override
    public void applyTo(Map<String, String> params) {
        // A null basket adds nothing.
        if (basketItems != null) {
            // Each item gets its list position, starting at 0, so the parameter indices follow
            // list order.
            for (int i = 0; i < basketItems.size(); i++) {
                basketItems.get(i).addEntries(params, i);
            }
        }
    }
}
