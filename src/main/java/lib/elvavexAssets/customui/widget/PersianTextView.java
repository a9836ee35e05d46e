/*
 * A TextView with the shared Persian typeface whose setText runs all non-null text through
 * PersianConverter.convert. The three constructors differ only in which superclass constructor
 * they call, and each skips font loading in the layout editor. AutoScaleTextView builds on this
 * class.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PersianTextView extends TextView {

    public PersianTextView(Context context) {
        super(context);
        if (isInEditMode()) return;
        loadTypeface(context);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        loadTypeface(context);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        loadTypeface(context);
    }

    private void loadTypeface(Context context) {
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The superclass constructor applies XML text through setText, so that text is converted
        // too. The conversion uses toString, which drops styling spans such as those from HTML.
        super.setText(text == null ? text : PersianConverter.convert(text.toString()), type);
    }
}
