package ch.datatrans.payment;

/**
 * A credit card registered under an alias.
 *
 */
public class AliasPaymentMethodCreditCard extends AliasPaymentMethod {

    private static final long serialVersionUID = 1L;

    private String maskedNumber;

    private int expiryYear;

    private int expiryMonth;

    private String cardHolder;

    private String cvv;

    /**
     * Used for a registered card: expiry year before month.
     */
    public AliasPaymentMethodCreditCard(PaymentMethodType type, String alias, String maskedNumber, int expiryYear, int expiryMonth,
            String cardHolder) {
        // When called with int expiry values, Java picks this constructor, so the year must come
        // first.
        super(type, alias);
        this.maskedNumber = maskedNumber;
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
        this.cardHolder = cardHolder;
    }

    /**
     * Used for a card returned by the payment page: expiry month before year.
     */
    public AliasPaymentMethodCreditCard(PaymentMethodType type, String alias, String cardHolder, Integer expiryMonth, Integer expiryYear,
            String cvv) {
        super(type, alias);
        this.cardHolder = cardHolder;
        // The Integer values are unboxed here, so a null month or year throws
        // NullPointerException.
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvv = cvv;
    }

    public int getExpiryDateYear() {
        return expiryYear;
    }

    public int getExpiryDateMonth() {
        return expiryMonth;
    }
}
