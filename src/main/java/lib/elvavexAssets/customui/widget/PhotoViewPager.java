/*
 * A ViewPager whose paging can be switched off with setLocked. While locked it neither intercepts
 * nor handles touches, which leaves them to its child views. While unlocked it behaves as a normal
 * ViewPager, except that an IllegalArgumentException thrown during the intercept check is caught
 * and printed. Such an exception is treated as not intercepting.
 */
package lib.elvavexAssets.customui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PhotoViewPager extends ViewPager {
    private boolean locked = false;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the gesture with the child view, so no page swipe starts.
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(motionEvent);
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Short-circuit: while locked the superclass never sees the event and false is returned.
        return !locked && super.onTouchEvent(motionEvent);
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }
}
