package com.elvavex.app.widget;

import android.view.View;

/**
 * Holds the tap callback that PhotoView reports through.
 */
public class PhotoViewAttacher {

    public interface OnViewTapListener {
        /**
         * x and y are the tap position in the view's own coordinates.
         */
        void onViewTap(View view, float x, float y);
    }
}
