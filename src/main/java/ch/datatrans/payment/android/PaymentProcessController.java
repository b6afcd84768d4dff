package ch.datatrans.payment.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ch.datatrans.payment.AliasPaymentMethod;
import ch.datatrans.payment.AliasRequest;
import ch.datatrans.payment.Payment;
import ch.datatrans.payment.PaymentListener;
import ch.datatrans.payment.PaymentMethod;
import ch.datatrans.payment.PaymentOptions;
import ch.datatrans.payment.PaymentProcess;
import ch.datatrans.payment.PaymentProcessState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The Android payment process behind PaymentProcessAndroid: it shows the payment page in a web view
 * of the display context and runs the UI work on the main thread.
 *
 * The return URLs the payment page leads to, and the parameter names that would pass them to the
 * server, are hidden strings: they are left out.
 */
final class PaymentProcessController extends PaymentProcess {
    private final DisplayContext displayContext;
    /**
     * Bound to the main looper, so view and dialog work always runs on the UI thread, whichever
     * thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created on the main thread and read from other threads in onComplete, so it is volatile.
     */
    private volatile PaymentWebView webView;
    /**
     * Volatile so a change made on one thread is seen on others without locking.
     */
    private volatile boolean handled;
    /**
     * Only read and written inside posted runnables, which all run on the main thread, so it needs
     * no volatile.
     */
    private ProgressDialog busy;
    private boolean testing;

    PaymentProcessController(DisplayContext displayContext, Payment payment, Collection<PaymentMethod> methods) {
        super(payment, methods);
        this.displayContext = displayContext;
    }

    PaymentProcessController(DisplayContext displayContext, Payment payment, PaymentMethod method) {
        super(payment, method);
        this.displayContext = displayContext;
    }

    PaymentProcessController(DisplayContext displayContext, AliasRequest aliasRequest) {
        super(aliasRequest);
        this.displayContext = displayContext;
    }

    void setCallback(PaymentListener listener) {
        addListener(listener);
    }

    void prepare() {
        displayContext.createDialog(this);
    }

    void run() {
        start();
    }

    void setManualCompletion(boolean enabled) throws IllegalStateException {
        setCheckOnly(enabled);
    }

    void setTesting(boolean enabled) {
        testing = enabled;
        // Test mode and deferral are switched together, and isTestMode reports this flag.
        setDeferred(enabled);
    }

    /**
     * Cancels a payment in completion: the server is told the payment ends, then it is canceled.
     */
    void cancelCompletion() {
        // Takes the same path as doCancel: the payment finishes with no error.
        finishWith(null);
    }

    void finish() throws IllegalStateException {
        startCompletion();
    }

    AliasPaymentMethod getAliasPaymentMethod() throws IllegalStateException {
        return getAlias();
    }

    PaymentOptions getPaymentOptions() {
        return getOptionsValue();
    }

    Exception getException() throws IllegalStateException {
        return getError();
    }

    void setLoading(boolean loading) {
        showBusy(loading);
    }

    static boolean isHandled(PaymentProcessController c) {
        return c.handled;
    }

    static void setHandled(PaymentProcessController c, boolean handled) {
        c.handled = handled;
    }

    static String getSuccessUrl(PaymentProcessController c) {
        return null;
    }

    static String getFailureUrl(PaymentProcessController c) {
        return null;
    }

    static String getErrorUrl(PaymentProcessController c) {
        return null;
    }

    static void fail(PaymentProcessController c, Exception e) {
        c.handleException(e);
    }

    /**
     * The payment page succeeded: id names the payment method, uppId is the transaction the payment
     * is authorized with, alias stands for the card or account, info is the card holder.
     */
    static void onSuccess(PaymentProcessController c, String id, String uppId, String alias, String mask,
            Integer expiryYear, Integer expiryMonth, String info) {
        // Note the order: uppId comes before the method id, and the month before the year. The
        // mask is not passed on.
        c.setPaymentMethodDetails(uppId, id, alias, info, expiryMonth, expiryYear, null);
    }

