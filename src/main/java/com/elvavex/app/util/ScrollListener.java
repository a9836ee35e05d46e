package com.elvavex.app.util;

import android.widget.AbsListView;

/**
 * Keeps the profile header and the tab lists scrolling together.
 */
public interface ScrollListener {

    void adjustScroll(int scrollHeight);

    void scrollOtherContents(int scroll);

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);
}
