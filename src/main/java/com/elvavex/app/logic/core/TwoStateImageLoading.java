/*
 * Turns one bitmap that holds two button states side by side into a pressed/unpressed drawable.
 * The left half is the normal state and the right half the pressed one, or the other way round
 * when isReversed is set. onLoadingComplete applies the result to an ImageView once an image has
 * loaded, using the flag chosen at construction.
 */
package com.elvavex.app.logic.core;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

public class TwoStateImageLoading {

    private boolean isReversed = false;

    public TwoStateImageLoading(boolean isReversed) {
        this.isReversed = isReversed;
    }

    public TwoStateImageLoading() {
        this.isReversed = false;
    }

    /**
     * Returns the left half. For a 200×50 bitmap each half is 100×50; at width 201 each half is
     * 100 wide and the last column is dropped. A bitmap 1 pixel wide gives a width of 0, which
     * createBitmap rejects with an exception.
     */
    public static Bitmap getDefault(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, w / 2, h);
        return bitmap2;
    }

    public static Bitmap getPressed(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap, w / 2, 0, w / 2, h);
        return bitmap2;
    }

    public static Drawable getSelector(Bitmap bitmap, boolean isReversed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        Bitmap defaultBitmap = !isReversed ? getDefault(bitmap) : getPressed(bitmap);
        Bitmap pressedBitmap = !isReversed ? getPressed(bitmap) : getDefault(bitmap);
        // The pressed entry must be added before the wildcard, because StateListDrawable uses the
        // first matching entry and the wildcard matches every state.
        if (pressedBitmap != null)
            stateListDrawable.addState(
                    new int[]{android.R.attr.state_pressed},

                    new BitmapDrawable(pressedBitmap));

        if (defaultBitmap != null)
            stateListDrawable.addState(

                    StateSet.WILD_CARD,
                    new BitmapDrawable(defaultBitmap));
        return stateListDrawable;
    }

    /**
     * The string argument is unused; a null bitmap or a view that is not an ImageView leaves the
     * view unchanged.
     */
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        if (bitmap == null)
            return;
        if (view instanceof ImageView)
            ((ImageView) view).setImageDrawable(getSelector(bitmap, isReversed));
    }
}
