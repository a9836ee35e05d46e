package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.elvavex.app.R;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.BadgeView;
import com.elvavex.app.view.fragment.ProfileUserFollowingFragment;
import com.elvavex.app.view.fragment.ProfileUserLatestActivitiesFragment;
import com.elvavex.app.webservice.ServiceHelper;

import lib.elvavexAssets.customui.widget.Fonts;
import lib.elvavexAssets.customui.widget.IconTextView;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Two-tab screen of a user's unread profile notifications, with a badge on each tab. Opening it
 * asks the server to reset the "Follow" notifications.
 */
public class ProfileNotificationsTabsActivity extends BaseActivity {

    //------------------------ static keywords Properties ----------------------
    private static final String EXTRA_USER_PROFILE_OBJECT = "EXTRA_USER_PROFILE_OBJECT";
    /**
     * Sizes both the title array and the page count; getPageTitle positions must stay below it.
     */
    private final int FRAGMENT_COUNT = 2;

    //------------------------ Private Attributes ----------------------
    private UserModel userModel;

    private int mUnreadFollowNotification = 0;
    private int mUnReadSocialActivityNotification = 0;

    //------------------------ Public Methods ----------------------
    public static Intent createIntent(Context context, UserModel userModel) {
        Intent intent = new Intent(context, ProfileNotificationsTabsActivity.class);
        intent.putExtra(EXTRA_USER_PROFILE_OBJECT, userModel);
        return intent;
    }

    //------------------------------ Override Methods -----------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_USER_PROFILE_OBJECT, userModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not restored: they get their user and mode from the adapter, which builds
        // them anew.
        super.onCreate(null);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);


        setContentView(R.layout.activity_profile_user_notifications);

        // Saved state under the same key takes priority over the launching intent.
        if (savedInstanceState != null) {
            userModel = (UserModel) savedInstanceState.getSerializable(EXTRA_USER_PROFILE_OBJECT);
        } else {
            userModel = (UserModel) getIntent().getSerializableExtra(EXTRA_USER_PROFILE_OBJECT);
        }

        initToolbar();
        // Without a user model there is no pager and no reset call, so only the toolbar appears.
        if (userModel != null) {
            // The counts are copied before initPager because the badges read them there.
            mUnreadFollowNotification = userModel.getUnReadFollowNotification();
            mUnReadSocialActivityNotification = userModel.getUnReadSocialActivityNotification();
            initPager();
            resetNotificationsService();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // This exit animation mirrors the enter animation set in onCreate and runs on every finish
        // path.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);

    }

    //---------------------------- Private Methods ----------------------------
    private void initPager() {
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
        ViewPager pager = (ViewPager) findViewById(R.id.fragmentsPager);
        FragmentsAdapter adapter = new FragmentsAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        // The strip's first child holds one view per tab. Each is cast to TextView, so tabs must
        // stay text tabs.
        LinearLayout tabsContainer = (LinearLayout) tabs.getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView view = (TextView) tabsContainer.getChildAt(i);
            // Weight 1 on every tab splits the strip width evenly.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            Fonts.init(this);
            view.setTypeface(Fonts.typeface);
        }

        final BadgeView followNotificationsBadge = new BadgeView(this);
        final BadgeView socialActivityNotificationsBadge = new BadgeView(this);

        // Tab 0 shows the unread follow count and tab 1 the unread social-activity count.
        followNotificationsBadge.setTargetView(tabsContainer.getChildAt(0));
        followNotificationsBadge.setBadgeCount(mUnreadFollowNotification);
        followNotificationsBadge.setBadgeGravity(Gravity.LEFT);
        followNotificationsBadge.setBadgeMargin(2);

        socialActivityNotificationsBadge.setTargetView(tabsContainer.getChildAt(1));
        socialActivityNotificationsBadge.setBadgeCount(mUnReadSocialActivityNotification);
        socialActivityNotificationsBadge.setBadgeGravity(Gravity.LEFT);
        socialActivityNotificationsBadge.setBadgeMargin(2);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    followNotificationsBadge.setBadgeCount(0);
                } else {
                    socialActivityNotificationsBadge.setBadgeCount(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The screen opens on page 1.
        pager.setCurrentItem(1);

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(toolbar);

        final IconTextView closeIcon = (IconTextView) findViewById(R.id.toolbar_main_close_icon);

        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_main_title);
        title.setText(R.string.notification);

        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.findViewById(R.id.toolbar_main_search_icon).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbar_main_setting_icon).setVisibility(View.GONE);
    }

    /**
     * Local unread counts are reset only after the server confirms. On failure both stay as they
     * were.
     */
    private void resetNotificationsService() {
        ServiceHelper.getInstance().resetNotifications("Follow", new retrofit.Callback<SimpleResponse>() {
            @Override
            public void success(SimpleResponse simpleResponse, Response response) {
                updateDatabase();
                Log.d("ProfileNotifications", "notifications reset successfully");
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void updateDatabase() {
        DatabaseHelper helper = new DatabaseHelper(this);
        helper.resetUnreadProfile();
    }

    public class FragmentsAdapter extends FragmentPagerAdapter {


        private final String[] mTabsTitles = new String[FRAGMENT_COUNT];


        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
            mTabsTitles[0] = getString(R.string.profile_friend_notifications_tab_follow_notifications);
            mTabsTitles[1] = getString(R.string.profile_friend_notifications_tab_socials_activity_notifications);
        }

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 gets the latest-activities fragment, and any other position gets the
            // follower list. Both branches return what the last setter returns as the fragment to
            // show.
            Fragment detail;
            switch (position) {
                case 1:

                    ProfileUserLatestActivitiesFragment fragment = new ProfileUserLatestActivitiesFragment();
                    fragment.setNewsNotifications(true);
                    detail = fragment.setUserProfile(userModel, false);
                    break;
                default:
                    ProfileUserFollowingFragment followerFragment = new ProfileUserFollowingFragment();
                    followerFragment.setType("follower");
                    followerFragment.setUser(userModel, false);
                    detail = followerFragment.setNewsNotifications(true);
                    break;
            }
            return detail;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabsTitles[position];
        }

        private String getString(int stringId) {
            return ProfileNotificationsTabsActivity.this.getResources().getString(stringId);
        }

    }
}
