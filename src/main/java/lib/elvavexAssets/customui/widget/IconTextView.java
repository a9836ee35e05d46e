/*
 * A TextView that draws its text with the shared icon typeface from Fonts, loading the fonts first
 * in each constructor. In the layout editor it shows the placeholder "O" instead and returns
 * before Fonts is touched.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
        if (isInEditMode()) {
            setText("O");
            return;
        }
        Fonts.loadFonts(context);
        setTypeface(Fonts.iconFont);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            setText("O");
            return;
        }
        Fonts.loadFonts(context);
        setTypeface(Fonts.iconFont);

    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            setText("O");
            return;
        }
        Fonts.loadFonts(context);
        setTypeface(Fonts.iconFont);

    }
}
