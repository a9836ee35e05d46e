/*
 * Loads two TTF fonts from the app's assets on first request and caches them in a static table
 * keyed by file name. Later calls get the cached Typeface instead of reading the asset again. The
 * two getters share that table but do not depend on each other.
 */
package com.elvavex.app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.util.Hashtable;

public class TypefaceProvider
{
    public static final String TYPEFACE_FOLDER = "fonts";
    public static final String TYPEFACE_EXTENSION = ".ttf";
    public static final String TYPEFACE_DEFAULT_FILE_NAME = "YekanMob-Regular-v4";
    public static final String TYPEFACE_AWESOME_FILE_NAME = "fontawesome-webfont";

    /**
     * Shared cache for both getters, keyed by the file-name constants; the initial capacity of 4
     * is above the two entries it holds.
     */
    private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<>(4);

    public static Typeface getAwesomeTypeFace(Context context)
    {
        Typeface typeface = sTypeFaces.get(TYPEFACE_AWESOME_FILE_NAME);
        if (typeface == null)
        {
            // Builds the asset path, for example "fonts" + "/" + "fontawesome-webfont" + ".ttf" =
            // "fonts/fontawesome-webfont.ttf", since File.separator is "/" on Android.
            String filename = TYPEFACE_FOLDER + File.separator + TYPEFACE_AWESOME_FILE_NAME + TYPEFACE_EXTENSION;
            typeface = Typeface.createFromAsset(context.getAssets(), filename);
            sTypeFaces.put(TYPEFACE_AWESOME_FILE_NAME, typeface);
        }
        return typeface;
    }

    public static Typeface getDefaultTypeFace(Context context)
    {
        Typeface typeface = sTypeFaces.get(TYPEFACE_DEFAULT_FILE_NAME);
        if (typeface == null)
        {
            String filename = TYPEFACE_FOLDER + File.separator + TYPEFACE_DEFAULT_FILE_NAME + TYPEFACE_EXTENSION;
            typeface = Typeface.createFromAsset(context.getAssets(), filename);
            sTypeFaces.put(TYPEFACE_DEFAULT_FILE_NAME, typeface);
        }
        return typeface;
    }
}
