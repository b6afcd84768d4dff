package ch.datatrans.payment;

public final class PaymentMethodCreditCard extends PaymentMethod {

    private static final long serialVersionUID = 20110112L;

    private static final String[] STRINGS;

    private String cardNumber;

    private int expiryYear;

    private int expiryMonth;

    private Integer cvv;

    private String cardHolder;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[6];
        String encoded = "";
        int stage = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    int index = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = index % 5;
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 22 : 102 : 9 : 72 : 111));
                        index++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = index;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (stage != 0) {
                        if (stage != 1) {
                            if (stage != 2) {
                                if (stage != 3) {
                                    if (stage != 4) {
                                        decoded[slot] = value;
                                        encoded = "";
                                        stage = 0;
                                        slot = 1;
                                        break;
                                    }
                                    decoded[slot] = value;
                                    STRINGS = decoded;
                                    break outer;
                                }
                                decoded[slot] = value;
                                slot = 5;
                                encoded = "";
                                stage = 4;
                                break;
                            }
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            break;
                        }
                        decoded[slot] = value;
                        encoded = "";
                        stage = 2;
                        slot = 3;
                        break;
                    }
                    decoded[slot] = value;
                    encoded = "";
                    stage = 1;
                    slot = 2;
                    break;
                }
                pending = 1;
            }
        }
    }

    private PaymentMethodCreditCard(PaymentMethodType type, String cardNumber, int expiryYear, int expiryMonth, Integer cvv, String cardHolder,
                                    boolean checkCardType) throws IllegalArgumentException {
        super(type);
        if (checkCardType) {
            switch (type) {
            case VISA:
            case MASTERCARD:
            case DINERS:
            case AMEX:
            case JCB:
            case MYONE:
                if (!PaymentProcess.flag) {
                    break;
                }
            default:
                throw new IllegalArgumentException(STRINGS[2] + type.getName());
            }
        }

        if (cardNumber == null) {
            throw new IllegalArgumentException(STRINGS[4]);
        }

        if (expiryMonth <= 0 || expiryMonth > 12) {
            throw new IllegalArgumentException(STRINGS[1]);
        }

        if (expiryYear <= 0) {
            throw new IllegalArgumentException(STRINGS[3]);
        }

        this.cardNumber = cardNumber;
        this.expiryYear = expiryYear;
        this.expiryMonth = expiryMonth;
        this.cvv = cvv;
        this.cardHolder = cardHolder;
    }

    AliasPaymentMethod toAliasMethod(AliasInfo aliasInfo) {
        return new AliasPaymentMethodCreditCard(getType(), aliasInfo.getAliasId(), aliasInfo.getMaskedNumber(), expiryYear, expiryMonth,
                cardHolder);
    }

    /**
     * Checks that a CVV was submitted if the card type requires one.
     *
     * @throws IllegalArgumentException if the card type requires a CVV and none was submitted.
     */
    void validateCvv() throws IllegalArgumentException {
        PaymentMethodType cardType = getType();
        int size = cardType.getCvvLength();
        if (size > 0 && cvv == null) {
            throw new IllegalArgumentException(STRINGS[5]);
        }
    }

    public String getStringCVV() {
        int l = getType().getCvvLength();
        if (l <= 0) {
            return null;
        }
        return String.format(String.format(STRINGS[0], l), cvv);
    }

    @Override
    public PaymentMethodCreditCard clone() {
        return (PaymentMethodCreditCard) super.clone();
    }

    public int getExpiryDateYear() {
        return expiryYear;
    }

    public int getExpiryDateMonth() {
        return expiryMonth;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public Integer getCVV() {
        return cvv;
    }

    /**
     * Instantiate for a credit card payment method.
     *
     * @param type        the credit card type.
     * @param cardNumber  the credit card number, must not be <code>null</code>.
     * @param expiryYear  the credit card expiry year. Must be greater than zero.
     * @param expiryMonth the credit card expiry month. Must be between <strong>1</strong> and <strong>12</strong>.
     * @param cvv         the security code for the corresponding card type.
     * @param cardHolder  the card holder's name. Might be <code>null</code>.
     * @throws IllegalArgumentException if the submitted card number is <code>null</code>.
     * @throws IllegalArgumentException if the submitted card type is different than
     *                                  <ul>
     *                                  <li>{@link PaymentMethodType#VISA VISA}</li>
     *                                  <li>{@link PaymentMethodType#MASTERCARD MASTERCARD}</li>
     *                                  <li>{@link PaymentMethodType#DINERS DINERS}</li>
     *                                  <li>{@link PaymentMethodType#AMEX AMEX}</li>
     *                                  <li>{@link PaymentMethodType#JCB JCB}</li>
     *                                  <li>{@link PaymentMethodType#MYONE MYONE}</li>
     *                                  </ul>
     * @throws IllegalArgumentException if the expiry month is different than [1..12].
     * @throws IllegalArgumentException if the expiry year is not greater than zero.
     */
    public PaymentMethodCreditCard(PaymentMethodType type, String cardNumber, int expiryYear, int expiryMonth, Integer cvv, String cardHolder)
            throws IllegalArgumentException {
        this(type, cardNumber, expiryYear, expiryMonth, cvv, cardHolder, true);
    }

}
