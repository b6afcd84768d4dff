package ch.datatrans.payment.android;

import android.app.Dialog;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Takes the payment views down when a process ends.
 */
final class ViewHelper {

    private ViewHelper() {
    }

    static void dismiss(Dialog dialog) {
        // Dialog.dismiss may be called from any thread
        dialog.dismiss();
    }

    /**
     * Gives the container back to the app: the web view is removed from it on the handler's thread.
     */
    static void detach(final WebView webView, final ViewGroup container, Handler handler) {
        handler.post(() -> container.removeView(webView));
    }
}
