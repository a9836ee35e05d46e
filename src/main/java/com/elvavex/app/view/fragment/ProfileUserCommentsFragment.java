/*
 * Shows a user's comments as a paged list under a header with the comment count, fetching
 * PAGE_SIZE items at a time from ServiceHelper.getComments. Paging is switched on once per view,
 * by whichever of initViews and setUserVisibleHint sees both a created view and a visible
 * fragment. The list's pagingable listener then calls performSearch, whose callback hands results
 * to processResponse. The fields page, loadingMore and callingRequest are shared across these
 * steps: page is the next 1-based page, loadingMore decides whether a call appends or restarts at
 * page 1, and callingRequest lets only one request run at a time. setUserProfile must be called
 * before the view is created.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.logic.model.CommentResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.CalendarTool;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.NoDataPageSmall;
import com.elvavex.app.view.dialog.ProfilePictureDialog;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingListView;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.ArrayList;

/**
 * Comments fragment of a user profile.
 */
public class ProfileUserCommentsFragment extends ScrollHolderFragment {
    /**
     * Items per request; since pages are numbered from 1, the offset sent is (page - 1) * 8, so
     * page 3 asks from offset 16.
     */
    public static final int PAGE_SIZE = 8;

    // user profile info
    private UserModel mUserProfile;

    private PagingListView listView;
    private CommentListAdapter adapter;
    /**
     * 1-based number of the page to request next; only processResponse advances it, so a failed
     * request leaves it unchanged and a retry asks for the same page again.
     */
    private int page = 1;
    /**
     * When true, performSearch appends the next page; when false it clears the list and restarts
     * at page 1. It turns true after a non-empty page and back to false after an empty later page.
     */
    private boolean loadingMore = false;
    /**
     * True while paging has not yet been enabled for the current view; cleared by whichever path
     * calls enable first, and set again in onDestroyView so a recreated view enables paging once
     * more.
     */
    private boolean firstRequest = true;
    /**
     * Set once the fragment becomes visible; the shown code never sets it back to false.
     */
    private boolean isVisibleHint;          // is fragment visible
    /**
     * Blocks overlapping requests. It is set before the service call and cleared by either
     * callback.
     */
    private boolean callingRequest;
    /**
     * loadingScreen covers the first page load and retries; horizontalProgressbar runs only while
     * a page after the first is loading.
     */
    private ProgressView loadingScreen, horizontalProgressbar;
    /**
     * noDataPage reports an empty or failed first page and can offer a retry; noDataPageSmall
     * reports a failed later page while the loaded rows stay in the list.
     */
    private NoDataPage noDataPage;
    private NoDataPageSmall noDataPageSmall;
    private RelativeLayout otherContents;

    /**
     * set user profile
     *
     * @param user UserModel
     * @return fragment object
     */
    public ProfileUserCommentsFragment setUserProfile(final UserModel user) {
        // Must run before onCreateView, because initViews reads the comment count for the header
        // and performSearch dereferences the profile for its user id. Returns this so the call can
        // be chained after construction.
        this.mUserProfile = user;
        return this;
    }

    @Override
    protected AbsListView getAbsListView() {
        // Both hooks for ScrollHolderFragment return null until initViews has run.
        return listView;
    }

    @Override
    protected RelativeLayout getOtherContents() {
        return otherContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_comments, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter and resetting firstRequest and page lets a recreated view start
        // again from page 1 and enable paging anew.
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
        otherContents = (RelativeLayout) view.findViewById(R.id.otherContents);
        loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
        // The spinner runs from the start and stops only when processResponse or failure handles a
        // response.
        loadingScreen.start();
        horizontalProgressbar = (ProgressView) view.findViewById(R.id.horizontalProgressBar);

        listView = (PagingListView) view.findViewById(R.id.pagingListView);

        // init header
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.profile_user_page_header, listView, false);
        // The header is added before enable sets the adapter; older ListView versions reject
        // addHeaderView after setAdapter. As a header it is not one of the adapter's positions, so
        // position 0 in getView is the first comment.
        listView.addHeaderView(headerView);

        // initiate header views
        PersianTextView txtCount = (PersianTextView) headerView.findViewById(R.id.profile_user_count_count);

        // if we have user profile, update counts
        if (mUserProfile != null)
            txtCount.setText(String.format(getString(R.string.profile_header_comments), mUserProfile.getCommentCount()));

        // adapter starts empty, items are added while paging
        adapter = new CommentListAdapter(getActivity());

