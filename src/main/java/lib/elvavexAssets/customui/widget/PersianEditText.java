/*
 * An EditText using the shared Persian typeface whose setText passes every non-null text through
 * PersianConverter.convert before display, while null goes to the superclass unchanged. Font
 * loading is skipped in the layout editor, but the conversion still applies there.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PersianEditText extends EditText {

    public PersianEditText(Context context) {
        super(context);
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    public PersianEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    public PersianEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
        Fonts.loadFonts(context);
        setTypeface(Fonts.persianFont);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Typing edits the buffer directly without calling setText, so only text set from code or
        // XML is converted. Conversion goes through the String form, so any spans on the incoming
        // text are dropped.
        super.setText(text == null ? text : PersianConverter.convert(text.toString()), type);
    }
}
