/*
 * Shows the user's saved sites as a paged list. When online, each page is fetched from the web
 * service at an offset computed from page, appended to the list, and written to the local
 * database. When offline, the list is filled once from the database with paging turned off. The
 * fields page, loadingMore and callingRequest are shared by the paging listener, swipe refresh,
 * the retry button and the request callbacks. resetPerformSearch clears them to start again from
 * page one, while a load-more call keeps the current page.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.model.SaveSiteResponse;
import com.elvavex.app.logic.model.SavedSiteModel;
import com.elvavex.app.util.GeneralHelper;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.adapter.SimpleAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FavoriteFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * Items requested per page; for page 3 the offset is (3 - 1) * 8 = 16.
	 */
	public static final int PAGE_SIZE = 8;
	private   PagingListView         listView;
	private   SwipeRefreshLayout     swipeRefreshLayout;
	private   DatabaseHelper         databaseHelper;
	private   ProgressView           loadingScreen;
	private   ProgressView           horizontalProgressbar;
	private   SimpleAdapter          adapter;
	private   NoDataPage             noDataPage;
	/**
	 * 1-based index of the next page to request; processResponse advances it after each handled
	 * response.
	 */
	private   int                    page               = 1;
	/**
	 * True while a request appends to the list instead of replacing it; set by the paging listener
	 * and cleared by resetPerformSearch or when a later page comes back empty.
	 */
	private   boolean                loadingMore;
	/**
	 * Set while a request is outstanding so the paging listener does not start another; success
	 * clears it only when the response body is non-null.
	 */
	private   boolean                callingRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

		databaseHelper = new DatabaseHelper(getActivity());
		initViews(rootView);

		return rootView;
	}

	private void initViews(View rootView) {
		loadingScreen = (ProgressView) rootView.findViewById(R.id.loading_screen);
		loadingScreen.start();

		horizontalProgressbar = (ProgressView) rootView.findViewById(R.id.horizontalProgressBar);

		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				resetPerformSearch();
			}
		});

		listView = (PagingListView) rootView.findViewById(R.id.pagingListView);
		listView.setDrawingCacheEnabled(false);
		listView.setOnItemClickListener(this);

		noDataPage = (NoDataPage) rootView.findViewById(R.id.noDataPage);
		noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
			@Override
			public void onBackClick() {
				loadingScreen.start();
				performSearch();
			}
		});

		adapter = new SimpleAdapter(getActivity(), true);

		// The paging mode is chosen once here; later refreshes check connectivity again in
		// resetPerformSearch.
		if (GeneralHelper.isOnline(ElvavexApplication.getAppContext()))
			enableService();
		else
			enableCache();
	}

	private void enableService() {
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				loadingMore = true;
				// Skipped while a request is running, so scrolling during a load does not fetch
				// the same page twice.
				if (!callingRequest) performSearch();
			}
		});
		listView.setAdapter(adapter);
		listView.setHasMoreItems(true);
	}

	private void enableCache() {
		// Pull-to-refresh is turned off in cache mode, and the cached list is shown without
		// paging.
		swipeRefreshLayout.setEnabled(false);
		List<SavedSiteModel> savedSiteModel = databaseHelper.getAllFavoriteItems();

		if (savedSiteModel == null || savedSiteModel.size() == 0) {
			noDataPage.setVisibility(View.VISIBLE);
			noDataPage.setText(R.string.no_data_available);
			noDataPage.hideButton();
			loadingScreen.stop();
		} else {
			adapter.addMoreItems(savedSiteModel);

			listView.setAdapter(adapter);
			listView.setHasMoreItems(false);
			loadingScreen.stop();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Reset so that a recreated view starts from the first page.
		page = 1;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		((MainActivity) getActivity()).showAdView();
		((MainActivity) getActivity()).refiningToolbar();
		// Reloads from page one on every resume, so coming back from the detail screen shows
		// current favorites.
		resetPerformSearch();
		super.onResume();
	}

	@Override
	public void onPause() {
		((MainActivity) getActivity()).backRefiningToolbar();
		super.onPause();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			startActivity(SiteDetailActivity.createIntent(getActivity(),
				adapter.getItem(position).id));
		}
	}

	public void performSearch() {
		callingRequest = true;
		// A fresh search clears the list and restarts at page 1 before requesting; a load-more
		// keeps the items and the page.
		if (!loadingMore) {
			if (loadingScreen != null && !swipeRefreshLayout.isRefreshing()) loadingScreen.start();
			noDataPage.setVisibility(View.GONE);
			if (adapter != null) adapter.removeAllItems();
			page = 1;
		}

		// Only later pages show the thin progress bar; the first page uses the full loading
		// screen.
		if (page > 1) horizontalProgressbar.start();

		// For page 1 the offset is 0, and for page 2 it is 8.
		ServiceHelper.getInstance().getSaveSite(PAGE_SIZE, (page - 1) * PAGE_SIZE, new Callback<SaveSiteResponse>() {
			@Override
			public void success(SaveSiteResponse saveSiteResponse, Response response) {
				if (saveSiteResponse != null) {
					callingRequest = false;
					horizontalProgressbar.stop();
					processResponse(saveSiteResponse);
				}
				// The refresh spinner stops even when the body is null.
				if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void failure(RetrofitError error) {
				callingRequest = false;
				horizontalProgressbar.stop();
				loadingScreen.stop();
				swipeRefreshLayout.setRefreshing(false);

				// Only a failed first page swaps the list for the empty page; a failed later page
				// leaves the loaded items in place.
				if (page == 1) {
					try {
						adapter.removeAllItems();
						noDataPage.setVisibility(View.VISIBLE);
						noDataPage.setText(R.string.no_data_available);
						noDataPage.hideButton();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void processResponse(SaveSiteResponse response) {

		loadingScreen.stop();

		if (response.data != null && response.data.sites != null && response.data.sites.size() > 0) {

			// The sites are appended through the list view with the more-items flag true, so
			// scrolling to the end can ask for the next page.
			listView.onFinishLoading(true, response.data.sites);

			// Each fetched site is also stored locally so that enableCache can show it offline.
			for (SavedSiteModel savedSiteModel : response.data.sites) {
				//save favorite into DB
				databaseHelper.addToFavorite(savedSiteModel);
			}
		} else {
			// An empty first page means there are no favorites; an empty later page ends paging.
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
		// Incremented after every handled response, including an empty one.
		page++;
	}

	public void resetPerformSearch() {
		loadingMore = false;
		page = 1;
		// Connectivity is rechecked on each reset, so a refresh can fall back to cached results.
		if (GeneralHelper.isOnline(getActivity())) performSearch();
		else resetFavoriteList();
	}

	private void resetFavoriteList() {
		// Repeats the reset steps of performSearch, then fills the list from the database instead
		// of the network.
		callingRequest = true;
		if (!loadingMore) {
			if (loadingScreen != null && !swipeRefreshLayout.isRefreshing()) loadingScreen.start();
			noDataPage.setVisibility(View.GONE);
			if (adapter != null) adapter.removeAllItems();
			page = 1;
		}

		if (page > 1) horizontalProgressbar.start();
		// enableCache adds the cached items to the cleared adapter and sets it on the list again.
		enableCache();
	}
}
