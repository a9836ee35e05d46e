/*
 * Shows a paged list of the sites a user hangs out at, fetched with ServiceHelper.getHangout and
 * appended to a PagingListView under a header showing the user's hangout count. enable() attaches
 * the paging listener and adapter once per view, when the view exists and the fragment has been
 * made visible. performSearch then requests PAGE_SIZE sites at offset (page - 1) * PAGE_SIZE, and
 * processResponse appends them or shows a no-data page before advancing page. setUserProfile must
 * be called before onCreateView, because initViews reads the hangout count from the profile.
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
import com.elvavex.app.activity.SiteDetailActivity;
import com.elvavex.app.logic.model.HangoutResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.adapter.SimpleAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileUserPatooghFragment extends ScrollHolderFragment implements AdapterView.OnItemClickListener {

    private SimpleAdapter adapter;
    private PagingListView listView;
    private RelativeLayout otherContents;
    private ProgressView horizontalProgressbar;
    private ProgressView loadingScreen;
    /**
     * Set by the paging listener; while false, performSearch resets the list and starts again from
     * page 1.
     */
    private boolean loadingMore;
    /**
     * Fixed page size, so page 2 starts at offset 8.
     */
    public static final int PAGE_SIZE = 8;
    private int page = 1;
    /**
     * True while a request is in flight, so load-more callbacks do not stack requests.
     */
    private boolean callingRequest;
    private UserModel mUserProfile;
    private NoDataPage noDataPage;
    private boolean firstRequest = true;
    private boolean isVisibleHint;

    @Override
    protected AbsListView getAbsListView() {
        return listView;
    }

    @Override
    protected RelativeLayout getOtherContents() {
        return otherContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_patoogh, container, false);

        initViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {

        // Emptying the adapter and resetting firstRequest and page lets a recreated view enable
        // itself again from page 1.
        adapter.clear();

        firstRequest = true;
        page = 1;

        super.onDestroyView();
    }

    private void enable() {

        // Each load-more callback marks the call as paging so existing sites are kept, and it does
        // nothing more while a request is running.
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
        listView.setHasMoreItems(true);
    }

    private void initViews(View v) {

        otherContents = (RelativeLayout) v.findViewById(R.id.otherContents);

        loadingScreen = (ProgressView) v.findViewById(R.id.loading_screen);
        loadingScreen.start();

        horizontalProgressbar = (ProgressView) v.findViewById(R.id.horizontalProgressBar);

        listView = (PagingListView) v.findViewById(R.id.pagingListView);
        // The header takes list position 0, so every adapter index is the list position minus one.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.profile_user_page_header, listView, false);
        listView.addHeaderView(header);

        PersianTextView profile_user_count_count =  (PersianTextView) header.findViewById(R.id.profile_user_count_count);
        // Reads mUserProfile here, so the profile must be set before the view is created.
        profile_user_count_count.setText(String.format(getString(R.string.profile_header_patoogh), mUserProfile.getHangoutCount()));



        adapter = new SimpleAdapter(getActivity(), false);

        listView.setOnItemClickListener(this);

        noDataPage = (NoDataPage) v.findViewById(R.id.noDataPage);
        noDataPage.setBackgroundColorWhite();
        // Retry restarts the spinner and repeats the search from the current paging state.
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                performSearch();
            }
        });

        // Covers the case where the fragment became visible before its view existed.
        if (isVisibleHint & firstRequest) {
            firstRequest = false;
            enable();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header and is ignored; tapping position 3 opens adapter item 2.
        if (position != 0) {
            startActivity(SiteDetailActivity.createIntent(getActivity(), adapter.getItem(position - 1).id));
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

        if (page > 1) {
            horizontalProgressbar.start();
        }

        // Offset example: page 3 with PAGE_SIZE 8 skips (3 - 1) * 8 = 16 sites.
        ServiceHelper.getInstance().getHangout(mUserProfile.getUserId(), PAGE_SIZE, ((page - 1) * PAGE_SIZE), new Callback<HangoutResponse>() {
            @Override
            public void failure(RetrofitError error) {
                callingRequest = false;
                horizontalProgressbar.stop();
                loadingScreen.stop();
                // The progress views are stopped first; a detached fragment then skips the no-data
                // page, since getString needs an attached fragment.
                if (!isAdded()) return;

                // Only a failed first page shows the error page with a retry button; later
                // failures keep the loaded sites.
                if (page == 1) {
                    noDataPage.setVisibility(View.VISIBLE);
                    noDataPage.setText(R.string.error_in_get_data);
                    noDataPage.setButtonText(getString(R.string.try_again));
                    noDataPage.showButton();
                }
            }

            @Override
            public void success(HangoutResponse hangoutResponse, Response response) {
                // Only a non-null body clears callingRequest, stops the thin bar and is processed.
                if (hangoutResponse != null) {
                    callingRequest = false;
                    horizontalProgressbar.stop();

                    processResponse(hangoutResponse);
                }
            }
        });
    }

    private void processResponse(HangoutResponse hangoutResponse) {

        loadingScreen.stop();

        // A missing or empty site list on page 1 shows a no-data page without a button; on a later
        // page it just ends paging.
        if (hangoutResponse.data == null || hangoutResponse.data.sites == null || hangoutResponse.data.sites.size() <= 0) {
            if (page == 1) {
                adapter.removeAllItems();
                noDataPage.setVisibility(View.VISIBLE);

                noDataPage.setText(R.string.no_data_available);
                noDataPage.hideButton();
            } else {
                listView.setHasMoreItems(false);
                loadingMore = false;
            }
        } else {
            listView.onFinishLoading(true, hangoutResponse.data.sites);
        }

        // Advances after every processed response, empty ones included.
        page++;
    }

    /**
     * Returns this for chaining; must run before onCreateView.
     */
    public ProfileUserPatooghFragment setUserProfile(UserModel userProfile) {

        this.mUserProfile = userProfile;

        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint is acted on: it is remembered, and enable() runs here if the view
        // exists and has not been enabled yet.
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
