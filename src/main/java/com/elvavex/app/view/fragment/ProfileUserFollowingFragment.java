/*
 * Shows the followees, followers or blocked users of a user, chosen by mFollowingTypeStatus, as a
 * paged list of PAGE_SIZE rows with pull-to-refresh and a retry page. setType and setUser must
 * come before the view is created, because initViews builds the adapter from them and every
 * request sends mUser's id. Paging is enabled once per view by initViews or setUserVisibleHint.
 * Load-more events set loadingMore and reach performSearch, refresh and retry go through
 * resetPerformSearch, and responses end in processResponse. Each request takes a number from
 * requestSeq, and its callbacks return early unless it is still the latest, so a refresh discards
 * replies to older requests.
 */
package com.elvavex.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.FollowResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.adapter.FollowingListAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Followee, follower or blocked users list of a user.
 */
public class ProfileUserFollowingFragment extends Fragment {
    /**
     * With 12 rows per page the offset is (page - 1) * 12, so page 3 starts at 24.
     */
    private final int PAGE_SIZE = 12;
    private PagingListView listView;
    private FollowingListAdapter adapter;
    private int page = 1;
    /**
     * Set by the load-more listener before requesting; when false, performSearch clears the list
     * and starts at page 1. resetPerformSearch and an empty later page set it back to false.
     */
    private boolean loadingMore;
    private boolean firstRequest = true;
    private boolean isOtherUser; // is other user or logged in user
    /**
     * Set by every performSearch and cleared by the latest request's callbacks; the load-more
     * listener starts no request while it is set, but refresh and retry call performSearch
     * regardless.
     */
    private boolean callingRequest;
    /**
     * Count of issued requests; each callback compares its own number with it to detect that a
     * newer request has started.
     */
    private int requestSeq;
    private ProgressView loadingScreen, horizontalProgressbar;
    private NoDataPage noDataPage;
    private boolean isVisibleHint;          // is fragment visible
    private UserModel mUser;
    /**
     * Sent to the service as the list type and used to pick the empty-list text; the shown code
     * checks "followee", "follower" and "block".
     */
    public String mFollowingTypeStatus;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * In notification mode the adapter receives the user's unread follow notifications, and paging
     * stops after a successful response.
     */
    private boolean isNotifications;


    public void setType(final String type) {
        this.mFollowingTypeStatus = type;
    }

    public void setUser(final UserModel userModel, final boolean isOtherUser) {
        // Read by initViews and performSearch, so this must be set before the view is created;
        // isOtherUser is used only to build the adapter.
        this.mUser = userModel;
        this.isOtherUser = isOtherUser;
    }

    public ProfileUserFollowingFragment setNewsNotifications(final boolean value)
    {
        this.isNotifications = value;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_following, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Lets a recreated view restart at page 1 and enable paging again.
        adapter.clear();
        this.firstRequest = true;
        this.page = 1;
        super.onDestroyView();
    }

