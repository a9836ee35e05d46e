package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the Persian font. All text passes through PersianConverter.
 */
public class PersianButton extends Button {

    public PersianButton(Context context) {
        super(context);
        // The font is skipped in the layout preview. Text conversion still applies.
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    public PersianButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    public PersianButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    /**
     * This also runs for text set from XML during construction. Null text is passed through,
     * as in the TextView and EditText variants.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : PersianConverter.convert(text.toString()), type);
    }
}
