/*
 * Describes one basket article and writes it into a flat string map of request parameters.
 * Quantity, unit price and tax amount are stored as strings when set, and tax is formatted with
 * half-up rounding. addEntries puts a table string and the item's index before every key, and
 * putEntry skips null fields, so only fields that were set appear in the map. All key and format
 * strings come from STRINGS, which the static block fills when the class loads.
 */
package ch.datatrans.payment;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Contains details of an article purchased in a basket.
 *
 */
public class BasketItem {

    /**
     * Eleven constant strings in slots 0 to 10, used as the key suffixes, the key prefix, the
     * default type and the tax format pattern.
     */
    private static final String[] STRINGS;

    private String sku;

    private String name;

    private String description;

    private String quantity;

    private String unitPrice;

    private String tax;

    private String taxAmount;

    private String type;

    // decodes the obfuscated string table
    static {
        // Builds one entry per pass of the outer loop: each character is XORed with a key picked
        // by its position modulo 5, and the result is interned and stored at slot. The stage
        // switch then resets the source and moves slot on. Stage -1 fills slot 0, stage k fills
        // slot k+1, and stage 9 fills slot 10 and only then assigns the array to STRINGS.
        String[] decoded = new String[11];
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
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 11 : 6 : 43 : 45 : 111));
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
                    // Reached once every character of the current entry has been transformed.
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 1;
                            slot = 2;
                            continue outer;
                        case 1:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 2;
                            slot = 3;
                            continue outer;
                        case 2:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 3;
                            slot = 4;
                            continue outer;
                        case 3:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 4;
                            slot = 5;
                            continue outer;
                        case 4:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 5;
                            slot = 6;
                            continue outer;
                        case 5:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 6;
                            slot = 7;
                            continue outer;
                        case 6:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 7;
                            slot = 8;
                            continue outer;
                        case 7:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 8;
                            slot = 9;
                            continue outer;
                        case 8:
                            decoded[slot] = value;
                            slot = 10;
                            encoded = "";
                            stage = 9;
                            continue outer;
                        case 9:
                            decoded[slot] = value;
                            // Assigned only after all eleven slots are set, so no code reads
                            // STRINGS while it is partly filled.
                            STRINGS = decoded;
                            break outer;
                        default:
                            decoded[slot] = value;
                            encoded = "";
                            stage = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                pending = 1;
            }
        }
    }

    /**
     * Quantity and unit price are kept as decimal strings, so quantity 3 becomes "3". type starts
     * at the table default and can be replaced with setType. Description, tax and tax amount stay
     * null until their setters run.
     */
    public BasketItem(String sku, String name, int quantity, int unitPrice) {
        this.sku = sku;
        this.name = name;
        this.quantity = String.valueOf(quantity);
        this.unitPrice = String.valueOf(unitPrice);
        this.type = STRINGS[9];
    }

    protected void addEntries(Map<String, String> params, int index) {
        // Each key is prefix + index + field name. With index 2, every key of this item starts
        // with the prefix followed by "2", which keeps items apart when several are written into
        // one map.
        String prefix = STRINGS[8] + index + "";
        // Unset fields add no key because putEntry skips nulls. A key that is already in the map
        // is overwritten.
        putEntry(params, prefix, STRINGS[3], sku);
        putEntry(params, prefix, STRINGS[1], name);
        putEntry(params, prefix, STRINGS[7], description);
        putEntry(params, prefix, STRINGS[6], quantity);
        putEntry(params, prefix, STRINGS[4], unitPrice);
        putEntry(params, prefix, STRINGS[2], tax);
        putEntry(params, prefix, STRINGS[0], taxAmount);
        putEntry(params, prefix, STRINGS[5], type);
    }

    public void setTaxAmount(int taxAmount) {
        this.taxAmount = String.valueOf(taxAmount);
    }

    public void setTax(double tax) {
        // Creates a new DecimalFormat on each call. HALF_UP makes a value exactly halfway between
        // two results round away from zero, where DecimalFormat's default HALF_EVEN would round to
        // the even neighbour.
        DecimalFormat df = new DecimalFormat(STRINGS[10]);
        df.setRoundingMode(RoundingMode.HALF_UP);
        this.tax = df.format(tax);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Writes prefix+key only when value is non-null; put replaces any earlier value under the same
     * key.
     */
    private void putEntry(Map<String, String> params, String prefix, String key, String value) {
        if (value != null) {
            params.put(prefix + key, value);
        }
    }

}
