package lib.elvavexAssets.customui.widget;

import com.elvavex.app.Global;

/**
 * Text shown by the Persian widgets: Latin digits become Persian ones.
 */
public class PersianConverter {

    public static String convert(String text) {
        return Global.convertToFarsiDigit(text);
    }
}
