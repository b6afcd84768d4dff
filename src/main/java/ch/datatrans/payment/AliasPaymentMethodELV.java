package ch.datatrans.payment;

/**
 * An ELV bank account registered under an alias.
 *
 */
public class AliasPaymentMethodELV extends AliasPaymentMethod {

    private static final long serialVersionUID = 1L;

    public AliasPaymentMethodELV(String alias) {
        super(PaymentMethodType.ELV, alias);
    }

    /**
     * @return the account information: the alias, which stands for the account.
     */
    String getAccountInfo() {
        // No separate account fields are kept, so the alias is the account information.
        return getAlias();
    }
}