    static Exception createErrorFromCode(PaymentProcessController c, int code) {
        return c.createBusinessError(code);
    }

    static Exception createError(PaymentProcessController c, String message) {
        return c.createFailure(message);
    }

    static void onRedirect(PaymentProcessController c, String method) {
        c.selectPaymentMethod(method);
    }

    @Override
    protected void onStatus(String message) {
        // Status messages are only logged, under the class name.
        Log.i(PaymentProcessController.class.getSimpleName(), message);
    }

    @Override
    protected void onMessage(final String title, final String message) {
        final Activity activity = displayContext.getActivity();
        // The activity is looked up on the calling thread, but the dialog is built on the main
        // thread.
        handler.post(() -> new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show());
    }

    @Override
    protected void onFailure(String message, Throwable t) {
        Log.e(PaymentProcessController.class.getSimpleName(), message, t);
    }

    @Override
    protected void onResponse(final String url, final byte[] postData, int brandCode, String brandName) {
        // Cleared before each page post, so a flag from an earlier page does not carry over.
        handled = false;
        handler.post(() -> {
            // The web view is created on the first response only and reused for later posts.
            if (webView == null) {
                webView = new PaymentWebView(displayContext.getContext());
                // JavaScript is enabled before the first page is posted.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(new PaymentWebViewClient(this, null));
                displayContext.displayView(webView);
            }
            webView.postUrl(url, postData);
        });
    }

    /**
     * The server could not be reached: offers to retry the step when <code>retryable</code> is set, and
     * to cancel the payment.
     */
    @Override
    protected void onRecurring(final boolean retryable) {
        PaymentProcessState state = getState();
        // Only a started or completing payment shows a dialog; in any other state the failure is
        // ignored here.
        if (state != PaymentProcessState.STARTED && state != PaymentProcessState.IN_COMPLETION) {
            return;
        }
        final Activity activity = displayContext.getActivity();
        final IResourceProvider texts = displayContext.getResourceProvider();
        handler.post(() -> {
            // The dialog cannot be dismissed, so the user must choose cancel or, when offered,
            // retry.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(texts.getNetworkErrorMessage())
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> cancel());
            if (retryable) {
                builder.setPositiveButton(texts.getRetryText(), (dialog, which) -> resumeTask());
            }
            builder.show();
        });
    }

    @Override
    protected void showBusy(final boolean loading) {
        // The activity is looked up only when a dialog will be shown.
        final Activity activity = loading ? displayContext.getActivity() : null;
        handler.post(() -> {
            // Repeated loading calls keep a single dialog, and hiding with no dialog shown does
            // nothing.
            if (loading && busy == null) {
                // Indeterminate, and the user cannot dismiss it.
                busy = ProgressDialog.show(activity, null, null, true, false);
            } else if (!loading && busy != null) {
                busy.dismiss();
                busy = null;
            }
        });
    }

    @Override
    protected String getReturnUrl() {
        return null;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // Returns a new map on each call, so callers may modify it.
        return new HashMap<String, String>();
    }

    @Override
    protected boolean isTestMode() {
        return testing;
    }

    @Override
    protected void onComplete() {
        displayContext.detachWebView(webView, handler);
    }

    @Override
    protected void onCancel() {
        // nothing in the library reports a cancel through this hook
    }

    /**
     * Cancels the payment page that is shown: the server is told the payment ends.
     */
    @Override
    protected void doCancel() {
        finishWith(null);
    }

    @Override
    protected void onStop() {
        // Posted because WebView calls must run on the main thread.
        handler.post(() -> {
            if (webView != null) {
                webView.stopLoading();
            }
        });
    }

    @Override
    protected String newReferenceId() {
        // Returns a new random UUID each time, as a 36-character string with dashes.
        return UUID.randomUUID().toString();
    }

    /**
     * The merchant id is readable only inside the core package, so it is not known here.
     */
    @Override
    protected String getMerchantId() {
        return null;
    }
}
