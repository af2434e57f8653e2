/*
 * Loads typefaces from the app's asset fonts and keeps each one in a process-wide map keyed by
 * asset path, so a later request for the same path returns the Typeface already created. The named
 * getters only pass fixed asset paths to loadTypeface.
 */
package co.alreza.app.common.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    /**
     * Static, so entries live as long as the process and are shared by all callers.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String fontName) {
        Typeface typeface = typefaceCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception exception) {
                // A failed load returns null without caching anything, so the next call for that
                // path tries the asset again.
                return null;
            }

            typefaceCache.put(fontName, typeface);
        }

        return typeface;
    }

    public static Typeface getBlack(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-Black.otf");
    }

    public static Typeface getBlackItalic(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-BlackItalic.otf");
    }

    public static Typeface getBold(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-Bold.otf");
    }

    public static Typeface getBoldItalic(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-BoldItalic.otf");
    }

    public static Typeface getBook(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-Book.otf");
    }

    public static Typeface getBookItalic(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-BookItalic.otf");
    }

    public static Typeface getMedium(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-Medium.otf");
    }

    public static Typeface getMediumItalic(Context context) {
        return FontCache.loadTypeface(context, "fonts/CircularStd-MediumItalic.otf");
    }
}
