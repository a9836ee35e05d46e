// Stand-in for android.support.v7.widget.ListViewCompat of the support library's appcompat-v7 (before 26), which the
// served rey5137 material 1.2.2 ListView extends; appcompat-v7 28.0.0, the version this build uses, no longer has it.
// Only the members rey's ListView and its drop-down list call, written from those callers.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether rows draw their pressed state in touch mode; the drop-down list overrides it. */
    protected boolean touchModeDrawsInPressedStateCompat() {
        return false;
    }

    /** The first enabled position from the given one, searching down or up; INVALID_POSITION when there is none. */
    public int lookForSelectablePosition(int position, boolean lookDown) {
        ListAdapter adapter = getAdapter();
        if (adapter == null) return INVALID_POSITION;
        int count = adapter.getCount();
        if (lookDown) {
            position = Math.max(0, position);
            while (position < count && !adapter.isEnabled(position)) position++;
        } else {
            position = Math.min(position, count - 1);
            while (position >= 0 && !adapter.isEnabled(position)) position--;
        }
        return position < 0 || position >= count ? INVALID_POSITION : position;
    }

    /**
     * Height of the rows from startPosition to endPosition (a negative one: the last) measured at the given width, with
     * dividers and padding. Past maxHeight it returns maxHeight, or the height so far when the row that overflows lies
     * beyond disallowPartialChildPosition (when that is not negative).
     */
    public int measureHeightOfChildrenCompat(int widthMeasureSpec, int startPosition, int endPosition, int maxHeight,
                                             int disallowPartialChildPosition) {
        ListAdapter adapter = getAdapter();
        int height = getListPaddingTop() + getListPaddingBottom();
        if (adapter == null) return height;
        int divider = getDividerHeight() > 0 && getDivider() != null ? getDividerHeight() : 0;
        int last = endPosition < 0 ? adapter.getCount() - 1 : endPosition;
        int previous = 0;
        for (int i = startPosition; i <= last; i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(widthMeasureSpec, heightSpec);
            if (i > 0) height += divider;
            height += child.getMeasuredHeight();
            if (height >= maxHeight) {
                return disallowPartialChildPosition >= 0 && i > disallowPartialChildPosition && previous > 0
                        && height != maxHeight ? previous : maxHeight;
            }
            if (disallowPartialChildPosition >= 0 && i >= disallowPartialChildPosition) previous = height;
        }
        return height;
    }

    /** Puts the selector on the given row, with its hotspot at the touch point. */
    protected void positionSelectorLikeTouchCompat(int position, View sel, float x, float y) {
        Drawable selector = getSelector();
        if (selector != null && sel != null) {
            selector.setBounds(sel.getLeft(), sel.getTop(), sel.getRight(), sel.getBottom());
            selector.setHotspot(x, y);
        }
        invalidate();
    }

    /** Shows or hides the selector. */
    protected void setSelectorEnabled(boolean enabled) {
        Drawable selector = getSelector();
        if (selector != null) selector.setVisible(enabled, false);
        invalidate();
    }
}
