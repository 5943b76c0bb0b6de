/*
 * Picks a typeface for each FontType. getTypeface checks a shared cache first; on a miss,
 * loadTypeface tries the bundled font file, found by listing the fonts asset folder, and then
 * falls back to a system family. The cache is static and guarded by the class lock, so each type
 * is loaded once per process.
 */
package com.android.foundation.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Typefaces of the app's text widgets. A font type uses the file assets/fonts/&lt;fileName&gt;
 * when the app ships it, otherwise the system sans-serif family in the type's weight.
 */
public final class FNFontUtil {

    public enum FontType {
        FONT_REGULAR("regular.ttf", "sans-serif", Typeface.NORMAL),
        /**
         * Semibold uses the medium system family with normal style, because the weight comes from
         * the family name, not from style.
         */
        FONT_SEMIBOLD("semibold.ttf", "sans-serif-medium", Typeface.NORMAL);

        final String fileName;
        final String systemFamily;
        final int style;

        FontType(String fileName, String systemFamily, int style) {
            this.fileName = fileName;
            this.systemFamily = systemFamily;
            this.style = style;
        }
    }

    private static final String FONT_DIR = "fonts";
    /**
     * EnumMap is not thread-safe on its own; every access goes through the synchronized
     * getTypeface.
     */
    private static final Map<FontType, Typeface> CACHE = new EnumMap<>(FontType.class);

    private FNFontUtil() {
    }

    /**
     * The typeface of the given type, loaded once and then cached.
     */
    public static synchronized Typeface getTypeface(Context context, FontType fontType) {
        Typeface typeface = CACHE.get(fontType);
        if (typeface == null) {
            typeface = loadTypeface(context, fontType);
            CACHE.put(fontType, typeface);
        }
        return typeface;
    }

    private static Typeface loadTypeface(Context context, FontType fontType) {
        // Checking the folder listing first sends a missing file straight to the system family.
        if (hasAssetFont(context, fontType.fileName)) {
            try {
                return Typeface.createFromAsset(context.getAssets(), FONT_DIR + "/" + fontType.fileName);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return Typeface.create(fontType.systemFamily, fontType.style);
    }

    private static boolean hasAssetFont(Context context, String fileName) {
        try {
            String[] files = context.getAssets().list(FONT_DIR);
            if (files != null) {
                for (String file : files) {
                    if (file.equals(fileName)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            // No fonts folder: the system family is used.
        }
        return false;
    }
}
