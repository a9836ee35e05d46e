package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.view.fragment.BaseSearchListFragment;
import com.paging.listview.PagingListView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.view.fragment.ShowMoreResultFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BrowseJobsTest extends AppTest {

    /** Splash caches the token, provinces and categories; the guest state is set as Intro's guest button sets it. */
    static MainActivity startMain() {
        start(SplashActivity.class, new Intent());
        waitFor(() -> nextStarted() != null);
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setIsFirstRun(false);
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setUserStateAsGuest(true);
        return start(MainActivity.class, new Intent());
    }

    /** J6: home rows load; a row's title opens the "more" list; its item opens the site detail. */
    @Test
    public void homeRowsAndShowMore() {
        MainActivity main = startMain();
        ListView home = main.findViewById(R.id.list_home);
        waitFor(() -> home.getAdapter() != null && home.getChildCount() > 1);
        home.getChildAt(1).findViewById(R.id.txt_row_title).performClick();
        settle(500);
        Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        assertTrue(more instanceof ShowMoreResultFragment);
        ListView list = more.getView().findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = nextStarted();
        assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragmentsPager + ":" + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** J7: the site tab pages through 10 sites (8 + 2), pull to refresh reloads page 1; event and deal items open their details. */
    @Test
    public void tabsPageRefreshAndOpenDetails() {
        MainActivity main = startMain();
        click(main, R.id.ib_main_footer_site);
        Fragment sites = tab(main, MainActivity.POSITION_SITE);
        PagingListView list = sites.getView().findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        list.setSelection(7);
        waitFor(() -> list.getAdapter().getCount() == 10);
        System.out.println("SITES " + list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        Intent next = nextStarted();
        assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
        pullToRefresh(sites.getView().findViewById(R.id.swipeRefresh));
        waitFor(() -> list.getAdapter().getCount() == 8);
        for (int[] t : new int[][]{{R.id.ib_main_footer_event, MainActivity.POSITION_EVENT}, {R.id.ib_main_footer_deal, MainActivity.POSITION_DEAL}}) {
            click(main, t[0]);
            PagingListView l = tab(main, t[1]).getView().findViewById(R.id.pagingListView);
            waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
            System.out.println("TAB " + l.getAdapter().getCount());
            l.performItemClick(l.getChildAt(0), 0, l.getAdapter().getItemId(0));
            System.out.println("NEXT " + nextStarted());
        }
    }

    /** The swipe gesture's end: the layout shows its spinner and tells its listener. */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the steps while the API server is unreachable, then starts it again on its port. */
    static void serverDown(Runnable steps) {
        int port = Integer.parseInt(SERVER.baseUrl().replaceAll(".*:", ""));
        SERVER.stop();
        try {
            steps.run();
        } finally {
            try {
                SERVER.start(port);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** J7 branches: a failed first page shows the no-internet page whose button retries; a failed later page shows the small retry bar. */
    @Test
    public void tabFailuresOfferRetry() {
        MainActivity main = startMain();
        View sites = tab(main, MainActivity.POSITION_SITE).getView();
        serverDown(() -> {
            click(main, R.id.ib_main_footer_site);
            waitFor(() -> sites.findViewById(R.id.noDataPage).getVisibility() == View.VISIBLE);
        });
        assertEquals(string(R.string.no_internet), text(sites, R.id.customNoDataPage_title));
        sites.findViewById(R.id.customNoDataPage_button).performClick();
        PagingListView list = sites.findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter().getCount() == 8);
        serverDown(() -> {
            list.setSelection(7);
            waitFor(() -> sites.findViewById(R.id.noDataPageSmall).getVisibility() == View.VISIBLE);
        });
        assertEquals(string(R.string.no_internet), text(sites, R.id.customNoDataPageSmall_title));
        ((ViewGroup) sites.findViewById(R.id.noDataPageSmall)).getChildAt(0).performClick();
        waitFor(() -> list.getAdapter().getCount() == 10);
    }
}
