package ch.clientcard.android.utils;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Renders text as a square barcode bitmap with zxing.
 */
public class QRCodeEncoder {

    /**
     * Opaque black in ARGB; with alpha FF the modules are never see-through.
     */
    private static final int BLACK = 0xFF000000;

    private final String mContents;
    private final BarcodeFormat mFormat;
    private final int mDimension;

    /**
     * Callers pass only "TEXT_TYPE" with no bundle, so the text itself is encoded; format is a
     * BarcodeFormat name such as "QR_CODE" and dimension the edge length in pixels.
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        mContents = data;
        // valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat constant.
        mFormat = BarcodeFormat.valueOf(format);
        mDimension = dimension;
    }

    /**
     * The colour paints the background, quiet zone included; the modules stay black. Callers
     * pass the light R.color.silver, and light modules on it would not scan.
     */
    public Bitmap encodeAsBitmap(int color) throws WriterException {
        // The matrix can come back larger than mDimension when the code needs more modules, so
        // width and height are read back from it.
        BitMatrix result = new MultiFormatWriter().encode(mContents, mFormat, mDimension, mDimension);
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major order: pixel (x, y) sits at y * width + x, so with width 300, point (2, 1) is
        // index 302.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : color;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the rows are packed with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