        noDataPage = (NoDataPage) view.findViewById(R.id.noDataPage);
        noDataPage.setBackgroundColorWhite();
        // The full-page retry restarts the spinner and calls performSearch, which itself ignores
        // the call while a request is running.
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                performSearch();
            }
        });

        noDataPageSmall = (NoDataPageSmall) view.findViewById(R.id.noDataPageSmall);
        // The small retry leaves loadingMore as it is, so performSearch asks again for the later
        // page that failed instead of reloading the whole list.
        noDataPageSmall.setOnBackClickListener(new NoDataPageSmall.OnBackClickListener() {
            @Override
            public void onBackClick() {
                loadingScreen.start();
                if (!callingRequest)
                    performSearch();
            }
        });

        // if already visible, start paging
        if (isVisibleHint & firstRequest) {
            // Covers the case where setUserVisibleHint(true) arrived before the view existed and
            // so could not enable paging itself.
            firstRequest = false;
            enable();
        }
    }

    /**
     * perform search to find list of comments
     */
    public void performSearch() {
        // A call made while callingRequest is set does nothing, whether it comes from a load-more
        // event or a retry button.
        if (!callingRequest) {
            callingRequest = true;
            noDataPageSmall.setVisibility(View.GONE);
            // A fresh load, with loadingMore false, removes existing rows and rewinds to page 1
            // before requesting.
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

            // Sends the fixed "User" and "insert" arguments, the profile's user id, PAGE_SIZE and
            // the offset; for example page 2 sends offset 8.
            ServiceHelper.getInstance().getComments("User", "insert",
                    mUserProfile.getUserId(), PAGE_SIZE, (page - 1) * PAGE_SIZE, new Callback<CommentResponse>() {

                        @Override
                        public void failure(RetrofitError error) {
                            // Clearing callingRequest first lets either retry button issue a new
                            // request.
                            callingRequest = false;
                            horizontalProgressbar.stop();
                            loadingScreen.stop();
                            // getString and the view updates can throw IllegalStateException once
                            // the fragment is no longer attached to its activity; such a failure
                            // is only printed.
                            try {
                                if (page == 1) {
                                    noDataPage.setVisibility(View.VISIBLE);
                                    noDataPage.setText(R.string.error_in_get_data);
                                    noDataPage.setButtonText(getString(R.string.try_again));
                                    noDataPage.showButton();
                                } else {
                                    // Passes false with an empty list so no rows are added, then
                                    // shows the small retry panel under the loaded rows.
                                    listView.onFinishLoading(false, new ArrayList<CommentResponse.CommentModel>());
                                    noDataPageSmall.setVisibility(View.VISIBLE);
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void success(CommentResponse response, Response httpResponse) {
                            // A missing body is handled like a failure; only a non-null body is processed.
                            if (response == null) {
                                // failure never reads its argument, so passing null reuses its
                                // error display for a missing body.
                                failure(null);
                            } else {
                                callingRequest = false;
                                horizontalProgressbar.stop();
                                processResponse(response);
                            }
                        }
                    });
        }
    }

    /**
     * process response CommentResponse and gets list of comments.
     *
     * @param response CommentResponse
     */
    private void processResponse(CommentResponse response) {
        // A missing data block, a missing item list and an empty list all count as no items.
        if (response.data == null || response.data.items == null || response.data.items.size() <= 0) {
            if (page == 1) {
                // An empty first page clears the list and shows the no-data text without a retry
                // button.
                adapter.removeAllItems();
                noDataPage.setVisibility(View.VISIBLE);
                noDataPage.setText(R.string.no_data_available);
                noDataPage.hideButton();
            } else {
                // we loaded last page, so set hasMoreItems to false
                listView.setHasMoreItems(false);
                // An empty later page ends paging; loadingMore returns to false, so a later
                // performSearch would start again from page 1.
                loadingMore = false;
            }
        } else {
            // Setting loadingMore here makes the next load-more call append the following page
            // instead of clearing the list.
            loadingMore = true;
            listView.onFinishLoading(true, response.data.items);
        }
        loadingScreen.stop();
        // page advances after every processed response, empty ones included; after page 1 returns
        // 8 items, the next request is page 2 at offset 8.
        page++;
    }

    /**
     * set pagingable listener and hasMoreItem.
     */
    private void enable() {
        // Every load-more event from the list goes straight to performSearch, which drops it while
        // a request is pending.
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                performSearch();
            }
        });

        listView.setAdapter(adapter);

        // enable issues no request itself; the first page is requested through the pagingable
        // listener.
        listView.setHasMoreItems(true);
    }

    /**
     * Binds CommentModel rows held in PagingBaseAdapter's items list, which PagingListView fills
     * through onFinishLoading.
     */
    public class CommentListAdapter extends com.paging.listview.PagingBaseAdapter<CommentResponse.CommentModel> {
        private Context mContext;
        private LayoutInflater inflater;
        private int mResourceID, transparentColor;

        /**
         * Caches a row's child views in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public View commentLayout, commentImageContainer;
            public ImageView avatar, commentImage;
            public TextView name, date, body;
            public TextView likeCount, dislikeCount;
            public IconTextView likeBtn, dislikeBtn;

            public ViewHolder(final View view) {
                commentLayout = view.findViewById(R.id.inputCommentLayout);
                avatar = (ImageView) view.findViewById(R.id.avatar);
                name = (TextView) view.findViewById(R.id.profileName);
                date = (TextView) view.findViewById(R.id.commentDate);
                body = (TextView) view.findViewById(R.id.commentBody);
                commentImage = (ImageView) view.findViewById(R.id.commentPhoto);
                commentImageContainer = view.findViewById(R.id.commentImageContainer);
                dislikeCount = (TextView) view.findViewById(R.id.dislikeCount);
                likeCount = (TextView) view.findViewById(R.id.likeCount);
                likeBtn = (IconTextView) view.findViewById(R.id.btnLike);
                dislikeBtn = (IconTextView) view.findViewById(R.id.btnDislike);
            }
        }

        public CommentListAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
            // Read once here because getView applies it to every odd row.
            transparentColor = mContext.getResources().getColor(R.color.transparent);
            mResourceID = R.layout.row_user_profile_comments;
        }

        /**
         * Empties the item list, if there is one, and redraws; called from onDestroyView.
         */
        public void clear() {
            if (items != null)
                items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CommentResponse.CommentModel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are inflated only when none is offered for reuse; a recycled row reuses the
            // holder in its tag, so every field below is set on each call to overwrite the
            // previous comment's values.
            if (convertView == null) {
                convertView = inflater.inflate(mResourceID, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CommentResponse.CommentModel commentModel = getItem(position);

            // Any failure building or loading the icon URL, for example a null categoryIcon, is
            // ignored and clears the avatar image.
            try {
                ImageLoaderHelper.displayImage(mContext, holder.avatar, commentModel.categoryIcon.getURL("white", "128"));
            } catch (Exception e) {
                holder.avatar.setImageDrawable(null);
            }

            // A non-empty colorCode goes through Color.parseColor, which accepts forms such as
            // #RRGGBB and throws IllegalArgumentException for unknown strings; a null or empty
            // code falls back to base_blue.
            if (!TextUtils.isEmpty(commentModel.colorCode))
                holder.avatar.setBackgroundColor(Color.parseColor(commentModel.colorCode));
            else
                holder.avatar.setBackgroundColor(mContext.getResources().getColor(R.color.base_blue));

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // do not open the dialog if large sized profile image is empty
                    if (TextUtils.isEmpty(commentModel.largeProfileImageUrl))
                        return;

                    // open large sized profile image in a dialog
                    ProfilePictureDialog dlgProfilePhoto = new ProfilePictureDialog();
                    dlgProfilePhoto.setImageUrl(commentModel.largeProfileImageUrl);
                    // The cast needs the context given to the constructor to be an
                    // AppCompatActivity; the fragment passes getActivity().
                    dlgProfilePhoto.show(((android.support.v7.app.AppCompatActivity) mContext).getSupportFragmentManager(),
                            ProfilePictureDialog.class.getSimpleName());
                }
            });

            holder.name.setText(commentModel.title);

            // createdDate must begin with a four-digit year, a two-digit month at offsets 5-6 and
            // a two-digit day at 8-9. Shorter text throws StringIndexOutOfBoundsException and
            // non-digits throw NumberFormatException. The parts go to CalendarTool, whose
            // getIranianDate gives the shown text.
            final int year = Integer.valueOf(commentModel.createdDate.substring(0, 4));
            final int month = Integer.valueOf(commentModel.createdDate.substring(5, 7));
            final int day = Integer.valueOf(commentModel.createdDate.substring(8, 10));
            final CalendarTool calendarTool = new CalendarTool(year, month, day);
            holder.date.setText(calendarTool.getIranianDate());

            holder.body.setText(commentModel.bodyText);

            // Concatenating with an empty string passes a CharSequence, so the setText(int)
            // overload, which takes a string resource id, is not used.
            holder.dislikeCount.setText("" + commentModel.disLikeCount);
            holder.likeCount.setText("" + commentModel.likeCount);

            // The photo area is shown only when a large image URL exists and hidden otherwise, so
            // a recycled row does not keep the previous comment's photo.
            if (!TextUtils.isEmpty(commentModel.displayLargeImageUrl)) {
                holder.commentImageContainer.setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(mContext, holder.commentImage,
                        commentModel.displayLargeImageUrl, null, null);
            } else
                holder.commentImageContainer.setVisibility(View.GONE);

            // Rows alternate: even positions get the rounded light-gray drawable and odd ones a
            // transparent background, so position 0 is gray and position 1 plain.
            if (position % 2 != 0)
                holder.commentLayout.setBackgroundColor(transparentColor);
            else
                holder.commentLayout.setBackgroundResource(R.drawable.rectangle_gray_light3_round);

            return convertView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible is handled; becoming hidden changes nothing.
        if (isVisibleToUser) {
            Log.d("Fragments", "fragment visible: " + getClass().getSimpleName());
            isVisibleHint = true;

            // if it has not ever been run, run it
            if (firstRequest && getView() != null) {
                // If the view does not exist yet, initViews enables paging when it runs, because
                // isVisibleHint is now set.
                firstRequest = false;
                enable();
            }
        }
    }
}
