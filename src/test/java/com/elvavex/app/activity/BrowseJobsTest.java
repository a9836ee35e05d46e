package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.view.fragment.SearchListFragment;
import com.elvavex.app.view.fragment.ShowMoreResultFragment;
import com.paging.listview.PagingListView;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BrowseJobsTest extends AppTest {

    /** Splash caches the token, provinces and categories; the guest state is set as Intro's guest button sets it. */
    static MainActivity startMain() {
        start(SplashActivity.class, new Intent());
        waitFor(() -> nextStarted() != null);
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setIsFirstRun(false);
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setUserStateAsGuest(true);
        return start(MainActivity.class, new Intent());
    }

    /** Opens the "more" list of a home row by its title and taps the list's first item; returns the screen it starts. */
    static String openFirstOfMore(MainActivity main, View row) {
        row.findViewById(R.id.txt_row_title).performClick();
        settle(500);
        Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        assertTrue(more instanceof ShowMoreResultFragment);
        ListView list = more.getView().findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return nextStarted().getComponent().getClassName();
    }

    /** Home rows load; a row's title opens the "more" list; its item opens the detail of its type (a site, then the events row's event). */
    @Test
    public void homeRowsAndShowMore() {
        MainActivity main = startMain();
        ListView home = main.findViewById(R.id.list_home);
        waitFor(() -> home.getAdapter() != null && home.getChildCount() > 1);
        assertEquals(SiteDetailActivity.class.getName(), openFirstOfMore(main, home.getChildAt(1)));
        main.getSupportFragmentManager().popBackStackImmediate();
        View events = home.getAdapter().getView(home.getAdapter().getCount() - 1, null, home);
        assertEquals(EventDetailActivity.class.getName(), openFirstOfMore(main, events));
    }

    static Fragment tab(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragmentsPager + ":" + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The site tab pages through 10 sites (8 + 2), pull to refresh reloads page 1; site, event and deal items open their details. */
    @Test
    public void tabsPageRefreshAndOpenDetails() {
        MainActivity main = startMain();
        PagingListView list = openSites(main);
        waitFor(() -> {   // the user scrolls to the end until the next page shows
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 10;
        });
        SwipeRefreshLayout swipe = tab(main, MainActivity.POSITION_SITE).getView().findViewById(R.id.swipeRefresh);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(8, list.getAdapter().getCount());
        Object[][] tabs = {{R.id.ib_main_footer_site, MainActivity.POSITION_SITE, SiteDetailActivity.class},
                {R.id.ib_main_footer_event, MainActivity.POSITION_EVENT, EventDetailActivity.class},
                {R.id.ib_main_footer_deal, MainActivity.POSITION_DEAL, DealDetailActivity.class}};
        for (Object[] t : tabs) {
            click(main, (Integer) t[0]);
            PagingListView l = tab(main, (Integer) t[1]).getView().findViewById(R.id.pagingListView);
            waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
            int id = ((SearchResponse.Items) l.getAdapter().getItem(1)).id;
            l.performItemClick(l.getChildAt(1), 1, l.getAdapter().getItemId(1));
            Intent next = nextStarted();
            assertEquals(((Class<?>) t[2]).getName(), next.getComponent().getClassName());
            assertEquals(id, next.getIntExtra("EVENT_ID", 0));
        }
        click(main, R.id.ib_main_footer_map);   // without Play services (Robolectric's device) the map offers their update
        settle(300);
        assertEquals(string(R.string.update_play_services_title), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.popup_title));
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

    /** Paging branches: a failed first page shows the no-internet page whose button retries; a failed later page shows the small retry bar,
     *  which a new search hides; a failed refresh stops its spinner; a failure that comes after the user left changes nothing. */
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
        SwipeRefreshLayout swipe = sites.findViewById(R.id.swipeRefresh);
        serverDown(() -> {
            list.setSelection(9);
            waitFor(() -> sites.findViewById(R.id.noDataPageSmall).getVisibility() == View.VISIBLE);
            pullToRefresh(swipe);
            waitFor(() -> !swipe.isRefreshing());
        });
        pullToRefresh(swipe);
        waitFor(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.GONE, sites.findViewById(R.id.noDataPageSmall).getVisibility());
        serverDown(() -> {
            pullToRefresh(swipe);
            destroy(main);
            settle(500);
        });
    }

    static PagingListView openSites(MainActivity main) {
        click(main, R.id.ib_main_footer_site);
        PagingListView list = tab(main, MainActivity.POSITION_SITE).getView().findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        return list;
    }

    static void select(MainActivity main, int spinner, int position) {
        Spinner s = main.findViewById(spinner);
        waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > position);
        s.setSelection(position);
        settle(200);
    }

    /** Waits until the list holds n rows and its loading is over: the next page it then asks for (a short page
     *  leaves its last row in view) has come back too, so no earlier request is in flight at the next click. */
    static void loaded(PagingListView list, int n) {
        waitFor(() -> list.getAdapter().getCount() == n && list.getFooterViewsCount() == 0);
        settle(200);
        waitFor(() -> list.getAdapter().getCount() == n && list.getFooterViewsCount() == 0);
    }

    /** Waits until the drawer's list shows, at the given row, a child of the group just expanded. */
    static void childRowShown(ExpandableListView groups, int row) {
        waitFor(() -> groups.getChildCount() > row && groups.getChildAt(row).findViewById(R.id.childTitle) != null);
    }

    /** A subcategory, then a whole category, narrow the site tab; country, province, city, sort and a feature apply; cancel restores; the rules. */
    @Test
    public void drawerFiltersNarrowTheOpenTab() {
        MainActivity main = startMain();
        PagingListView list = openSites(main);
        click(main, R.id.toolbar_main_filter_icon);
        ExpandableListView groups = main.findViewById(R.id.list_group);
        groups.expandGroup(0);
        childRowShown(groups, 2);
        groups.getChildAt(2).performClick();   // group 0, child 1: subcategory 101
        loaded(list, 1);
        assertEquals(View.VISIBLE, main.findViewById(R.id.filtersHeader).getVisibility());
        assertEquals("غذای ایرانی", text(main.getWindow().getDecorView(), R.id.filterBy));
        groups.getChildAt(1).performClick();   // group 0, child 0: the whole category 1
        loaded(list, 2);
        assertEquals(string(R.string.all_categories_of) + " رستوران", text(main.getWindow().getDecorView(), R.id.filterBy));
        click(main, R.id.btn_filter_cancel);
        loaded(list, 8);

        click(main, R.id.rb_filters);
        select(main, R.id.spinner_countries, 1);
        select(main, R.id.spinner_province, 1);
        select(main, R.id.spinner_city, 1);
        select(main, R.id.spinner_sorting, 2);
        click(main, R.id.parking);
        click(main, R.id.btn_filter_search);
        loaded(list, 3);
        assertEquals("هتل آزادی", ((SearchResponse.Items) list.getAdapter().getItem(0)).title);   // most viewed first
        click(main, R.id.cancelFilterBtn);
        loaded(list, 8);

        // rules: apply with nothing chosen does nothing; a country other than 1 hides provinces and offers its cities;
        // an empty subcategory says no data
        click(main, R.id.toolbar_main_filter_icon);
        click(main, R.id.btn_filter_search);
        settle(300);
        assertEquals(View.GONE, main.findViewById(R.id.filtersHeader).getVisibility());
        select(main, R.id.spinner_countries, 2);
        Spinner cities = main.findViewById(R.id.spinner_city);
        waitFor(() -> cities.getAdapter().getCount() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.spinner_province).getVisibility());
        select(main, R.id.spinner_city, 1);
        click(main, R.id.btn_filter_search);
        loaded(list, 1);
        click(main, R.id.rb_groups);
        groups.collapseGroup(0);
        groups.expandGroup(2);
        childRowShown(groups, 5);
        groups.getChildAt(5).performClick();   // group 2 (stay), child 2: subcategory 802, no places
        View sites = tab(main, MainActivity.POSITION_SITE).getView();
        waitFor(() -> sites.findViewById(R.id.noDataPage).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.no_data_available), text(sites, R.id.customNoDataPage_title));
    }

    /** Types into a SearchBox's field a letter at a time and waits for its suggestion list. */
    static ListView suggest(SearchBox box, String text) {
        typeInto(box, text);
        ListView results = (ListView) box.getChildAt(1);
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() > 0);
        return results;
    }

    /** Keyword suggestions, a submitted keyword lists its places, the city box narrows them, a result opens its detail. */
    @Test
    public void keywordAndCitySearch() {
        MainActivity main = startMain();
        click(main, R.id.toolbar_main_search_icon);
        settle(300);
        SearchListFragment search = (SearchListFragment) main.getSupportFragmentManager().findFragmentById(R.id.searchFragment);
        SearchBox box = main.findViewById(R.id.searchBox);
        ListView suggestions = suggest(box, "cafe");
        waitFor(() -> suggestions.getAdapter().getCount() == 2);   // Book Cafe, Istanbul Cafe (after the answers to "c", "ca", ...)
        box.getSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        PagingListView list = search.getView().findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        ListView cities = suggest(search.searchCity, "است");
        waitFor(() -> cities.getAdapter().getCount() == 1 && cities.getAdapter().getItem(0).toString().equals("استانبول"));
        cities.performItemClick(cities.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        int id = ((SearchResponse.Items) list.getAdapter().getItem(0)).id;
        list.performItemClick(list.getChildAt(0), 0, id);
        Intent next = nextStarted();
        assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(10, next.getIntExtra("EVENT_ID", 0));
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void typeInto(SearchBox box, String text) {
        box.getSearch().requestFocus();
        shadowOf((Activity) box.getContext()).setCurrentFocus(box.getSearch());   // Robolectric keeps the activity's focus apart
        for (int i = 1; i <= text.length(); i++) box.getSearch().setText(text.substring(0, i));
    }

    static void submit(SearchBox box, String text) {
        typeInto(box, text);
        box.getSearch().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Search rules: no hit says no_search_items; offline says no_internet and its button retries; the header's cancel drops the drawer's filters and re-runs, or empties the list with both boxes empty. */
    @Test
    public void searchRules() {
        MainActivity main = startMain();
        click(main, R.id.toolbar_main_search_icon);
        settle(300);
        View search = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment).getView();
        SearchBox box = main.findViewById(R.id.searchBox);
        submit(box, "zzz");
        waitFor(() -> search.findViewById(R.id.noDataPage).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.no_search_items), text(search, R.id.customNoDataPage_title));
        online(false);
        submit(box, "cafe");
        settle(300);
        assertEquals(string(R.string.no_internet), text(search, R.id.customNoDataPage_title));
        online(true);
        search.findViewById(R.id.customNoDataPage_button).performClick();
        PagingListView list = search.findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter().getCount() == 2);

        box.getMaterialMenu().performClick();   // the filter icon opens the drawer
        click(main, R.id.rb_filters);
        select(main, R.id.spinner_countries, 2);
        click(main, R.id.btn_filter_search);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.filtersHeader).getVisibility());
        search.findViewById(R.id.cancelFilterBtn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        box.getSearch().setText("");
        settle(500);
        search.findViewById(R.id.cancelFilterBtn).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }
}
