package ch.datatrans.payment.android;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client a PaymentWebView installs on itself: it keeps the load progress and the last payment
 * URL, and forwards the page events to the client set on the view.
 */
class WebViewState extends WebViewClient {
    /**
     * The web view every event from reportError is reported for, whatever view a page event itself
     * names.
     */
    private final WebView view;
    private WebViewClient client;
    /**
     * Only setProgress and getProgress touch this; page events neither set nor clear it.
     */
    private int progress;
    private String url;

    /**
     * @param owner the payment view this state belongs to.
     * @param view the view the events are reported for (here the owner itself).
     * @param client the client to forward to, may be <code>null</code>.
     */
    WebViewState(PaymentWebView owner, WebView view, WebViewClient client) {
        this.view = view;
        this.client = client;
    }

    static void setProgress(WebViewState state, int progress) {
        state.progress = progress;
    }

    static int getProgress(WebViewState state) {
        return state.progress;
    }

    static void setClient(WebViewState state, WebViewClient client) {
        state.client = client;
    }

    static WebViewClient getClient(WebViewState state) {
        return state.client;
    }

    static void recordUrl(WebViewState state, String url) {
        state.url = url;
    }

    /**
     * Only the URL is cleared; progress and client are kept.
     */
    static void reset(WebViewState state) {
        state.url = null;
    }

    /**
     * The failing URL is the last recorded one. After reset, or before any recordUrl, it is null.
     */
    static void reportError(WebViewState state, String description, int errorCode) {
        state.onReceivedError(state.view, errorCode, description, state.url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (client != null) {
            client.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (client != null) {
            client.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (client != null) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Without a client, WebViewClient's default handling applies, and it cancels the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (client != null) {
            client.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }
}
