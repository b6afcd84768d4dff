/*
 * WebView subclass that keeps its client, load progress, recorded payment URLs and reported errors
 * in a WebViewState helper. The constructor installs the helper as the platform client, so later
 * setWebViewClient calls only hand a client to the helper. loadUrl records URLs that start with
 * either stored prefix before loading them, and stopLoading resets the helper before the platform
 * stop.
 */
package ch.datatrans.payment.android;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PaymentWebView extends WebView {
    /**
     * Created during field initialization, before the constructor body, so it already exists when
     * the constructor installs it as the client.
     */
    private WebViewState helper = new WebViewState(this, this, null);

    /**
     * Plain pass-through; unlike loadUrl, loads made through this method or loadDataWithBaseURL
     * are never recorded on the helper.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    void setLoadProgress(int progress) { WebViewState.setProgress(helper, progress); }

    /**
     * Leaves the installed helper in place and only stores the given client in it, which getClient
     * then returns.
     */
    @Override
    public void setWebViewClient(WebViewClient webviewClient) {
        WebViewState.setClient(helper, webviewClient);
    }

    public WebViewClient getClient() {
        return WebViewState.getClient(helper);
    }

    int getLoadProgress() {
        return WebViewState.getProgress(helper);
    }

    /**
     * False for null; otherwise true when url starts with either string in the table, a check
     * PaymentWebViewClient also uses to ignore unrelated pages.
     */
    static boolean isPaymentUrl(String url) {
        return (url != null) && (url.startsWith(strings[0]) || url.startsWith(strings[1]));
    }

    @Override
    public void loadUrl(String url) {
        // Recording happens before super.loadUrl, so the helper holds the URL before the load
        // begins.
        if (isPaymentUrl(url)) {
            WebViewState.recordUrl(helper, url);
        }
        super.loadUrl(url);
    }

    public PaymentWebView(Context context) {
        super(context);
        // set our client and remember the original
        super.setWebViewClient(helper);
    }

    @Override
    public void stopLoading() {
        WebViewState.reset(helper);
        super.stopLoading();
    }

    void reportError(String description, int errorCode) {
        WebViewState.reportError(helper, description, errorCode);
    }

    /**
     * The two URL prefixes checked by isPaymentUrl, filled once by the static initializer below.
     */
    private static final String[] strings;

    // XOR-decodes the string table
    static {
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
                if (pending != 0) {
                    int count = pos;
                    while (true) {
                        char ch = chars[pos];
                        int keyIndex = count % 5;
                        // The XOR key depends on the character's position modulo five; one
                        // character is changed per pass.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 21 : 58 : 19 : 100 : 18));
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
}
