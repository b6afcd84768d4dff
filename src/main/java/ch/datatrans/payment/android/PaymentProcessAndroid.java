/*
 * Wraps one payment or alias-registration run for Android: each constructor builds a
 * PaymentProcessController for its arguments and registers the same ProcessStateNotifier as its
 * callback, and the public methods forward to that controller. A caller constructs the object, may
 * change the testing or manual-completion settings, then calls start, and later complete or
 * cancel. State listeners live in a copy-on-write list that package code reaches through the
 * static getStateListeners accessor.
 */
package ch.datatrans.payment.android;

import ch.datatrans.payment.AliasPaymentMethod;
import ch.datatrans.payment.AliasRequest;
import ch.datatrans.payment.Payment;
import ch.datatrans.payment.PaymentListener;
import ch.datatrans.payment.PaymentMethod;
import ch.datatrans.payment.PaymentOptions;
import ch.datatrans.payment.PaymentProcessState;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PaymentProcessAndroid {
    /**
     * Argument-check messages filled once by the static initializer: slot 0 is used for a null
     * listener, slot 1 for a null method restriction.
     */
    private static final String[] strings;

    private PaymentProcessController controller;
    /**
     * Copy-on-write, so code iterating over the listeners sees a fixed snapshot even if add or
     * remove runs at the same time.
     */
    private CopyOnWriteArrayList<IPaymentProcessStateListener> stateListeners =
            new CopyOnWriteArrayList<IPaymentProcessStateListener>();

    /**
     * Field initializers run before any constructor body, so this callback already exists when
     * each constructor passes it to setCallback.
     */
    private PaymentListener callback = new ProcessStateNotifier(this);

    // XOR-decodes the string table
    static {
        // Each character is XORed with a key picked by its position modulo five, and state decides
        // which slot of decoded receives the finished string.
        String[] decoded = new String[2];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer: while (true) {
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
                // Each pass of this inner loop changes exactly one character, advances pos through
                // count, and returns to the bounds check below.
                if (pending != 0) {
                    int count = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = count % 5;
                        int key = 93;
                        if (keyIndex != 0) {
                            if (keyIndex != 1) {
                                if (keyIndex != 2) {
                                    if (keyIndex == 3) {
                                        key = 72;
                                    }
                                } else {
                                    key = 60;
                                }
                            }
                        } else {
                            key = 59;
                        }
                        chars[pos] = (char) (ch ^ key);
                        count++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = count;
                    pending = 0;
                    continue;
                }
                // With all characters done, state -1 stores slot 0 and starts the next string;
                // state 0 stores slot 1, publishes the array to strings and leaves both loops.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        decoded[index] = value;
                        encoded = "";
                        state = 0;
                        index = 1;
                        break;
                    }
                    decoded[index] = value;
                    strings = decoded;
                    break outer;
                }
                pending = 1;
            }
        }
    }

    public PaymentProcessState getState() { return controller.getState(); }

    /**
     * A null restriction is rejected here; the two-argument constructor is the only path that
     * hands the controller a null collection.
     */
    public PaymentProcessAndroid(DisplayContext displayContext, Payment payment,
            Collection<PaymentMethod> paymentMethodsRestriction) throws IllegalArgumentException {
        if (paymentMethodsRestriction == null) {
            throw new IllegalArgumentException(strings[1]);
        }

        controller = new PaymentProcessController(displayContext, payment, paymentMethodsRestriction);
        controller.setCallback(callback);
    }

    /**
     * prepare always runs before run; an IllegalStateException from either controller call reaches
     * the caller.
     */
    public void start() throws IllegalStateException {
        controller.prepare();
        controller.run();
    }

    public PaymentProcessAndroid(DisplayContext displayContext, Payment payment, PaymentMethod paymentMethod)
            throws IllegalArgumentException {
        controller = new PaymentProcessController(displayContext, payment, paymentMethod);
        controller.setCallback(callback);
    }

    public PaymentProcessAndroid(DisplayContext displayContext, Payment payment) throws IllegalArgumentException {
        // The cast is needed because a bare null matches both the Collection and the PaymentMethod
        // constructor overloads.
        controller = new PaymentProcessController(displayContext, payment, (Collection<PaymentMethod>) null);
        controller.setCallback(callback);
    }

    public void addStateListener(IPaymentProcessStateListener listener) throws IllegalArgumentException {
        // Duplicates are not filtered, so a listener added twice is stored twice; only null is
        // refused.
        if (listener != null) {
            stateListeners.add(listener);
        } else {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    public PaymentProcessAndroid(DisplayContext displayContext, AliasRequest aliasRequest)
            throws IllegalArgumentException {
        controller = new PaymentProcessController(displayContext, aliasRequest);
        controller.setCallback(callback);
    }

    public void setManualCompletionEnabled(boolean enabled) throws IllegalStateException {
        controller.setManualCompletion(enabled);
    }

    public void setTestingEnabled(boolean enabled) {
        controller.setTesting(enabled);
    }

    /**
     * Static package accessor that returns the live list itself, not a copy; the raw return type
     * drops the element type for callers.
     */
    static CopyOnWriteArrayList getStateListeners(PaymentProcessAndroid process) {
        return process.stateListeners;
    }

    public void cancel() throws IllegalStateException {
        // While completion is in progress, cancel aborts only the completion step; in every other
        // state the controller's general cancel runs.
        if (controller.getState() == PaymentProcessState.IN_COMPLETION) {
            controller.cancelCompletion();
            if (DisplayContext.forceContinue) controller.cancel();
        } else {
            controller.cancel();
        }
    }

    public void removeStateListener(IPaymentProcessStateListener listener) {
        // Unlike add, a null or unknown listener is accepted silently, and List.remove drops only
        // the first matching entry.
        stateListeners.remove(listener);
    }

    public AliasPaymentMethod getAliasPaymentMethod() throws IllegalStateException {
        return controller.getAliasPaymentMethod();
    }

    public void complete() throws IllegalStateException {
        controller.finish();
    }

    public PaymentOptions getPaymentOptions() {
        return controller.getPaymentOptions();
    }

    public Exception getException() throws IllegalStateException {
        return controller.getException();
    }
}
