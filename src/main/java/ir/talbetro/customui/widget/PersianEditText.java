/*
 * Edit text that applies the typeface from a.a(context).b() in each constructor outside the layout
 * editor, and that routes programmatic text through b.a.
 */
package ir.talbetro.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edit text with the Persian typeface; text given to setText is passed through b.a.
 */
public class PersianEditText extends EditText{
    public PersianEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).b());
        }
    }

    public PersianEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).b());
        }
    }

    public PersianEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).b());
        }
    }

    /**
     * Text the user types edits the buffer directly and does not pass through here; only setText
     * calls do. Null is forwarded as is, and other text is flattened to a String, which loses its
     * spans.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text!=null?b.a(text.toString()):text, type);
    }
}
