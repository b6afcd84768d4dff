package ch.datatrans.payment;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * A form to post to the payment page: its address and its URL-encoded body.
 *
 */
final class AliasResult {

    private String url;

    private byte[] data;

    AliasResult(String url, Map<String, List<String>> params, String encoding) throws TechnicalException {
        // Each value of a key becomes its own pair, so {m=[a,b]} encodes as m=a&m=b. An empty map
        // gives an empty body.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            for (String value : entry.getValue()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        try {
            // The same charset percent-encodes the text and turns it into bytes. An unknown
            // charset name ends as TechnicalException.
            this.data = URLEncodedUtils.format(pairs, encoding).getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new TechnicalException(e.getMessage(), e);
        }
        this.url = url;
    }

    /**
     * @return the address the form is posted to.
     */
    String getUrl() {
        return url;
    }

    /**
     * @return the URL-encoded form body.
     */
    byte[] getPostData() {
        return data;
    }
}
