/*
 * Adds an alias string to a PaymentMethod; the type goes to the superclass, and this class offers
 * no setter for the alias.
 */
package ch.datatrans.payment;

/**
 * A payment method registered under an alias.
 *
 */
public class AliasPaymentMethod extends PaymentMethod {

    private static final long serialVersionUID = 1L;

    private String alias;

    public AliasPaymentMethod(PaymentMethodType type, String alias) {
        super(type);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
