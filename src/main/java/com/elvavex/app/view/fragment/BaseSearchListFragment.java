/*
 * Shows search results in a list that loads pages of PAGE_SIZE items through ServiceHelper and
 * appends each page as the user scrolls. The page counter and the request's offset and limit are
 * shared state: a fresh search clears the adapter and restarts at page 1, and a load-more keeps
 * both and asks for the next page. The loadingMore flag picks between these two paths, and
 * callingRequest stops a second load-more while one is in flight. Paging is only switched on once
 * the view exists and the fragment is visible, whichever comes last. Swipe-to-refresh and the
 * retry buttons all rerun the search from the request returned by getSearchRequest.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.elvavex.app.R;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.NoDataPageSmall;
import com.elvavex.app.view.adapter.SearchListAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

abstract public class BaseSearchListFragment extends Fragment implements AdapterView.OnItemClickListener, SearchableFragment {

	/**
	 * Limit sent with every request; the offset is derived from it, so page 3 asks for items from
	 * offset (3 - 1) * 8 = 16.
	 */
	public static final int PAGE_SIZE = 8;
	protected boolean isVisibleHint;
	protected boolean callingRequest;
	/**
	 * Stays true until enable() has wired the list, and onDestroyView sets it back so a recreated
	 * view is wired again.
	 */
	private boolean firstRequest = true;
	protected boolean isNearMeFragment = false;
	/**
	 * When false, performSearch treats the call as a new search and clears the list; the paging
	 * listener sets it to true before asking for more.
	 */
	protected boolean loadingMore;
	/**
	 * One-based number of the next page to request; processResponse increments it after every
	 * successful response.
	 */
	protected int page;
	protected SearchListAdapter adapter;
	private PagingListView listView;
	private ProgressView loadingScreen;
	private ProgressView horizontalProgressbar;
	private SwipeRefreshLayout swipeRefreshLayout;
	private int rowLayoutResId = R.layout.row_search_list_item;
	private View view;
	private NoDataPage noDataPage;
	private NoDataPageSmall noDataPageSmall;
	private View noDataPagePlace;
	protected int mLastFirstVisibleItem;

	public BaseSearchListFragment() {
	}

	/**
	 * Attaches the adapter and the load-more listener. The listener skips the call while
	 * callingRequest is set, so scroll events during a pending request start no duplicate page.
	 */
	private void enable() {
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				loadingMore = true;
				if (!callingRequest) {
					performSearch(getSearchRequest());
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setHasMoreItems(true);
	}

	/**
	 * A non-empty page is appended. An empty first page shows the no-data view. An empty later
	 * page ends paging by turning off setHasMoreItems.
	 */
	private void processResponse(SearchResponse response) {
		loadingScreen.stop();
		if (response.data.searchItems != null && response.data.searchItems.size() > 0) {
			listView.onFinishLoading(true, response.data.searchItems);
		} else {

			if (page == 1) {
				adapter.removeAllItems();
				noDataPage.setVisibility(View.VISIBLE);
				noDataPage.setText(R.string.no_data_available);
				noDataPage.hideButton();
			} else {
				listView.setHasMoreItems(false);
				loadingMore = false;
			}
		}
		// Runs even when the page was empty.
		page++;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Fragments", "fragment created: " + getClass().getSimpleName());
		// A new view starts with a new, empty adapter, so paging restarts at page 1 and offset 0.
		page = 1;
		if (getSearchRequest() != null) {
			getSearchRequest().setOffset(0);
		}
		view = inflater.inflate(R.layout.fragment_paging_list, container, false);

		loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
		loadingScreen.start();

		horizontalProgressbar = (ProgressView) view.findViewById(R.id.horizontalProgressBar);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetPerformSearch(true);
			}
		});

		listView = (PagingListView) view.findViewById(R.id.pagingListView);
		listView.setDrawingCacheEnabled(false);
		adapter = new SearchListAdapter(getActivity(), rowLayoutResId);

		listView.setOnItemClickListener(this);

		noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
		noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
			@Override
			public void onBackClick() {
				loadingScreen.start();
				performSearch(getSearchRequest());
			}
		});

		noDataPageSmall = (NoDataPageSmall) view.findViewById(R.id.noDataPageSmall);
		noDataPageSmall.setOnBackClickListener(new NoDataPageSmall.OnBackClickListener() {
			@Override
			public void onBackClick() {
				loadingScreen.start();
				performSearch(getSearchRequest());
			}
		});

		noDataPagePlace = view.findViewById(R.id.noDataPagePlace);
		// If the fragment is already visible, paging is switched on here; otherwise
		// setUserVisibleHint does it when the fragment becomes visible.
		if (isVisibleHint && firstRequest) {
			firstRequest = false;
			enable();
		}

		noDataPagePlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).showSuggestPlaceFragment(null);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only for near-me lists: when the first visible row index grows, the list is
				// scrolling down and the suggest-place view is shown. This listener never hides it
				// again.
				if (isNearMeFragment) {
					if (mLastFirstVisibleItem < firstVisibleItem) {
						noDataPagePlace.setVisibility(View.VISIBLE);
						Log.i("SCROLLING DOWN", "TRUE");
					}
					if (mLastFirstVisibleItem > firstVisibleItem) {
						Log.i("SCROLLING UP", "TRUE");
					}
					mLastFirstVisibleItem = firstVisibleItem;
				}
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		adapter.clear();
		// Lets the next onCreateView or visibility change call enable() again for the new view.
		firstRequest = true;
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

	@Override
	public void performSearch(final SearchRequest request) {
		// Set before the network call and cleared in failure, and in success when a body arrived.
		callingRequest = true;
		// Fresh-search path: show the spinner unless swipe-refresh already shows progress, hide
		// both error views, empty the list and go back to page 1.
		if (!loadingMore) {
			if (loadingScreen != null && !swipeRefreshLayout.isRefreshing()) {
				loadingScreen.start();
			}
			noDataPage.setVisibility(View.GONE);
			noDataPageSmall.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.removeAllItems();
			}
			getSearchRequest().setOffset(0);
			page = 1;
		}
		request.setLimit(PAGE_SIZE);
		// Example: page 1 gives offset 0, page 2 gives offset 8.
		request.setOffset((page - 1) * request.getLimit().intValue());
		if (page > 1) {
			horizontalProgressbar.start();
		}
		ServiceHelper.getInstance().executeSearch(request, new Callback<SearchResponse>() {
			@Override
			public void failure(RetrofitError error) {
				callingRequest = false;

				horizontalProgressbar.stop();

				loadingScreen.stop();
				swipeRefreshLayout.setRefreshing(false);
				// The progress indicators are stopped first; after that, nothing that needs the
				// activity or its resources runs once the fragment is detached.
				if (!isAdded()) return;
				// A failure while loading more shows a small inline banner and keeps the rows
				// already loaded. A failure on the first page shows the full-page error with a
				// try-again button, whose click reruns the search.
				if (page > 1) {
					try {
						((MainActivity) getActivity()).hideAdView();
						noDataPageSmall.setVisibility(View.VISIBLE);
						noDataPageSmall.setText(R.string.no_internet);
						noDataPageSmall.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dark_red));
						noDataPageSmall.setIconLeft(R.string.icon_refresh);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					noDataPage.setVisibility(View.VISIBLE);
					noDataPage.setText(R.string.no_internet);
					noDataPage.setButtonText(getString(R.string.try_again));
					noDataPage.showButton();
				}
			}

			@Override
			public void success(SearchResponse restaurantResponse, Response response) {
				if (restaurantResponse != null) {
					callingRequest = false;
					horizontalProgressbar.stop();
					processResponse(restaurantResponse);
				}
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	@Override
	public void resetPerformSearch(boolean perform) {
		loadingMore = false;
		page = 1;
		if (perform)
			performSearch(getSearchRequest());
	}

	/**
	 * Has an effect only before onCreateView, because the adapter is created there with this
	 * layout.
	 */
	public void setRowLayoutResId(int rowLayoutResId) {
		this.rowLayoutResId = rowLayoutResId;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.d("Fragments", "fragment visible: " + getClass().getSimpleName());
			isVisibleHint = true;
			if (firstRequest) {
				if (getView() != null) {
					firstRequest = false;
					enable();
				}
			}
		}
	}

}
