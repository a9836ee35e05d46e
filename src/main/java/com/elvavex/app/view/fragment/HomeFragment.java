/*
 * Shows the home screen: a list of home rows fetched from the web service, topped by an image
 * slider header when the response carries sliders. The response is kept in a field, so when only
 * the view is rebuilt, for example on return from the back stack, the slider and list are rebuilt
 * from it without a new request. performSearch fetches the data, then setUpSlider adds and fills
 * the header before the list adapter is set. Tapping a row hands its more-results request to
 * MainActivity, while tapping a slide opens a ShowMoreResultFragment in the search container.
 */
package com.elvavex.app.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.R;
import com.elvavex.app.activity.MainActivity;
import com.elvavex.app.logic.model.HomeResponse;
import com.elvavex.app.logic.model.HomeRow;
import com.elvavex.app.logic.model.SearchRequest;
import com.elvavex.app.logic.model.Sliders;
import com.elvavex.app.util.ImageLoaderHelper;
import com.elvavex.app.view.adapter.HomeListAdapter;
import com.elvavex.app.webservice.ServiceHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.rey.material.widget.ProgressView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import lib.elvavexAssets.customui.widget.PersianTextView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, SearchableFragment
{
    public static final String TAG_HOME_FRAGMENT = "HomeFragment";
    private ListView listView;
    private ProgressView loadingScreen;
    /**
     * Last home response received; null until the first successful load. setUpSlider reads it, so
     * setUpSlider must only run once this is set.
     */
    private HomeResponse response;
    private View sliderView;

    private final int SLIDER_CHANGE_INTERVAL = 6000;
    /**
     * Index of the slide whose title is shown; written by onPageSelected and read when the title
     * animation swaps the text.
     */
    private int mCurrentPageNumber = 0;
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        loadingScreen = (ProgressView) view.findViewById(R.id.loading_screen);
        listView = (ListView) view.findViewById(R.id.list_home);
        listView.setScrollingCacheEnabled(false);
        // Inflated with the list as parent only to get matching layout params; setUpSlider
        // attaches it later as a list header.
        sliderView = inflater.inflate(R.layout.slider_home_fragment,listView,false);
        // A null response means nothing has been loaded yet, so a fetch starts. Otherwise the
        // cached data is used, with setUpSlider run before setAdapter so the header is added
        // before the adapter, an order older ListView versions require.
        if (response == null)
            performSearch(null);
        else {
            setUpSlider();
            listView.setAdapter(new HomeListAdapter((MainActivity) getActivity(), response));
        }
        listView.setOnItemClickListener(this);
        return view;
    }

    private void showMoreResultFragment(String moreSearchTitle, SearchRequest moreSearchRequest) {

        ((MainActivity) getActivity()).setToolbarTitle(moreSearchTitle);
        ((MainActivity) getActivity()).refiningToolbar();
        ShowMoreResultFragment showMoreResultFragment = new ShowMoreResultFragment();
        showMoreResultFragment.setSearchRequest(moreSearchRequest);
        // The same slide animation is used for enter, exit and the pop pair, so going back
        // reverses it; the back-stack entry lets Back restore the home list.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_back_to_bottom, R.anim.slide_in_from_bottom, R.anim.slide_out_back_to_bottom)
                .addToBackStack("MoreResultFragment")
                .replace(R.id.searchFragment, showMoreResultFragment, TAG_HOME_FRAGMENT)
                .commit();


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
    {
        try
        {
            // The position counts the slider header too. getItemAtPosition goes through the list's
            // header-aware adapter, and the header was added as not selectable, so header taps do
            // not reach here. A row without a more-results request throws, and the catch only logs
            // it.
            HomeRow cell = (HomeRow) listView.getItemAtPosition(i);
            ((MainActivity) getActivity()).performSearch(cell.showMoreSearchRequest.getNeedItemType(), cell.showMoreSearchRequest);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void performSearch(SearchRequest searchRequest)
    {
        loadingScreen.start();
        ServiceHelper.getInstance().getHome(new Callback<HomeResponse>() {
            @Override
            public void failure(RetrofitError error)
            {
                // On failure only the spinner stops; the previous list and response stay as they
                // were.
                loadingScreen.stop();
            }

            @Override
            public void success(HomeResponse model, Response response)
            {
                loadingScreen.stop();
                // A null body leaves the earlier state untouched; a non-null one replaces the
                // cached response before setUpSlider reads it.
                if (model != null)
                {
                    HomeFragment.this.response = model;
                    setUpSlider();
                    listView.setAdapter(new HomeListAdapter((MainActivity) getActivity(), HomeFragment.this.response));
                }
            }
        });
    }

    @Override
    public SearchRequest getSearchRequest() {
        // Home has no search request of its own, so resetPerformSearch passes null, which
        // performSearch ignores.
        return null;
    }

    @Override
    public void resetPerformSearch(boolean resetPage)
    {
        if (resetPage)
            performSearch(getSearchRequest());
    }
    /**
     * Pager adapter over the slider entries; each page is an inflated row view that also serves as
     * the page's key object.
     */
    public  class  SliderAdapter extends PagerAdapter {

        Context mContext;
        List<Sliders> mSliderData;
        LayoutInflater mLayoutInflater;

        public SliderAdapter(Context context, List<Sliders> sliderData) {
            this.mContext = context;
            // With a null context neither the inflater nor the data are set, so getCount returns 0
            // and no page is ever instantiated.
            if (mContext != null){
                mLayoutInflater = LayoutInflater.from(mContext);
                mSliderData = sliderData;
            }

        }

        @Override
        public int getCount() {
            return mSliderData != null ? mSliderData.size(): 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast assumes the root of row_home_slider is a RelativeLayout; the key is the
            // view itself as returned by instantiateItem, so an identity check is enough.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.row_home_slider, container, false);

            // The spinner is started here and handed to the image loader together with the image
            // view and the slide's URL.
            ProgressView progressView = (ProgressView)itemView.findViewById(R.id.sliderLoading);
            progressView.start();

            ImageView imageView = (ImageView) itemView.findViewById(R.id.sliderImage);
            ImageLoaderHelper.displayImage(ElvavexApplication.getAppContext(), imageView, mSliderData.get(position).ImageUrl,progressView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The slide is read again at click time using the captured position; slides
                    // without a more-results request ignore the tap.
                    SearchRequest moreSearchRequest = mSliderData.get(position).moreSearchRequest;
                    if (moreSearchRequest != null)
                        showMoreResultFragment(mSliderData.get(position).Title, moreSearchRequest);

                }
            });


           // A PagerAdapter must add its page to the container itself; ViewPager only keeps the
           // returned key.
           container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned for this position.
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * initial slider view
     */
    public void setUpSlider()
    {
        // Dereferences response and its data, so callers run this only after a non-null response
        // has been stored.
        final List<Sliders> mSliders = response.data.Sliders;
        if (mSliders != null && mSliders.size() > 0)
        {

            // The header is added only once per list, so repeated loads into the same list reuse
            // the one slider view instead of stacking copies; passing false makes it unselectable.
            if (listView.getHeaderViewsCount() == 0)
                listView.addHeaderView(sliderView,null,false);
            final int mTotalPageNumbers = mSliders.size();
            final PersianTextView sliderTitle = (PersianTextView)sliderView.findViewById(R.id.sliderTitle);
            // The title starts with the first slide, matching the pager's initial page.
            sliderTitle.setText(mSliders.get(0).Title);
            ViewPager viewPager = ( ViewPager) sliderView.findViewById(R.id.pager);
            viewPager.setAdapter(new SliderAdapter(getActivity(),mSliders));
            CirclePageIndicator sliderIndicator = (CirclePageIndicator)sliderView.findViewById(R.id.sliderIndicator);
            sliderIndicator.setViewPager(viewPager);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int position) {

                    // Positions past the last slide map back to the first one; any valid position
                    // is stored as is.
                    if (position >= mTotalPageNumbers) {
                        mCurrentPageNumber = 0;
                    } else {
                        mCurrentPageNumber = position;
                    }

                    // The title slides down by its own height, for example 48 pixels, then back to
                    // 0. The text is swapped when the return slide starts, so the change happens
                    // while the title is pushed down.
                    ObjectAnimator slideDown = ObjectAnimator.ofFloat(sliderTitle, "translationY",  sliderTitle.getHeight());

                    final ObjectAnimator slideBack = ObjectAnimator.ofFloat(sliderTitle, "translationY", 0f);
                    slideBack.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Reads mCurrentPageNumber when the animation starts rather than the
                            // captured position, so after quick swipes the latest page's title is
                            // shown.
                            sliderTitle.setText(mSliders.get(mCurrentPageNumber).Title);
                        }




                    });


                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playSequentially(slideDown,slideBack);
                    animatorSet.start();

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            // Made visible again here because an earlier response without sliders may have hidden
            // it.
            sliderView.setVisibility(View.VISIBLE);

        }

        else    // if we don't have slider, we should hide slider view in order to have correct view
        {
            sliderView.setVisibility(View.GONE);
            Log.d(TAG_HOME_FRAGMENT,"we have no slider");

        }

    }






}
