/*
 * Hosts two notification tabs in a view pager with a sliding tab strip: position 0 is
 * ParseNotificationFragment and position 1 is ElvavexNotificationFragment. It keeps references to
 * both so that activity results and resumes can tell them to reload or refresh. After recreation,
 * those references are repointed at the instances restored in the child fragment manager, so
 * refreshes reach the fragments actually on screen.
 */
package com.elvavex.app.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.elvavex.app.R;
import com.elvavex.app.activity.MainActivity;

import java.util.ArrayList;

import lib.elvavexAssets.customui.widget.Fonts;

public class NotificationListFragments extends Fragment {

    /**
     * Created eagerly; getItem hands these same instances to the pager unless restored ones
     * replace them in onCreateView.
     */
    ParseNotificationFragment parseNotificationFragment = new ParseNotificationFragment();
    ElvavexNotificationFragment elvavexNotificationFragment = new ElvavexNotificationFragment();
    ArrayList<ArrayList<String>> notifList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) view.findViewById(R.id.tabIndicator);
        ViewPager fragmentsPager = (ViewPager) view.findViewById(R.id.fragmentsPager);

        // After recreation the pager reuses the tab fragments restored in the child manager, so
        // the fields are pointed at those instances.
        Fragment restoredParse = getChildFragmentManager().findFragmentByTag("android:switcher:" + fragmentsPager.getId() + ":" + 0);
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" +
        // getItemId, and getItemId returns the position, so a pager with id 5 gives
        // "android:switcher:5:0" for the first tab.
        if (restoredParse instanceof ParseNotificationFragment) {
            parseNotificationFragment = (ParseNotificationFragment) restoredParse;
        }
        Fragment restoredElvavex = getChildFragmentManager().findFragmentByTag("android:switcher:" + fragmentsPager.getId() + ":" + 1);
        if (restoredElvavex instanceof ElvavexNotificationFragment) {
            elvavexNotificationFragment = (ElvavexNotificationFragment) restoredElvavex;
        }

        fragmentsPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
        indicator.setViewPager(fragmentsPager);

        // The strip's first child holds one TextView per tab. Each tab gets weight 1, so the two
        // tabs share the leftover width evenly, and each gets the typeface loaded by Fonts.
        LinearLayout layout = (LinearLayout) indicator.getChildAt(0);

        for (int i = 0; i < layout.getChildCount(); i++)
        {
            TextView text = (TextView) layout.getChildAt(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            text.setLayoutParams(params);

            Fonts.loadTypeface(getActivity());
            Typeface iranSansTypeface = Fonts.typeface;

            text.setTypeface(iranSansTypeface);
        }

        // Opens on the second tab (elvavexNotificationFragment) instead of the first.
        fragmentsPager.setCurrentItem(1);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 105 reloads only the second tab's notifications, while 1005 refreshes both
        // lists; the two checks are independent.
        if(resultCode==105){
            elvavexNotificationFragment.getNotifications();
        }
        if(resultCode==1005){
            parseNotificationFragment.notifyList();
            elvavexNotificationFragment.notifyList();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        ((MainActivity)getActivity()).closeIcon.setVisibility(View.VISIBLE);
        // Each tab is refreshed only when its list exists and has rows. A tab whose view was never
        // created still has a null list and is skipped.
        if(parseNotificationFragment != null && parseNotificationFragment.notifList != null && parseNotificationFragment.notifList.size() > 0){
            parseNotificationFragment.notifyList();
        }

        if(elvavexNotificationFragment != null && elvavexNotificationFragment.list != null && elvavexNotificationFragment.list.size() > 0){
            elvavexNotificationFragment.notifyList();
        }
        super.onResume();
    }

    public class MyFragmentAdapter extends FragmentPagerAdapter {

        public MyFragmentAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
            Fragment fragment = null;
            switch (position) {

                case 0:
                    fragment = parseNotificationFragment;
                    break;

                case 1:
                    fragment = elvavexNotificationFragment;
                    break;

            }

            return fragment;

        }

        @Override
        public int getCount() {

            return 2;

        }

        @Override
        public int getItemPosition(Object object) {

            return 0;
        }



        @Override
        public long getItemId(int position) {
            // Returning the position fixes the restore tags to positions 0 and 1, which
            // onCreateView relies on.
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence title = "";
            switch (position) {

                case 0:
                    title = getString(R.string.notification_system);
                    break;

                case 1:
                    title = getString(R.string.notification_user);
                    break;

                default:
                    // Positions beyond the two tabs fall back to the default title.
                    title = super.getPageTitle(position);
                    break;
            }

            return title;

        }

    }

}
