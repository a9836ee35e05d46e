/*
 * Shows a user's follow lists as swipeable tabs under a toolbar titled with the friends string.
 * onCreate resolves the user from saved state or the launching intent. It compares that user's id
 * with the profile stored in the local database to set isOtherUser, then builds the toolbar and,
 * when a user is present, the pager. The inner adapter reads isOtherUser and userModel from the
 * activity, so both must be set before initPager runs. Another user's profile gets two list pages,
 * while one's own profile gets five, starting with an invite page and ending with an activity
 * feed.
 */
package com.elvavex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.elvavex.app.logic.model.UserModel;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.fragment.ProfileUserFollowingFragment;
import com.elvavex.app.view.fragment.ProfileUserInviteFriendFragment;
import com.elvavex.app.view.fragment.ProfileUserLatestActivitiesFragment;

import lib.elvavexAssets.customui.widget.IconTextView;
import lib.elvavexAssets.customui.widget.Fonts;

public class ProfileUserFriendTabsActivity extends BaseActivity {

    /**
     * Counts the four pages shown before the activity feed on one's own profile; the adapter adds
     * one for the feed, giving five.
     */
    private final int FRAGMENT_COUNT = 4;
    private UserModel userModel;
    private static final String EXTRA_USER_PROFILE_OBJECT = "EXTRA_USER_PROFILE_OBJECT";
    /**
     * Starts true and is overwritten in onCreate; a missing user, a missing stored profile or an
     * id mismatch all keep it true.
     */
    private boolean isOtherUser = true;
    public static final String TYPE_BLOCK = "block";
    public static final String TYPE_FOLLOWEE = "followee";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_FOLLOWER = "follower";

    /**
     * The same key is used to save and restore the user across recreation, so onCreate can read it
     * from either source.
     */
    public static Intent createIntent(Context context, UserModel userModel) {
        Intent intent = new Intent(context, ProfileUserFriendTabsActivity.class);
        intent.putExtra(EXTRA_USER_PROFILE_OBJECT, userModel);
        return intent;
    }

    private void initPager() {
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.tabIndicator);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.fragmentsPager);

        FragmentsAdapter mFragmentsAdapter = new FragmentsAdapter(getSupportFragmentManager());

        mViewPager.setAdapter(mFragmentsAdapter);

        indicator.setViewPager(mViewPager);

        // The casts expect the strip's first child to be the row of tab views, each of them a
        // TextView.
        LinearLayout hl = (LinearLayout) indicator.getChildAt(0);
        Typeface font;
        for (int i = 0; i < hl.getChildCount(); i++) {
            TextView text = (TextView) hl.getChildAt(i);
            // A weight of 1.0 on every tab makes the tabs split the strip's width evenly instead
            // of sizing to their text alone.
            text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            Fonts.load(this);
            font = Fonts.defaultTypeface;
            text.setTypeface(font);
        }

        // getCount() is one past the last index, so ViewPager clamps it and the last page is shown
        // first: index 4, the activity feed, on one's own profile, or index 1 on another user's.
        mViewPager.setCurrentItem(mFragmentsAdapter.getCount());
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.mainToolbar);
        IconTextView toolbarCloseIcon = (IconTextView) toolbar.findViewById(R.id.toolbar_main_close_icon);
        setSupportActionBar(toolbar);
        toolbarCloseIcon.setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.toolbar_main_title)).setText(R.string.friends);
        toolbar.findViewById(R.id.toolbar_main_search_icon).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbar_main_setting_icon).setVisibility(View.GONE);
        toolbarCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so this closing animation replaces the default; it
        // mirrors the opening transition set in onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_back_to_bottom);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the user under the extra key so that a recreated activity finds it in
        // savedInstanceState instead of relying on the intent.
        outState.putSerializable(EXTRA_USER_PROFILE_OBJECT, userModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are not restored: they get their user and type from the adapter, which builds
        // them anew.
        super.onCreate(null);
        // Entry animation, paired with the reverse transition in finish().
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_out);

        setContentView(R.layout.activity_profile_user_friends_tab);

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The stored profile of the signed-in user, or null when none is saved; it is used only
        // for the ownership check below.
        UserModel userProfile = dbHelper.getProfile();

        if (savedInstanceState != null) {
            userModel = (UserModel) savedInstanceState.getSerializable(EXTRA_USER_PROFILE_OBJECT);
        } else {
            userModel = (UserModel) getIntent().getSerializableExtra(EXTRA_USER_PROFILE_OBJECT);
        }

        // Example: a stored profile with id 7 opening user 7 gives isOtherUser false and five
        // tabs; opening user 9, or having no stored profile, gives two tabs.
        if (userModel == null || userProfile == null || !userModel.getUserId().equals(userProfile.getUserId())) {
            isOtherUser = true;
        } else {
            isOtherUser = false;
        }

        initToolbar();
        // Without a user no pager is attached, leaving only the toolbar.
        if (userModel != null)
            initPager();
    }

    /**
     * Non-static inner class: it reads userModel and isOtherUser from the enclosing activity each
     * time a page or the count is requested.
     */
    public class FragmentsAdapter extends FragmentPagerAdapter {
        private final String[] mTabsTitles;

        public FragmentsAdapter(FragmentManager fm) {
            super(fm);
            // Five titles in page order for one's own profile; another user's two pages borrow the
            // third and fourth entries.
            mTabsTitles = new String[]{getString(R.string.profile_friend_list_tab_invite),
                    getString(R.string.profile_friend_list_tab_block),
                    getString(R.string.profile_friend_list_tab_followers),
                    getString(R.string.profile_friend_list_tab_following),
                    getString(R.string.profile_friend_list_tab_friends_activity)};
        }

        private String getString(int stringResourceId) {
            return getResources().getString(stringResourceId);
        }

        @Override
        public int getCount() {
            // 2 pages for another user, 4 + 1 = 5 for one's own.
            if (isOtherUser) return 2;
            else return FRAGMENT_COUNT + 1;
        }

        @Override
        public Fragment getItem(int position) {
            // One list fragment is created up front and given the user. Each branch only sets its
            // list type, and the invite and activity pages discard it.
            ProfileUserFollowingFragment frag = new ProfileUserFollowingFragment();
            frag.setUser(userModel, isOtherUser);
            // For another user, page 0 lists followers and page 1 lists followees.
            if (isOtherUser) {
                switch (position) {
                    case 0:
                        frag.setType(TYPE_FOLLOWER);
                        return frag;
                    case 1:
                        frag.setType(TYPE_FOLLOWEE);
                        return frag;
                }
            } else {
                // Own profile: 0 is invite, 1 blocked, 2 followers and 3 followees; any higher
                // position, here 4, is the user's activity feed.
                switch (position) {
                    case 0:
                        return new ProfileUserInviteFriendFragment();
                    case 1:
                        frag.setType(TYPE_BLOCK);
                        return frag;
                    case 2:
                        frag.setType(TYPE_FOLLOWER);
                        return frag;
                    case 3:
                        frag.setType(TYPE_FOLLOWEE);
                        return frag;
                    default:
                        return new ProfileUserLatestActivitiesFragment().setUserProfile(userModel, false);
                }
            }
            // Reached only for another user at a position other than 0 or 1; it returns the list
            // fragment with no type set.
            return frag;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 maps to title index 2 and every other position to index 3, matching the
            // follower and followee pages.
            if (isOtherUser)
                switch (position) {
                    case 0:
                        return mTabsTitles[2];
                    default:
                        return mTabsTitles[3];
                }

            return mTabsTitles[position];
        }
    }

}
