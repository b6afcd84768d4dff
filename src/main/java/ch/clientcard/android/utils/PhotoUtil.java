package ch.clientcard.android.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Resolves an image picked from the gallery to its file path.
 */
public class PhotoUtil {

    private static PhotoUtil instance = null;

    /**
     * Set by init; getRealPath needs it only for content uris, not for file uris.
     */
    private Context mContext;

    public static synchronized PhotoUtil getInstance() {
        if (instance == null) {
            instance = new PhotoUtil();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * A file:// uri gives its own path; a content:// uri gives the media store DATA column, or null
     * when the provider has no such row.
     */
    public String getRealPath(Intent data) {
        Uri uri = data.getData();
        // A file uri needs no query, so it works even before init.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's result
                // has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
            // Closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
