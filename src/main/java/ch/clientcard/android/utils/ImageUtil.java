package ch.clientcard.android.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap encoding for upload.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * PNG, so the transparent rounded corners of the avatar survive, as one unwrapped base64 line
     * for the JSON profileImage field.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
