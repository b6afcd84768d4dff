/*
 * Turns page navigation during a payment into outcomes on the PaymentProcessController.
 * onPageStarted, under the controller's lock, ignores URLs that fail the payment-prefix check and
 * any page after an outcome was handled, then compares the URL with the controller's success,
 * failure and error URLs and a fixed marker. On a match it marks the controller handled, stops
 * loading and reports success with parsed query parameters, a cancellation, an error built from a
 * status code, or a redirect. Network and SSL errors fail the process, and onPageFinished clears
 * the loading flag only while nothing has been handled.
 */
package ch.datatrans.payment.android;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

class PaymentWebViewClient extends WebViewClient {
    /**
     * Also serves as the lock for onPageStarted and onPageFinished, so the handled check and its
     * update cannot interleave between those callbacks.
     */
    final PaymentProcessController controller;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The handled test and setHandled run under one lock, so only the first matching page
        // start produces an outcome and every later start returns at the handled check.
        synchronized (controller) {
            if (!PaymentWebView.isPaymentUrl(url)) return;
            if (PaymentProcessController.isHandled(controller)) return;
            String successUrl = PaymentProcessController.getSuccessUrl(controller);

            // Matching is by prefix, so query parameters following the success URL do not prevent
            // a match.
            if (url.startsWith(successUrl)) {
                // Marked handled before stopLoading, so onPageFinished for this URL skips the
                // loading and focus update.
                PaymentProcessController.setHandled(controller, true);
                view.stopLoading();
                Map<String, String> params = parseQuery(url);
                String id = params.get(strings[9]);

                // Without the id parameter nothing is reported as success; the process fails
                // instead.
                if (id == null) {
                    PaymentProcessController.fail(controller,
                            new RuntimeException(strings[6]));
                    return;
                }
                String uppId = params.get(strings[10]);
                String alias = params.get(strings[11]);
                String mask = params.get(strings[12]);
                Integer expiryYear = null;
                String value = params.get(strings[7]);

                // An absent year leaves expiryYear null; a two-digit value such as 27 becomes
                // 2027.
                if ((value != null) || DisplayContext.forceContinue) {
                    // increase by 2000 to retrieve 4-digit year
                    expiryYear = Integer.parseInt(value) + 2000;
                }
                Integer expiryMonth = null;
                value = params.get(strings[13]);
                // The month is taken as given, so 07 parses to 7, and it stays null when absent.
                if ((value != null) || DisplayContext.forceContinue) {
                    expiryMonth = Integer.parseInt(value);
                }
                // Joins two optional parameters with one space; with only the second present the
                // text starts with a space, and with neither it is empty rather than null.
                StringBuilder info = new StringBuilder();
                if ((value = params.get(strings[5])) != null) {
                    info.append(value);
                }
                if ((value = params.get(strings[15])) != null) {
                    info.append(" ").append(value);
                }
                // uppId, alias and mask are passed exactly as read and may each be null.
                PaymentProcessController.onSuccess(controller, id, uppId, alias,
                        mask, expiryYear, expiryMonth, info.toString());
                if (!DisplayContext.forceContinue) return;
            }
            String failureUrl = PaymentProcessController.getFailureUrl(controller);
            // A failure URL ends the run as a cancellation through controller.cancel, not as an
            // error.
            if (url.startsWith(failureUrl)) {
                PaymentProcessController.setHandled(controller, true);
                view.stopLoading();
                controller.cancel();
                if (!DisplayContext.forceContinue) return;
            }
            String errorUrl = PaymentProcessController.getErrorUrl(controller);
            // For an error URL the status code is turned into an exception by createErrorFromCode
            // before the process fails.
            if (url.startsWith(errorUrl)) {
                PaymentProcessController.setHandled(controller, true);
                view.stopLoading();
                Map<String, String> params = parseQuery(url);
                String statusCode = params.get(strings[14]);
                // -1 is kept when the parameter is absent or not a number; the non-numeric case is
                // also logged with the raw value.
                int code = -1;
                if (statusCode != null) {
                    try {
                        code = Integer.parseInt(statusCode);
                    } catch (NumberFormatException e) {
                        Log.e(strings[3],
                                strings[16] + statusCode);
                    }
                }
                Exception error = PaymentProcessController.createErrorFromCode(controller, code);
                PaymentProcessController.fail(controller, error);
                if (!DisplayContext.forceContinue) return;
            }
            // Unlike the three URL checks above, this one finds the marker anywhere in the URL,
            // not only as a prefix.
            if (url.contains(strings[8])) {
                PaymentProcessController.setHandled(controller, true);
                view.stopLoading();
                PaymentProcessController.onRedirect(controller,
                        strings[4]);
                if (!DisplayContext.forceContinue) return;
            }
            // No outcome matched, so the page counts as loading until onPageFinished clears the
            // flag.
            controller.setLoading(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        // Loading stops and the flag clears before a replacement page is loaded; the process then
        // fails with an error made from the platform's description.
        view.stopLoading();
        controller.setLoading(false);
        view.loadUrl(strings[2]);
        Exception error = PaymentProcessController.createError(controller, description);
        PaymentProcessController.fail(controller, error);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        synchronized (controller) {
            // Only payment pages that produced no outcome clear the loading flag and take focus,
            // entering touch mode if needed.
            if (PaymentWebView.isPaymentUrl(url)) {
                if (!PaymentProcessController.isHandled(controller)) {
                    controller.setLoading(false);
                    view.requestFocusFromTouch();
                }
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancelling the handler refuses the connection, so the page is not loaded; the SslError
        // text is appended to the exception message.
        handler.cancel();
        SSLException sslEx = new SSLException(strings[1] + error.toString());
        // if any cert problem is detected, we recognize it as fatal
        PaymentProcessController.fail(controller, sslEx);
    }

    /**
     * Returns an empty map when the URL has no query; a malformed URL becomes an
     * IllegalArgumentException, which propagates out of onPageStarted. Only pieces that split into
     * two or more parts are stored, keyed by their first part, and a repeated key keeps its last
     * value.
     */
    private Map<String, String> parseQuery(String queryUrl) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            URL url = new URL(queryUrl);
            String query = url.getQuery();
            int i = 0;
            if (query != null) {
                String[] sQueries = query.split("");
                if (sQueries != null) {
                    int l = sQueries.length;
                    String[] param = null;
                    if (!DisplayContext.forceContinue && i >= l) {
                        return params;
                    }
                    do {
                        param = sQueries[i].split("");
                        if (param.length > 1) {
                            params.put(param[0], param[1]);
                        }
                    } while (++i < l);
                }
            }
            return params;
        } catch (MalformedURLException mue) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    // package-visible entry to the private constructor
    PaymentWebViewClient(PaymentProcessController controller, PaymentWebViewClient ignored) {
        this(controller);
    }

    private PaymentWebViewClient(PaymentProcessController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Seventeen strings used as query parameter names, messages, a log tag, a marker and a page
     * URL, filled once by the static initializer below.
     */
    private static final String[] strings;

    // XOR-decodes the string table
    static {
        String[] decoded = new String[17];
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
                        // The XOR key cycles with the character position modulo five; each pass
                        // changes one character.
                        chars[pos] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 100 : 61 : 45 : 109 : 39));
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
                    // State -1 falls to default and fills slot 0; each case k then fills slot k +
                    // 1 and advances, until case 15 fills slot 16, publishes the array and leaves
                    // both loops.
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            state = 1;
                            index = 2;
                            continue outer;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            state = 2;
                            index = 3;
                            continue outer;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            state = 3;
                            index = 4;
                            continue outer;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            state = 4;
                            index = 5;
                            continue outer;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            state = 5;
                            index = 6;
                            continue outer;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            state = 6;
                            index = 7;
                            continue outer;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            state = 7;
                            index = 8;
                            continue outer;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            state = 8;
                            index = 9;
                            continue outer;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            state = 9;
                            index = 10;
                            continue outer;
                        case 9:
                            decoded[index] = value;
                            encoded = "";
                            state = 10;
                            index = 11;
                            continue outer;
                        case 10:
                            decoded[index] = value;
                            encoded = "";
                            state = 11;
                            index = 12;
                            continue outer;
                        case 11:
                            decoded[index] = value;
                            encoded = "";
                            state = 12;
                            index = 13;
                            continue outer;
                        case 12:
                            decoded[index] = value;
                            encoded = "";
                            state = 13;
                            index = 14;
                            continue outer;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            state = 14;
                            continue outer;
                        case 14:
                            decoded[index] = value;
                            index = 16;
                            state = 15;
                            encoded = "";
                            continue outer;
                        case 15:
                            decoded[index] = value;
                            strings = decoded;
                            break outer;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            state = 0;
                            index = 1;
                            continue outer;
                    }
                }
                pending = 1;
            }
        }
    }
}
