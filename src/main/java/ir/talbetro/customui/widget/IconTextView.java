/*
 * Text view that uses the typeface returned by a.a(context).a() at runtime. In the layout editor
 * it skips that lookup and shows the letter O, so the preview is not blank.
 */
package ir.talbetro.customui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconTextView extends TextView {
    public IconTextView(Context context) {
        super(context);
        // isInEditMode is true only while the layout editor renders the view.
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).a());
        }else {
            this.setText("O");
        }
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).a());
        }else {
            this.setText("O");
        }
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            this.setTypeface(a.a(context).a());
        }else {
            this.setText("O");
        }
    }
}
