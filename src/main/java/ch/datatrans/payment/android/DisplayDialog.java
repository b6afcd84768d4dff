/*
 * Dialog that hosts the payment view for a display context; pressing back cancels the payment
 * process through its controller instead of the default dismiss.
 */
package ch.datatrans.payment.android;

import android.app.Dialog;
import android.content.Context;

class DisplayDialog extends Dialog {
    private final PaymentProcessController controller;
    final DisplayContext owner;

    DisplayDialog(
            DisplayContext displayContext,
            Context context,
            int theme,
            PaymentProcessController controller) {
        super(context, theme);
        owner = displayContext;
        this.controller = controller;
    }

    @Override
    public void onBackPressed() {
        controller.cancel();
    }

}
