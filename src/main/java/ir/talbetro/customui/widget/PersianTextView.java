/*
 * Each constructor applies the typeface from a.a(context).b() through applyFont, except in the
 * layout editor. Text set through setText is routed through b.a. AutoScaleTextView builds on this
 * class.
 */
package ir.talbetro.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view with the Persian typeface; text given to setText is passed through b.a.
 */
public class PersianTextView extends TextView {
    public PersianTextView(Context context) {
        super(context);
        if (!isInEditMode())
            applyFont(context);
    }

    public PersianTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            applyFont(context);
    }

    public PersianTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())
            applyFont(context);
    }

    private void applyFont(Context context) {
        this.setTypeface(a.a(context).b());
    }

    /**
     * TextView's constructor already calls this for text given in XML, before this class's
     * constructor body runs. Null is forwarded unchanged, and other text becomes a String, which
     * drops any spans.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text != null ? b.a(text.toString()) : text, type);
    }
}
