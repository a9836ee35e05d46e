/*
 * Loads a user's rating from the server and shows it in two tabbed pages, this month's score and
 * the total score. onCreate reads the user id from the intent, sets up the toolbar and pager
 * views, starts a progress spinner and requests the rating. On success, serviceSuccess keeps the
 * data in scoreModel and attaches FragmentsAdapter, whose pages each get scoreModel and their
 * position. It then styles the tab views, stops the spinner, reveals the tabs and selects the
 * second page. Until that happens the tabs stay hidden and the pager has no adapter. Opening and
 * closing use matching slide animations set in onCreate and finish.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.RatingResponse;
import com.elvavex.app.util.Toaster;
import com.elvavex.app.view.fragment.ProfileUserScoreFragment;
import com.elvavex.app.webservice.ServiceHelper;
import com.rey.material.widget.ProgressView;

import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity to display a user's profile score.
 */
public class ProfileScoreActivity extends BaseActivity {
    //------------------------ static keywords Properties ----------------------
    private static final String EXTRA_SCORE_OBJECT = "scoreObject";

    //------------------------ static Properties ----------------------
    private final static int FRAGMENT_COUNT = 2;

    //------------------------ Private Attributes ----------------------
    private RatingResponse.Data scoreModel;
    private ViewPager mViewPager;
    private FragmentsAdapter mViewPagerAdapter;
    private PagerSlidingTabStrip mIndicatorTabs;
    private ProgressView progressView;
    /**
     * The user id whose rating is requested. createIntent stores this String under
     * EXTRA_SCORE_OBJECT and onCreate reads it back with getSerializableExtra, which works because
     * String is Serializable.
     */
    private String UserId;

    //------------------------ Public Methods ----------------------

    public static Intent createIntent(Context context, String scoreModel) {
        // Despite its name, the scoreModel parameter carries the user id that scoreService passes
        // to getUserRating.
        Intent intent = new Intent(context, ProfileScoreActivity.class);
        intent.putExtra(EXTRA_SCORE_OBJECT, scoreModel);
        return intent;
    }

    //------------------------------ Override Methods -----------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new screen slides in from the bottom while the previous one fades out; finish plays
        // the reverse.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);
        setContentView(R.layout.activity_profile_score_tab);
        UserId = (String) getIntent().getSerializableExtra(EXTRA_SCORE_OBJECT);
        // initPager must run before progressView.start, because progressView is assigned there.
        initToolbar();
        initPager();

        progressView.start();
        scoreService(UserId);
    }

    @Override
    public void finish() {
        super.finish();

        // Calling overridePendingTransition right after super.finish replaces the default closing
        // animation with a fade and slide back down.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    //---------------------------- Private Methods ----------------------------

    private void initPager() {
        progressView = (ProgressView) findViewById(R.id.loading_screen);
        mIndicatorTabs = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
        mViewPager = (ViewPager) findViewById(R.id.fragmentsPager);
        // The tab strip stays hidden until rating data arrives and serviceSuccess shows it.
        mIndicatorTabs.setVisibility(View.GONE);

    }

    /**
     * A null argument does nothing, leaving the spinner running and the tabs hidden.
     */
    protected void serviceSuccess(RatingResponse.Data scoreObject) {
        if (scoreObject != null) {
            this.scoreModel = scoreObject;
            // The adapter is created only after scoreModel is set, because getItem hands
            // scoreModel to every page it builds.
            mViewPagerAdapter = new FragmentsAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
            // setViewPager builds one tab view per page from getPageTitle, so the container read
            // below holds FRAGMENT_COUNT tabs.
            mIndicatorTabs.setViewPager(mViewPager);

            // edit the tabs
            LinearLayout tabsContainer = (LinearLayout) mIndicatorTabs.getChildAt(0);
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                TextView view = (TextView) tabsContainer.getChildAt(i);
                // Weight 1 on each wrap-content tab splits the strip's leftover width evenly, so
                // with two tabs each gets half of the spare space.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                Fonts.init(this);
                view.setTypeface(Fonts.typeface);
                Fonts.init(this);
                view.setTypeface(Fonts.typeface);
            }
            progressView.stop();
            mIndicatorTabs.setVisibility(View.VISIBLE);
            // Position 1 is the total score page, matching mTabsTitles[1], so the screen opens on
            // the total rather than on this month.
            mViewPager.setCurrentItem(1);
        }
    }

    //---------------------------- Private Methods ----------------------------

    private void initToolbar() {
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        IconTextView closeIcon = (IconTextView) mainToolbar.findViewById(R.id.toolbar_main_close_icon);
        setSupportActionBar(mainToolbar);
        TextView title = (TextView) mainToolbar.findViewById(R.id.toolbar_main_title);
        title.setText(R.string.scores);
        closeIcon.setVisibility(View.VISIBLE);
        mainToolbar.findViewById(R.id.toolbar_main_search_icon).setVisibility(View.GONE);
        mainToolbar.findViewById(R.id.toolbar_main_setting_icon).setVisibility(View.GONE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void scoreService(String userId) {
        ServiceHelper.getInstance().getUserRating(userId, new retrofit.Callback<RatingResponse>() {

            @Override
            public void success(RatingResponse ratingResponse, Response response) {
                // A null response or null data passes on the previous scoreModel, which is null on
                // first load, so serviceSuccess then does nothing. A failure stops the spinner and
                // shows an error message.
                if (ratingResponse != null) {
                    if (ratingResponse.data != null) {
                        scoreModel = ratingResponse.data;
                    }
                }
                serviceSuccess(scoreModel);
            }

            @Override
            public void failure(RetrofitError error) {
                // After a failure the spinner stops but the tabs stay hidden and the pager has no
                // adapter, so only the toolbar remains usable.
                progressView.stop();
                Toaster.toast(ProfileScoreActivity.this, R.string.error_in_get_data);
            }
        });
    }


    /**
     * Inner, non-static class so it can read the activity's current scoreModel and resources.
     */
    public class FragmentsAdapter extends FragmentPagerAdapter {
        /**
         * Sized by FRAGMENT_COUNT; the constructor fills both indexes, and getCount keeps
         * positions within 0 and 1.
         */
        private final String[] mTabsTitles = new String[FRAGMENT_COUNT];

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
            mTabsTitles[0] = getString(R.string.this_month_score);
            mTabsTitles[1] = getString(R.string.total_score);
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager holds no page for the
            // position, so pages already built keep the scoreModel they were given.
            ProfileUserScoreFragment scoreFragment = new ProfileUserScoreFragment();
            // The position passed along is the same index used for the tab titles: 0 for this
            // month, 1 for the total.
            return scoreFragment.setAttrs(scoreModel, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabsTitles[position];
        }

        /**
         * Resolves strings through the enclosing activity's resources, since the adapter has no
         * Context of its own.
         */
        private String getString(int stringId) {
            return ProfileScoreActivity.this.getResources().getString(stringId);
        }

    }

}
