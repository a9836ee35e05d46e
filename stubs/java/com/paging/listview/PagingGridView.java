// Stand-in for com.paging.listview.PagingGridView of the paging list view library, which no registry serves.
// When its last cell shows and more items are expected, it asks its Pagingable for more; onFinishLoading appends
// the page through the PagingBaseAdapter (a scroll event while it is appended asks for no more). A grid has no
// footer, so loading shows nothing. A caller's OnScrollListener still gets every scroll event.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.List;

public class PagingGridView extends GridView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable pagingable;
    private OnScrollListener onScrollListener;
    private boolean hasMoreItems;
    private boolean isLoading;

    public PagingGridView(Context context) {
        super(context);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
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
        if (!hasMoreItems)
            isLoading = false;
    }

    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        this.hasMoreItems = hasMoreItems;
        ListAdapter adapter = getAdapter();
        if (adapter instanceof PagingBaseAdapter)
            ((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
        isLoading = false;
    }
}
