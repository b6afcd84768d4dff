package ch.datatrans.payment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.ssl.pinning.HttpUtils;

/**
 * Tells the server, in the background, that a payment ends without completion. Nobody waits for
 * the answer. The request path is not in the library and the content type is a hidden string:
 * both are left out.
 *
 */
final class AsyncSubmitter extends Thread {

    private final PaymentClient client;

    private final Payment payment;

    private final String aliasId;

    AsyncSubmitter(PaymentClient client, Payment payment, String aliasId) {
        this.client = client;
        this.payment = payment;
        this.aliasId = aliasId;
    }

    @Override
    public void run() {
        try {
            // The request is built on this thread too, so a failure while building is dropped like
            // a network failure.
            String request = PaymentRequestBuilder.buildSubscriptionRequest(PaymentClient.getExtraParams(client), payment, aliasId);
            URL url = new URL(PaymentClient.baseUrlOf(client));
            // No headers are passed, and the response is closed unread.
            HttpUtils.postRequest(url, null, request.getBytes(StandardCharsets.UTF_8)).close();
        } catch (Exception e) {
            // the payment has already ended: a failed notice is dropped
        }
    }
}
