package ch.datatrans.payment;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request data with a keyed hash.
 *
 */
final class HmacUtil {

    // the MAC algorithm's name is not in the library (the SDK hides such names): left out
    private static final String ALGORITHM = null;

    private HmacUtil() {
    }

    /**
     * The data is encoded as UTF-8 before hashing. Algorithm or key failures become an unchecked
     * TechnicalException.
     */
    static byte[] hmac(byte[] key, String data) {
        try {
            // Mac instances are not thread-safe, so each call gets a new one.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key, ALGORITHM));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new TechnicalException(e.getMessage(), e);
        }
    }
}
