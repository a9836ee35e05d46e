// Stand-in for com.paging.listview.PagingListView of the paging list view library, which no registry serves.
// When its last row shows and more items are expected, it asks its Pagingable for more and shows a loading
// footer until onFinishLoading appends the page through the PagingBaseAdapter; a scroll event while the page
// is being appended asks for no more. A caller's OnScrollListener still gets every scroll event.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Unlike the library's class, this stub has no setIsLoading or isLoading, so the loading flag
 * changes only through scrolling, setHasMoreItems and onFinishLoading.
 */
public class PagingListView extends ListView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingable;
    private OnScrollListener onScrollListener;
    private boolean hasMoreItems;
    private boolean isLoading;
    private boolean footerShown;
    private View loadingView;

    public PagingListView(Context context) {
        super(context);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        FrameLayout footer = new FrameLayout(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = footer;
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onScrollListener != null)
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (pagingable != null && hasMoreItems && !isLoading && getAdapter() != null && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isLoading = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading && !footerShown) {
                                footerShown = true;
                                addFooterView(loadingView, null, false);
                            }
                        }
                    });
                    pagingable.onLoadMoreItems();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public void setPagingableListener(Pagingable pagingable) {
        this.pagingable = pagingable;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        if (!hasMoreItems) {
            isLoading = false;
            hideFooter();
        }
    }

    private void hideFooter() {
        if (footerShown) {
            footerShown = false;
            removeFooterView(loadingView);
        }
    }

    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        hideFooter();
        this.hasMoreItems = hasMoreItems;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        if (adapter instanceof PagingBaseAdapter)
            ((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
        isLoading = false;
    }
}
