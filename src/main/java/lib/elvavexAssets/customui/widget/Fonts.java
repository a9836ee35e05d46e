package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.elvavex.app.util.TypefaceProvider;

/**
 * Typefaces for the widgets and screens, filled from TypefaceProvider. Every loader does the same
 * cheap, repeatable work, so widgets may call one from each constructor. iconFont is the icon
 * font; all the other fields hold the app's default text font, the only text font it ships.
 */
public class Fonts {

    public static Typeface persianFont;
    public static Typeface iconFont;
    public static Typeface typeface;
    public static Typeface defaultTypeface;
    public static Typeface primary;
    public static Typeface secondary;
    public static Typeface accentTypeface;

    public static void loadFonts(Context context) {
        Typeface text = TypefaceProvider.getDefaultTypeFace(context);
        persianFont = text;
        typeface = text;
        defaultTypeface = text;
        primary = text;
        secondary = text;
        accentTypeface = text;
        iconFont = TypefaceProvider.getAwesomeTypeFace(context);
    }

    public static void init(Context context) {
        loadFonts(context);
    }

    public static void load(Context context) {
        loadFonts(context);
    }

    public static void setup(Context context) {
        loadFonts(context);
    }

    public static void loadTypeface(Context context) {
        loadFonts(context);
    }

    public static void SetFonts(Context context) {
        loadFonts(context);
    }
}
