/*
 * Shows a user's photos in a paged grid, nine per request, fetched with ServiceHelper.getPhotos
 * for the "User" entity and listed through the inner PicturesAdapter. enable() attaches the paging
 * listener and adapter once per view, after the fragment has been made visible, and each load-more
 * callback runs getPhotos unless a request is in flight. page only moves forward after a non-empty
 * result, so a retry after a failure asks for the same page again. Tapping a photo opens a
 * slideshow over all loaded pictures.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavex.app.R;
import com.elvavex.app.activity.GallerySlideShowActivity;
import com.elvavex.app.logic.model.PictureComment;
import com.elvavex.app.logic.model.PictureModel;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.util.ViewUtils;
import com.elvavex.app.view.NoDataPage;
import com.elvavex.app.view.NoDataPageSmall;
import com.elvavex.app.webservice.ServiceHelper;
import com.paging.listview.PagingGridView;
import com.rey.material.widget.ProgressView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileUserPicturesFragment extends ScrollHolderFragment {

    private PagingGridView galleryGrid;
    private PicturesAdapter adapter;
    private RelativeLayout otherContents;
    private ProgressView horizontalProgressbar;
    private ProgressView loadingScreen;
    private int page = 1;
    private boolean callingRequest;
    /**
     * Page 3 starts at offset (3 - 1) * 9 = 18.
     */
    public static final int PAGE_SIZE = 9;
    /**
     * Captured in onCreateView; the adapter and the failure callback's getString use it.
     */
    private Context mContext;
    private UserModel mUserProfile;
    private NoDataPage noDataPage;
    private NoDataPageSmall noDataPageSmall;
    private boolean firstRequest = true;
    private boolean isVisibleHint;

    @Override
    protected AbsListView getAbsListView() {
        return galleryGrid;
    }

    @Override
    protected RelativeLayout getOtherContents() {
        return otherContents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile_pictures, container, false);

        // Set before initViews, which builds the adapter with this context.
        mContext = getActivity();
        initViews(v);

        return v;
    }

    @Override
    public void onDestroyView() {

        // Emptying the adapter and resetting page and firstRequest lets a recreated view enable
        // itself again from page 1.
        adapter.clear();

        page = 1;
        firstRequest = true;

        super.onDestroyView();
    }

    private void enable() {

        // Unlike the list fragments there is no paging flag here; getPhotos always continues from
        // the current page.
        galleryGrid.setPagingableListener(new PagingGridView.Pagingable() {
            @Override
            public void onLoadMoreItems() {

                if (!callingRequest) {
                    getPhotos();
                }

            }
        });

        galleryGrid.setAdapter(adapter);
        galleryGrid.setHasMoreItems(true);
    }

    private void getPhotos() {

        // The first page shows the full-screen spinner; later pages use the thin bar.
        if (page == 1) {
            loadingScreen.start();
        } else {
            horizontalProgressbar.start();
        }
        callingRequest = true;

        ServiceHelper.getInstance().getPhotos("User", mUserProfile.getUserId(), PAGE_SIZE, ((page - 1) * PAGE_SIZE), new Callback<PictureComment>() {
            @Override
            public void failure(RetrofitError error) {
                loadingScreen.stop();
                horizontalProgressbar.stop();
                callingRequest = false;

                // Every failure, on any page, shows the error page with a retry button.
                noDataPage.setVisibility(View.VISIBLE);
                noDataPage.setText(R.string.error_in_get_data);
                noDataPage.setButtonText(mContext.getString(R.string.try_again));
                noDataPage.showButton();
            }

            @Override
            public void success(PictureComment pictureComment, Response response) {

                loadingScreen.stop();
                horizontalProgressbar.stop();
                callingRequest = false;

                // A null body is handled like a network failure, with null passed as the error.
                if (pictureComment == null) {
                    failure(null);
                } else if (pictureComment.getPictures() == null || pictureComment.getPictures().size() == 0) {
                    galleryGrid.setHasMoreItems(false);
                    if (page == 1) {
                        noDataPage.setVisibility(View.VISIBLE);
                        noDataPage.setText(R.string.no_data_available);
                        noDataPage.hideButton();
                    }
                } else {
                    // Appends the pictures; this is the only place page advances.
                    galleryGrid.onFinishLoading(true, pictureComment.getPictures());
                    page++;
                }
            }
        });
    }

    private void initViews(View v) {

        otherContents = (RelativeLayout) v.findViewById(R.id.otherContents);

        loadingScreen = (ProgressView) v.findViewById(R.id.loading_screen);
        horizontalProgressbar = (ProgressView) v.findViewById(R.id.horizontalProgressBar);

        galleryGrid = (PagingGridView) v.findViewById(R.id.galleryGrid);
        // The column count comes from ViewUtils for the current activity.
        galleryGrid.setNumColumns(ViewUtils.getGridViewNumColumns(getActivity()));
        adapter = new PicturesAdapter(mContext);
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The slideshow gets the tapped position, that photo's title and id, the entity
                // type and user id, and the full list of loaded pictures so it can page through
                // them.
                startActivity(GallerySlideShowActivity.createIntent(getActivity(), position,
                        false, false,
                        adapter.getItem(position).Title,
                        adapter.getItem(position).photoId,
                        "User",
                        mUserProfile.getUserId(),// entity key
                        adapter.getItems()));
            }
        });

        noDataPage = (NoDataPage) v.findViewById(R.id.noDataPage);
        noDataPage.setBackgroundColorWhite();
        // Hides the error page and refetches the current page, which a failure never advanced.
        noDataPage.setOnBackClickListener(new NoDataPage.OnBackClickListener() {
            @Override
            public void onBackClick() {
                noDataPage.setVisibility(View.GONE);
                getPhotos();
            }
        });

        noDataPageSmall = (NoDataPageSmall) v.findViewById(R.id.noDataPageSmall);
        noDataPageSmall.setOnBackClickListener(new NoDataPageSmall.OnBackClickListener() {
            @Override
            public void onBackClick() {
                getPhotos();
            }
        });

        // Covers the case where the fragment became visible before its view existed.
        if (isVisibleHint & firstRequest) {
            firstRequest = false;
            enable();
        }
    }

    /**
     * Grid adapter that reads the items list held by its PagingBaseAdapter base class.
     */
    public class PicturesAdapter extends com.paging.listview.PagingBaseAdapter<PictureModel> {

        private Context context;

        public PicturesAdapter(Context context) {
            super();

            this.context = context;
        }

        /**
         * Empties the list in place when one exists.
         */
        public void clear() {
            if (items != null) {
                items.clear();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PictureModel getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids come from each picture's own ID.
            return getItem(i).Picture.getID();
        }

        public List<PictureModel> getItems() {
            return items;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Inflates and caches child views only for a new cell; recycled cells reuse the
            // ViewHolder stored in their tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.row_gallery_grid_item_with_title, viewGroup, false);

                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.image);
                holder.imageName = (TextView) view.findViewById(R.id.imageName);


                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Loads the medium-sized image into the recycled ImageView.
            ImageLoaderHelper.displayImage(context, holder.image, getItem(i).Picture.getMediumImageUrl(), null, null);

            // A null or empty title hides the label with INVISIBLE, which keeps its layout space.
            if (!TextUtils.isEmpty(getItem(i).Title)) {
                holder.imageName.setText(getItem(i).Title);
                holder.imageName.setVisibility(View.VISIBLE);
            } else {
                holder.imageName.setVisibility(View.INVISIBLE);
            }


            return view;
        }

        /**
         * Holds a cell's image and title views so getView skips findViewById on recycled cells.
         */
        public class ViewHolder {

            public ImageView image;
            public TextView imageName;
        }
    }

    /**
     * Returns this for chaining; must run before the first request, which reads the user id.
     */
    public ProfileUserPicturesFragment setUserProfile(UserModel userProfile) {

        this.mUserProfile = userProfile;

        return this;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A true hint is remembered, and enable() runs here if the view exists and has not been
        // enabled yet.
        if (isVisibleToUser) {
            isVisibleHint = true;
            if (firstRequest && getView() != null) {
                firstRequest = false;
                enable();
            }
        }
    }
}
