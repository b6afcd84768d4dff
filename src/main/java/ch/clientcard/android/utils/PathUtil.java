package ch.clientcard.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Names the files the camera writes its pictures to.
 */
public class PathUtil {

    /**
     * Holds only the latest path, so a second createNewFile before it is read replaces it; it is
     * null until the first call.
     */
    private static String sLastPath;

    private PathUtil() {
    }

    /**
     * A new file in the app's external Pictures directory, which provider_paths.xml shares through
     * the FileProvider. The file itself is left for the camera to create.
     */
    public static File createNewFile(Context context, String ext) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The name uses milliseconds, so two calls within the same millisecond give the same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "." + ext);
        sLastPath = file.getAbsolutePath();
        return file;
    }

    public static String getLastPath() {
        return sLastPath;
    }
}
