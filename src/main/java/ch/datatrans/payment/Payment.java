/*
 * Holds the data of one payment request: merchant, reference number, currency, an int amount, an
 * optional description and a map of extra parameters. The constructor checks its required
 * arguments before assigning anything, so an instance never has a null merchant, reference or
 * currency, or an amount that is not positive. clone gives each copy its own extra-parameter map.
 * The package-private getters return the stored values, including the live map. Error messages
 * come from STRINGS, filled by the static block.
 */
package ch.datatrans.payment;

import java.util.HashMap;
import java.util.Map;

public final class Payment implements Cloneable {

    private static final String[] STRINGS;

    private String merchantId;

    private String referenceNumber;

    private String currency;

    private int amount;

    private String description;

    /**
     * Never null after construction. When the caller passes a map, that same map object is stored,
     * so changes made through it show up here.
     */
    private Map<String, String> extraParams;

    // decodes the obfuscated string table
    static {
        // Fills four slots: stage -1 stores slot 0, stages 0 and 1 store slots 1 and 2, and stage
        // 2 stores slot 3 before the array is published as STRINGS.
        String[] decoded = new String[4];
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 72 : 44 : 7 : 79 : 68));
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

    public Payment(String merchantId, String referenceNumber, String currency, int amount, String description, Map<String, String> extraParams)
            throws IllegalArgumentException {
        // Checks run in a fixed order and stop at the first failure. For example, a null merchant
        // together with a zero amount reports only the merchant error.
        if (merchantId == null) {
            throw new IllegalArgumentException(STRINGS[2]);
        }
        if (referenceNumber == null) {
            throw new IllegalArgumentException(STRINGS[3]);
        }
        if (currency == null) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
        // Zero and negative amounts are rejected; 1 is the smallest value accepted.
        if (amount <= 0) {
            throw new IllegalArgumentException(STRINGS[1]);
        }
        this.merchantId = merchantId;
        this.referenceNumber = referenceNumber;
        this.currency = currency;
        this.amount = amount;
        // description is not checked and may be null.
        this.description = description;
        this.extraParams = (extraParams == null) ? new HashMap<String, String>() : extraParams;
    }

    String getDescription() {
        return description;
    }

    @Override
    public Payment clone() {
        try {
            // super.clone copies every field shallowly. Replacing extraParams with a new HashMap
            // means puts on the clone's map leave the original's map untouched, though both maps
            // hold the same String objects. CloneNotSupportedException cannot occur because the
            // class implements Cloneable, so it is wrapped in an Error.
            Payment payment = (Payment) super.clone();
            payment.extraParams = new HashMap<>(extraParams);
            return payment;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    int getAmount() {
        return amount;
    }

    /**
     * Returns the stored map itself, not a copy, so callers can add entries to this payment's
     * parameters.
     */
    Map<String, String> getExtraParams() {
        return extraParams;
    }

    String getMerchantId() {
        return merchantId;
    }

    String getCurrency() {
        return currency;
    }

    String getReferenceNumber() {
        return referenceNumber;
    }

}
