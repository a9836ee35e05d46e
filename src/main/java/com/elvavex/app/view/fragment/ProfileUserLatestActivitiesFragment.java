/*
 * Shows a paged list of a user's social activities, fetched through ServiceHelper and appended to
 * a PagingListView. Loading starts lazily: enable() attaches the paging listener and adapter once,
 * either from initViews when the fragment was already marked visible or from setUserVisibleHint
 * once the view exists, and firstRequest keeps it from running twice. The paging listener calls
 * performSearch, which asks for PAGE_SIZE items at offset (page - 1) * PAGE_SIZE; processResponse
 * then appends the results and advances page. setUserProfile must be called before any request,
 * since the user id and the unread count both come from mUserProfile.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.elvavex.app.R;
import com.elvavex.app.activity.DealDetailActivity;
import com.elvavex.app.activity.EventDetailActivity;
import com.elvavex.app.activity.ProfileUserDetailActivity;
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.model.SocialActivityResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.NoDataPageSmall;
import com.elvavex.app.view.adapter.LatestActivityAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileUserLatestActivitiesFragment extends ScrollHolderFragment implements AdapterView.OnItemClickListener {

    private LatestActivityAdapter adapter;
    private PagingListView listView;
    private RelativeLayout otherContents;
    private ProgressView horizontalProgressbar;
    private ProgressView loadingScreen;
    /**
     * Set by the paging listener; while false, performSearch treats a call as a fresh load and
     * resets the list to page 1.
     */
    private boolean loadingMore;
    /**
     * Items per request; not final because news-notification mode overwrites it with the unread
     * count, and that value then stays for later requests.
     */
    public int PAGE_SIZE = 8;
    /**
     * One-based page of the next request; processResponse increments it after every processed
     * response, empty ones included.
     */
    private int page = 1;
    /**
     * True while a request is in flight, so the paging listener does not start a second one.
     */
    private boolean callingRequest;
    private UserModel mUserProfile;
    private boolean isOwnActivity;
    private NoDataPage noDataPage;
    /**
     * When true, the request asks for news notifications and paging stops after the first
     * successful response.
     */
    private boolean isNewsNotifications = false;
    /**
     * Guards enable() so the listener and adapter are attached once per view; onDestroyView resets
     * it.
     */
    private boolean firstRequest = true;
    /**
     * Remembers that the fragment has been shown, so a view created later can enable itself in
     * initViews.
     */
    private boolean isVisibleHint;
    private NoDataPageSmall noDataPageSmall;

    @Override
    protected AbsListView getAbsListView() {
        return listView;
    }

    @Override
    protected RelativeLayout getOtherContents() {
        return otherContents;
    }

    public void setNewsNotifications(boolean isNewsNotifications) {
        this.isNewsNotifications = isNewsNotifications;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_latest_activity, container, false);

        initViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {

        // Emptying the adapter and resetting firstRequest and page lets a recreated view run
        // enable() again and start from page 1.
        adapter.clear();

        firstRequest = true;
        page = 1;

        super.onDestroyView();
    }

    private void enable() {

        // Each load-more callback marks the call as paging, so performSearch keeps the existing
        // items and continues from the current page; if a request is already in flight the
        // callback does nothing more.
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {

                loadingMore = true;
                if (!callingRequest) {
                    performSearch();
                }

            }
        });

        listView.setAdapter(adapter);
        // Declares that more items exist, so the list keeps asking for pages until an empty page
        // or news mode turns this off.
        listView.setHasMoreItems(true);
    }

    private void initViews(View v) {

        otherContents = (RelativeLayout) v.findViewById(R.id.otherContents);

        loadingScreen = (ProgressView) v.findViewById(R.id.loading_screen);
        // The full-screen spinner runs from view creation until the first response stops it.
        loadingScreen.start();

        horizontalProgressbar = (ProgressView) v.findViewById(R.id.horizontalProgressBar);

        listView = (PagingListView) v.findViewById(R.id.pagingListView);
        adapter = new LatestActivityAdapter(getActivity());

        listView.setOnItemClickListener(this);

        noDataPage = (NoDataPage) v.findViewById(R.id.noDataPage);
        // Both retry buttons restart the spinner and repeat the search; whether the list is reset
        // to page 1 depends on the current loadingMore value.
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                performSearch();
            }
        });

        noDataPageSmall = (NoDataPageSmall) v.findViewById(R.id.noDataPageSmall);
        noDataPageSmall.setOnBackClickListener(new NoDataPageSmall.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                performSearch();
            }
        });

        // Covers the case where setUserVisibleHint(true) arrived before the view existed.
        if (isVisibleHint & firstRequest) {
            firstRequest = false;
            enable();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opens the detail screen matching the item's type. Site, Deal and Event ids are parsed
        // with Integer.parseInt, so they must be numeric strings, while User passes the id as a
        // string; any other type does nothing.
        switch (adapter.getItem(position).type) {
            case "Site":
                startActivity(SiteDetailActivity.createIntent(getActivity(), Integer.parseInt(adapter.getItem(position).getId())));
                break;

            case "Deal":

                startActivity(DealDetailActivity.createIntent(getActivity(), Integer.parseInt(adapter.getItem(position).getId())));

                break;

            case "Event":
                startActivity(EventDetailActivity.createIntent(getActivity(), Integer.parseInt(adapter.getItem(position).getId())));
                break;

            case "User":
                startActivity(ProfileUserDetailActivity.createIntent(getActivity(), adapter.getItem(position).getId(), true));
        }
    }

    public void performSearch() {

        callingRequest = true;
        // A fresh load clears the list and hides the no-data page before fetching page 1.
        if (!loadingMore) {
            if (loadingScreen != null) {
                loadingScreen.start();
            }
            noDataPage.setVisibility(View.GONE);

            if (adapter != null) {
                adapter.removeAllItems();
            }
            page = 1;
        }

        // Only later pages use the thin progress bar; page 1 relies on the full-screen spinner.
        if (page > 1) {
            horizontalProgressbar.start();
        }

        // In news mode one request fetches exactly the unread notifications, e.g. 5 unread gives
        // PAGE_SIZE 5 and offset 0 on page 1.
        if (isNewsNotifications && mUserProfile.getUnReadSocialActivityNotification() > 0) {
            PAGE_SIZE = mUserProfile.getUnReadSocialActivityNotification();
        }

        // The offset skips earlier pages: page 3 with PAGE_SIZE 8 skips (3 - 1) * 8 = 16 items.
        ServiceHelper.getInstance().getUserSocialActivities(mUserProfile.getUserId(), PAGE_SIZE, ((page - 1) * PAGE_SIZE), isOwnActivity, isNewsNotifications, new Callback<SocialActivityResponse>() {
            @Override
            public void failure(RetrofitError error) {
                callingRequest = false;
                horizontalProgressbar.stop();
                loadingScreen.stop();

                // A failure on a later page keeps the loaded items; only a failed first page shows
                // the no-data page with a retry button.
                if (page == 1) {
                    loadingMore = false;
                    try {
                        adapter.removeAllItems();
                        noDataPage.setVisibility(View.VISIBLE);
                        noDataPage.setText(R.string.no_data_available);
                        noDataPage.setButtonText(getString(R.string.try_again));

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void success(SocialActivityResponse activityResponse, Response response) {
                callingRequest = false;
                horizontalProgressbar.stop();
                // A null body only stops the spinner and leaves page unchanged.
                if (activityResponse != null) {
                    processResponse(activityResponse);
                } else {
                    loadingScreen.stop();
                }

                // News notifications come as a single page, so paging is turned off after the
                // first reply.
                if (isNewsNotifications)
                    listView.setHasMoreItems(false);
            }
        });
    }

    private void processResponse(SocialActivityResponse activityResponse) {
        // The callback can arrive after the fragment has detached; then nothing is updated and
        // page does not advance.
        if (getActivity() == null) {
            return;
        }

        loadingScreen.stop();

        // A missing or empty activity list on page 1 shows a no-data page without a button; on a
        // later page it just ends paging.
        if (activityResponse.data == null || activityResponse.data.activities == null || activityResponse.data.activities.size() <= 0) {
            if (page == 1) {
                adapter.removeAllItems();
                noDataPage.setVisibility(View.VISIBLE);
                noDataPage.setText(R.string.no_data_available);
                noDataPage.hideButton();
                noDataPage.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_dark_blue));
            } else {
                listView.setHasMoreItems(false);
                loadingMore = false;
            }
        } else {
            // Hands the new items to the list, which appends them and keeps paging enabled.
            listView.onFinishLoading(true, activityResponse.data.activities);
        }

        page++;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The padding and the full-size, margin-free layout for otherContents apply only when
        // showing another user's activities.
        if (!isOwnActivity) {
            if (listView != null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.global_padding);
                listView.setPadding(padding, padding, padding, padding);
            }

            if (otherContents != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                otherContents.setLayoutParams(params);
            }
        }

    }

    /**
     * Returns this so the call can be chained after construction; it must run before the first
     * request.
     */
    public ProfileUserLatestActivitiesFragment setUserProfile(UserModel userProfile, boolean isOwnActivity) {

        this.mUserProfile = userProfile;
        this.isOwnActivity = isOwnActivity;

        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint is acted on: it is remembered, and enable() runs here if the view
        // already exists and has not been enabled yet.
        if (isVisibleToUser) {
            Log.d("Fragments", "fragment visible: " + this.getClass().getSimpleName());

            isVisibleHint = true;
            if (firstRequest && getView() != null) {
                firstRequest = false;
                enable();
            }
        }
    }

}
