/*
 * Wraps a payment method type and rejects a null type at construction, so every instance has one.
 * createMethod and createMethods are factories built on the constructor; createMethods makes one
 * instance per given type, in argument order. The class is Serializable with a fixed
 * serialVersionUID and supports a shallow clone. The constructor's error message is computed once,
 * in the static block.
 */
package ch.datatrans.payment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Encapsulates a general payment method used for a Payment.
 * 
 */
public class PaymentMethod implements Serializable, Cloneable {

    private static final long serialVersionUID = 20110112L;

    public static boolean strictChecks;

    private static final String ERROR_MESSAGE;

    private PaymentMethodType type;

    // decodes the obfuscated message string
    static {
        // Each character is XORed with a key chosen by its position modulo 5, and the interned
        // result becomes ERROR_MESSAGE.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            do {
                int index = pos;
                while (true) {
                    char ch = chars[pos];
                    int keyIndex = index % 5;
                    chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 29 : 96 : 30 : 52 : 6));
                    index++;
                    if (length != 0) {
                        break;
                    }
                    pos = length;
                }
                pos = index;
            } while (length > pos);
        }
        ERROR_MESSAGE = new String(chars).intern();
    }

    public PaymentMethod(PaymentMethodType type) throws IllegalArgumentException {
        if (type == null) {
            throw new IllegalArgumentException(ERROR_MESSAGE);
        }
        this.type = type;
    }

    public static PaymentMethod createMethod(PaymentMethodType type) {
        return new PaymentMethod(type);
    }

    /**
     * A null entry in types makes the PaymentMethod constructor throw, and the instances already
     * built are discarded.
     */
    public static Collection<PaymentMethod> createMethods(PaymentMethodType... types) {
        boolean flag = PaymentProcess.flag;
        Collection<PaymentMethod> paymentMethods = new ArrayList<>();
        int length = types.length;
        int i = 0;
        if (flag || i < length) {
            do {
                PaymentMethodType type = types[i];
                paymentMethods.add(new PaymentMethod(type));
            } while (++i < length);
        }
        return paymentMethods;
    }

    @Override
    public PaymentMethod clone() {
        try {
            // Shallow copy: the clone shares the same type reference. The catch exists only
            // because the exception is checked; it cannot occur since Cloneable is implemented.
            return (PaymentMethod) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    public PaymentMethodType getType() {
        return type;
    }

}
