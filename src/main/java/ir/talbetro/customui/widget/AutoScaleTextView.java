package ir.talbetro.customui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import ir.talbetro.g;

/**
 * Text view that auto adjusts text size to fit within the view width,
 * never going below the minimum text size.
 */
public class AutoScaleTextView extends PersianTextView {

    // Minimum text size for this text view
    private float minTextSize;

    // Off screen paint used to measure text

    private Paint paint;

    // Maximum text size to draw
    private float maxTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, ir.talbetro.b.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        // The default of 10 is in pixels, as getDimension returns pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, g.AutoScaleTextView,
                defStyle, 0);
        minTextSize = array.getDimension(g.AutoScaleTextView_minTextSize, 10); // Default minimum size is 10
        array.recycle();

        // Read after super applied the style and attributes, so the XML text size becomes the
        // upper bound.
        maxTextSize = getTextSize();
    }


    /**
     * Value is in pixels and takes effect on the next autoScale call.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }

    private void autoScale(String text, int width) {

        if (width <= 0)
            return;

        if (text == null || text.length() == 0)
            return;

        // If padding leaves no room, every measured size counts as too wide and the result is
        // minTextSize.
        width = width - getPaddingLeft() - getPaddingRight();

        // Copies typeface and other settings from the view so measurements match what is drawn.
        paint.set(this.getPaint());

        float startTextSize = minTextSize;
        float endTextSize = maxTextSize;

        // Binary search for the largest size whose text width stays below the available width
        while (endTextSize - startTextSize > 0.5f) {

            // Example: min 10 and max 30 try 20 first. If the text is too wide at 20, the next try
            // is 15, and so on until the range is 0.5 px or less.
            float splitSize = (endTextSize + startTextSize) / 2;
            paint.setTextSize(splitSize);

            if (paint.measureText(text) >= width) {
                endTextSize = splitSize;
            } else {
                startTextSize = splitSize;
            }

        }
        // Use min text size so there's no chance text will be outside of view
        setTextSize(TypedValue.COMPLEX_UNIT_PX, startTextSize);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Before layout getWidth() is 0 and autoScale returns early; onSizeChanged scales once a
        // width exists.
        autoScale(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height-only changes leave the available width the same, so no rescale is needed.
        if (w != oldw) {
            autoScale(getText().toString(), w);
        }
    }

}
