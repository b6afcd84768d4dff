package ch.datatrans.payment;

/**
 * The payment methods known to the library.
 *
 */
public enum PaymentMethodType {
    /**
     * CVV length per brand: AMEX takes 4 digits, the other cards 3, and 0 means no CVV.
     */
    VISA(3), MASTERCARD(3), DINERS(3), AMEX(4), JCB(3), MYONE(3),
    SWISSBILLING(0), PAYPAL(0), PFCARD(0), ELV(0), EASYPAY(0), MELRIVEL(0);

    private final int cvvLength;

    PaymentMethodType(int cvvLength) {
        this.cvvLength = cvvLength;
    }

    /**
     * @return the type for the given identifier, or <code>null</code> if none matches.
     */
    public static PaymentMethodType fromString(String identifier) {
        for (PaymentMethodType type : values()) {
            // The match against the constant name is exact and case-sensitive. A null identifier
            // matches nothing and gives null.
            if (type.getIdentifier().equals(identifier)) {
                return type;
            }
        }
        return null;
    }

    public String getName() {
        return name();
    }

    /**
     * @return the number of CVV digits, <strong>0</strong> if the method takes no CVV.
     */
    public int getCvvLength() {
        return cvvLength;
    }

    /**
     * @return the code that names the method in requests.
     */
    public String getIdentifier() {
        return name();
    }

    /**
     * @return the brand code, never <strong>0</strong> (which stands for "no method").
     */
    public int getBrandCode() {
        // The code follows declaration order (VISA 1, MELRIVEL 12), so reordering constants
        // changes every code.
        return ordinal() + 1;
    }

    public String getBrandName() {
        return name();
    }
}
