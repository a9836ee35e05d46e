/*
 * Shrinks text, measured as a single line, to fit the view's width. It binary-searches the text
 * size between a minimum from the AutoScaleTextView styleable (default 10 px) and the size the
 * view had when it was constructed. The search reruns on every width change and every text change.
 * It probes with a private copy of the view's Paint, so the real paint is untouched until the
 * chosen size is applied in pixels.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.elvavex.app.R;

public class AutoScaleTextView extends PersianTextView {

    private float minTextSize;
    private float maxTextSize;
    private Paint paint = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.autoScaleTextViewStyle);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute 0 of the styleable is the minimum; getDimension returns pixels, and the
        // fallback 10 is likewise used as pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
        minTextSize = a.getDimension(0, 10);
        a.recycle();
        // The size from XML or style becomes the upper bound. Later setTextSize calls in fitText
        // don't change it, so text can grow back toward this size after it has been shrunk.
        maxTextSize = getTextSize();
    }

    private void fitText(String text, int textViewWidth) {
        // The TextView constructor sets the text while the width is still zero. This guard then
        // returns before paint and the two bounds, which are not yet initialised at that point,
        // are touched.
        if (textViewWidth <= 0 || text == null || text.length() == 0) return;
        textViewWidth = textViewWidth - getPaddingLeft() - getPaddingRight();
        paint.set(this.getPaint());
        float thisAvg;
        float lo = minTextSize;
        float hi = maxTextSize;
        // Invariant: lo fits or is the minimum, and hi fits not or is the maximum. Example with
        // bounds 10 and 30 and text that fits up to 22 px: 20 gives lo 20, 25 gives hi 25, 22.5
        // gives hi 22.5, 21.25 gives lo 21.25, 21.875 gives lo 21.875, 22.1875 gives hi 22.1875.
        // The gap is now 0.3125, so the loop stops and 21.875 is applied. Because lo always stays
        // below hi, the result is under the maximum even when the text fits at full size.
        while ((hi - lo) > 0.5) {
            thisAvg = (hi + lo) / 2;
            // find a text size with average text length
            paint.setTextSize(thisAvg);
            if (paint.measureText(text) >= textViewWidth) {
                hi = thisAvg;
            } else {
                lo = thisAvg;
            }
        }
        // Pixels are used because both bounds and measureText work in pixels; the default sp unit
        // would scale the value a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width affects the fit, so height-only changes skip the search.
        if (w != oldw) {
            fitText(getText().toString(), w);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        fitText(text.toString(), getWidth());
    }

    /**
     * The new minimum is used from the next fit onward; the current size is not recomputed here.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }
}
