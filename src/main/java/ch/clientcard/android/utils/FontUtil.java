/*
 * Loads custom typefaces from the app's assets and caches them by asset path in a static map, so
 * each font file is read once per process. The named getters only pick a path and delegate to
 * getFont. formatJustifyText wraps text in an HTML page that loads the regular font from the
 * assets folder and justifies the body.
 */
package ch.clientcard.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {

    /**
     * Keys are asset paths such as fonts/BrandonGrotesque-Bold.otf; entries are never removed.
     */
    private static Map<String, Typeface> typefaces;

    static {
        typefaces = new HashMap<>();
    }

    private FontUtil() {

    }

    public static Typeface getBrandonGrotesqueRegular(Context context) {
        return getFont(context, CustomFonts.BRANDON_GROTESQUE_REGULAR);
    }

    public static Typeface getBrandonGrotesqueRegularItalic(Context context) {
        return getFont(context, CustomFonts.BRANDON_GROTESQUE_REGULAR_ITALIC);
    }

    public static Typeface getBrandonGrotesqueBlack(Context context) {
        return getFont(context, CustomFonts.BRANDON_GROTESQUE_BLACK);
    }

    public static Typeface getBrandonGrotesqueMedium(Context context) {
        return getFont(context, CustomFonts.BRANDON_GROTESQUE_MEDIUM);
    }

    public static Typeface getBrandonGrotesqueBold(Context context) {
        return getFont(context, CustomFonts.BRANDON_GROTESQUE_BOLD);
    }

    /**
     * The first call for a path creates the typeface and stores it, and later calls return that
     * same instance, so asking for Bold twice creates it once. The context is only used on that
     * first load. A missing asset makes createFromAsset throw, and nothing is cached.
     */
    public static Typeface getFont(Context context, String fontName) {
        if (!typefaces.containsKey(fontName)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), fontName);
            typefaces.put(fontName, tf);
        }

        return typefaces.get(fontName);
    }

    public static String formatJustifyText(String text) {
        // The text goes into the body unescaped, so any markup in it is rendered as HTML; the font
        // is referenced by its path under the assets folder.
        return "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/"
                + CustomFonts.BRANDON_GROTESQUE_REGULAR
                + "\")}" + "body {font-family: MyFont;text-align: justify;}"
                + "</style></head><body>" + text + "</body></html>";
    }

    /**
     * Paths relative to the assets folder, used both by getFont and in the HTML font URL.
     */
    private class CustomFonts {
        public static final String BRANDON_GROTESQUE_REGULAR = "fonts/BrandonGrotesque-Regular.otf";
        public static final String BRANDON_GROTESQUE_REGULAR_ITALIC = "fonts/BrandonGrotesque-RegularItalic.otf";
        public static final String BRANDON_GROTESQUE_BLACK = "fonts/BrandonGrotesque-Black.otf";
        public static final String BRANDON_GROTESQUE_MEDIUM = "fonts/BrandonGrotesque-Medium.otf";
        public static final String BRANDON_GROTESQUE_BOLD = "fonts/BrandonGrotesque-Bold.otf";
    }

}
