/*
 * Base fragment for a scrollable list that sits under an expanding toolbar owned by a parent.
 * Subclasses supply the list and a separate content layout. On resume it pads the list and pushes
 * that layout down by the toolbar height. About a second later it begins forwarding scroll events,
 * tagged with this fragment's position, to the registered ScrollListener. The parent can call
 * adjustScroll and scrollOtherContents to keep this fragment in step with its own scroll offset.
 */
package com.elvavex.app.view.fragment;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.elvavex.app.R;
import com.elvavex.app.util.ScrollListener;

public abstract class ScrollHolderFragment extends Fragment implements AbsListView.OnScrollListener, ScrollListener {

    /**
     * Passed as the last argument of forwarded scroll events so the listener can tell which
     * fragment they came from.
     */
    protected int mPosition;
    protected ScrollListener mScrollListener;


    /**
     * Stays false until 1000 ms after onResume, and no scroll events are forwarded while it is
     * false.
     */
    protected boolean allowScrollParent = false;


    /**
     * Replaces the layout params with match-parent params whose top margin is pos. Any exception,
     * for example from a view that is not created yet, is only printed.
     */
    @Override
    public void scrollOtherContents(int pos) {
        try {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, pos, 0, 0);
            getOtherContents().setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        try {
            // A zero height means the header is fully collapsed. If the list already shows item 1
            // or later at the top, it is scrolled past the header and is left alone.
            if (scrollHeight == 0 && getAbsListView().getFirstVisiblePosition() >= 1) {
                return;
            }
            // Both branches place item 0 with its top scrollHeight pixels below the list's top.
            // For example, 120 puts it 120 px down. Before Lollipop a smooth scroll with duration
            // 0 is used.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                getAbsListView().smoothScrollToPositionFromTop(0, scrollHeight, 0);
            } else {
                getAbsListView().setSelectionFromTop(0, scrollHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract AbsListView getAbsListView();

    protected abstract RelativeLayout getOtherContents();


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int i, int i1, int i2, int pos) {
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.mScrollListener = scrollListener;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }


    @Override
    public void onResume() {

        // The top padding equals the expanded toolbar height. Turning off clip-to-padding lets
        // rows draw into that padded area as they scroll under the toolbar.
        int toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_expanded_height);
        getAbsListView().setPadding(getAbsListView().getPaddingLeft(), toolbarHeight, getAbsListView().getPaddingRight(), getAbsListView().getPaddingBottom());
        getAbsListView().setClipToPadding(false);
        getAbsListView().setOnScrollListener(this);

        // Forward scroll events to the parent only after the initial layout has settled
        getAbsListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                allowScrollParent = true;
            }
        }, 1000);

        // The other contents start at the same offset as the list's first row.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, toolbarHeight, 0, 0);
        getOtherContents().setLayoutParams(params);


        super.onResume();
    }

    /**
     * Only scroll events that arrive while a listener is set and the settle delay has passed are
     * forwarded to the parent.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null && allowScrollParent) {
            mScrollListener.onScroll
                    (
                            view,
                            firstVisibleItem,
                            visibleItemCount,
                            totalItemCount,
                            mPosition
                    );
        }
    }
}
