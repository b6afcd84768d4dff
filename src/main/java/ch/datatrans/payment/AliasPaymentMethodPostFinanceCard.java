/*
 * Fixes the type to PFCARD and keeps a card holder name beside the alias; this class declares no
 * getter for that name.
 */
package ch.datatrans.payment;

/**
 * A PostFinance card registered under an alias.
 *
 */
public class AliasPaymentMethodPostFinanceCard extends AliasPaymentMethod {

    private static final long serialVersionUID = 1L;

    private String cardHolderName;

    public AliasPaymentMethodPostFinanceCard(String alias, String cardHolderName) {
        super(PaymentMethodType.PFCARD, alias);
        this.cardHolderName = cardHolderName;
    }
}