    /**
     * initialize views
     *
     * @param view main view
     */
    private void initViews(View view) {
        loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
        loadingScreen.start();
        horizontalProgressbar = (ProgressView) view.findViewById(R.id.horizontalProgressBar);

        listView = (PagingListView) view.findViewById(R.id.pagingListView);
        listView.setDrawingCacheEnabled(false);

        // The adapter receives the type and owner flag at creation, so calling setType or setUser
        // later does not change what it was given.
        adapter = new FollowingListAdapter(getActivity(), this.mFollowingTypeStatus, this.isOtherUser);

        // Needs mUser to be set, since it reads the unread follow notifications from it.
        if (this.isNotifications)
            adapter.setLatestAddedFriends(this.mUser.getUnReadFollowNotification());

        // pull to refresh
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.base_blue));
        // Pulling to refresh resets paging and reloads from page 1 at once, even while a request
        // is pending; the older reply is then ignored through requestSeq.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPerformSearch(true);
            }
        });

        noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
        noDataPage.setIcon(R.string.icon_users);
        noDataPage.setBackgroundColorWhite();
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                resetPerformSearch(true);
            }
        });

        // if already visible, start paging
        if (isVisibleHint & firstRequest) {
            firstRequest = false;
            enable();
        }
    }

    /**
     * perform a search to find list of followings
     */
    public void performSearch() {
        callingRequest = true;
        // Numbering the request first lets the callbacks tell whether a newer one has started
        // since; a refresh issued while request 4 is out becomes request 5, and request 4's reply
        // is ignored.
        final int requestId = ++requestSeq;
        if (!loadingMore) {
            if (loadingScreen != null)
                loadingScreen.start();
            noDataPage.setVisibility(View.GONE);
            if (adapter != null)
                adapter.removeAllItems();
            page = 1;
        }

        // show progress for next pages
        if (page > 1)
            horizontalProgressbar.start();

        // Arguments are type, user id, offset and page size; page 2 sends offset 12.
        ServiceHelper.getInstance().getFollow(this.mFollowingTypeStatus, this.mUser.getUserId(),
                (page - 1) * PAGE_SIZE, PAGE_SIZE,
                new Callback<FollowResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        if (requestId != requestSeq)
                            return;
                        callingRequest = false;
                        horizontalProgressbar.stop();
                        loadingScreen.stop();
                        swipeRefreshLayout.setRefreshing(false);
                        // Only a first-page failure shows the retry page; a failed later page just
                        // stops the progress bars and keeps the loaded rows.
                        if (page == 1) {
                            noDataPage.setVisibility(View.VISIBLE);
                            noDataPage.setText(R.string.error_in_get_data);
                            noDataPage.setButtonText(noDataPage.getContext().getString(R.string.try_again));
                            noDataPage.showButton();
                        }
                    }

                    @Override
                    public void success(FollowResponse followResponse, Response response) {
                        if (requestId != requestSeq)
                            return;
                        // A null body is not processed; the refresh indicator is hidden either
                        // way.
                        if (followResponse != null) {
                            callingRequest = false;
                            horizontalProgressbar.stop();
                            processResponse(followResponse);
                        }

                        // hide swipeRefreshLayout progress bar
                        if (swipeRefreshLayout.isRefreshing())
                            swipeRefreshLayout.setRefreshing(false);

                        // if it's notification so we disable paging
                        if (isNotifications)
                            listView.setHasMoreItems(false);
                    }
                });
    }

    /**
     * process response followResponse and gets list of followings.
     *
     * @param response FollowResponse
     */
    private void processResponse(FollowResponse response) {
        // The full-screen spinner stops for every processed response, empty or not.
        loadingScreen.stop();
        // A null or empty list on page 1 shows the type-specific empty text without a retry
        // button; on a later page it ends paging.
        if (response.data == null || response.data.size() <= 0) {
            if (page == 1) {
                adapter.removeAllItems();
                noDataPage.setVisibility(View.VISIBLE);
                noDataPage.setText(getEmptyListMessageId());
                noDataPage.hideButton();
            } else {
                // we loaded last page, so set hasMoreItems to false
                listView.setHasMoreItems(false);
                loadingMore = false;
            }
        } else {
            // Rows are appended; loadingMore stays as the listener set it.
            listView.onFinishLoading(true, response.data);
        }
        // page advances after each processed response, so the next load-more asks for the
        // following offset.
        page++;
    }

    /**
     * set pagingable listener, gets the first set of following users and
     * hasMoreItem.
     */
    private void enable() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Setting loadingMore before the call makes performSearch append rather than
                // clear; while a request is pending the event is dropped, though loadingMore stays
                // true.
                loadingMore = true;
                if (!callingRequest)
                    performSearch();
            }
        });

        listView.setAdapter(adapter);

        listView.setHasMoreItems(true);
    }

    /**
     * get type of empty page string, those responses that is none of types
     * return empty page string
     *
     * @return message string id
     */
    private int getEmptyListMessageId() {
        // Defaults to the blocked-users text, so any other type gets it too; mFollowingTypeStatus
        // must be non-null, as equals is called on it.
        int message = R.string.you_have_no_block_user;
        if (mFollowingTypeStatus.equals("followee"))
            message = R.string.you_have_no_followee_user;
        else if (mFollowingTypeStatus.equals("follower"))
            message = R.string.you_have_no_follower_user;
        else if (mFollowingTypeStatus.equals("block"))
            message = R.string.you_have_no_block_user;

        return message;
    }

    /**
     * reset perform search for following users.
     *
     * @param performNow if is true will start process if set false then perform
     *                   search will be invoked when scrolling down
     */
    public void resetPerformSearch(boolean performNow) {
        // Resetting loadingMore and page makes the next performSearch clear the list and fetch
        // from offset 0; with performNow false nothing is requested here.
        loadingMore = false;
        page = 1;
        if (performNow)
            performSearch();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Log.d("Fragments", "fragment visible: " + getClass().getSimpleName());
            isVisibleHint = true;

            // if it has not ever been run, run it
            if (firstRequest && getView() != null) {
                // If the view does not exist yet, initViews enables paging when it runs, because
                // isVisibleHint is now true.
                firstRequest = false;
                enable();
            }
        }
    }
}
