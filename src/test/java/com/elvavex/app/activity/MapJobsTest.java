/*
 * Exercises the main screen's map tab and near-me features with ShadowPlayServices in place. It
 * covers markers, zoom, refresh and my-location, routes drawn in the app or handed to a maps
 * chooser, the arc menu's near, add-photo and comments actions, and the search near sort. Map
 * state such as markers, polylines and listeners is read by reflection from fields of the
 * GoogleMap object, not from drawn output. device() runs before each test, clearing two singletons
 * and setting a GPS fix; tests that need another fix or permission change it before starting Main.
 * Starting Main, picking tabs, toggling the network and driving search are done through
 * BrowseJobsTest helpers.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.ShadowPlayServices;
import com.elvavex.app.logic.model.SearchResponse;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.view.fragment.ElvavexMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.paging.listview.PagingListView;
import com.quinny898.library.persistentsearch.SearchBox;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = ShadowPlayServices.class)
public class MapJobsTest extends AppTest {

    /** The device is at the Tehran Nights restaurant, with GPS on and the location and storage permissions granted. */
    @Before
    public void device() throws Exception {
        // Static singletons outlive a test in the same JVM; clearing them makes each test build
        // fresh ones from the device state set below.
        clearStatic(LocationProvider.class, "ourInstance");
        clearStatic(PermissionHandler.class, "instance");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7006);
        here.setLongitude(51.4063);
        // Stamps the fix with the current time rather than leaving it at zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // owner.getClass() finds only fields declared on the runtime class itself; the result
            // is cast to whatever type the caller assigns it to.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static ElvavexMapFragment openMap(MainActivity main) {
        click(main, R.id.ib_main_footer_map);
        ElvavexMapFragment map = (ElvavexMapFragment) BrowseJobsTest.tab(main, MainActivity.POSITION_MAP);
        // Waits until the map exists and holds more than one marker, so the visible area's markers
        // have been placed.
        waitFor(() -> field(map, "mMap") != null && ((List<?>) field(field(map, "mMap"), "markers")).size() > 1);
        return map;
    }

    /** Markers of the visible area; a marker's info window opens its detail; zoom, refresh and my location act on the map. */
    @Test
    public void mapMarkersAndControls() {
        MainActivity main = BrowseJobsTest.startMain();
        click(main, R.id.ib_main_footer_deal);   // the pager builds the map beside the deal tab
        settle(300);
        ElvavexMapFragment map = openMap(main);
        GoogleMap gm = field(map, "mMap");
        List<Marker> markers = field(gm, "markers");
        float zoom = gm.getCameraPosition().zoom;
        click(main, R.id.zoonInButton);
        // Each zoom button changes the camera zoom by exactly one level, within 0.01.
        assertEquals(zoom + 1, gm.getCameraPosition().zoom, 0.01);
        click(main, R.id.zoonOutButton);
        assertEquals(zoom, gm.getCameraPosition().zoom, 0.01);
        click(main, R.id.refresh_map_container);
        // markers is the live list held by the map, so waiting on its size sees the refresh's
        // result.
        waitFor(() -> markers.size() > 1);
        click(main, R.id.locationLayout);
        // My location moves the camera to zoom 20 at the device's latitude.
        assertEquals(20, gm.getCameraPosition().zoom, 0.01);
        assertEquals(35.7006, gm.getCameraPosition().target.latitude, 1e-4);
        GoogleMap.OnInfoWindowClickListener info = field(gm, "onInfoWindowClickListener");
        for (Marker m : markers) {   // the site and the deal at the device's spot
            info.onInfoWindowClick(m);
            Intent next = nextStarted();
            // Each snippet is JSON: a "Deal" type opens the deal screen and anything else the site
            // screen.
            assertEquals(m.getSnippet().contains("\"type\":\"Deal\"") ? DealDetailActivity.class.getName() : SiteDetailActivity.class.getName(),
                    next.getComponent().getClassName());
            // The id at the start of the snippet must match the EVENT_ID extra; for example, a
            // snippet starting {"id":7, must pair with EVENT_ID 7.
            assertTrue(m.getSnippet().startsWith("{\"id\":" + next.getIntExtra("EVENT_ID", 0) + ","));
        }
    }

    /** A tapped marker's route button offers two ways: the left draws the route from the directions answer, the right opens the maps chooser. */
    @Test
    public void routeToAMarker() {
        MainActivity main = BrowseJobsTest.startMain();
        ElvavexMapFragment map = openMap(main);
        GoogleMap gm = field(map, "mMap");
        Marker target = ((List<Marker>) field(gm, "markers")).get(0);
        ((GoogleMap.OnMarkerClickListener) field(gm, "onMarkerClickListener")).onMarkerClick(target);
        click(main, R.id.streetviewLayout);
        // The left button of the route popup draws the route inside the app.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_leftButton).performClick();
        List<?> polylines = field(gm, "polylines");
        waitFor(() -> polylines.size() == 1);
        List<LatLng> route = field(field(polylines.get(0), "options"), "points");
        // The route starts at the fix set in device(), and the joined doubles read exactly as the
        // expected text.
        assertEquals("35.7006,51.4063", route.get(0).latitude + "," + route.get(0).longitude);
        LatLng end = route.get(route.size() - 1);
        assertEquals(target.getPosition().latitude + "," + target.getPosition().longitude, end.latitude + "," + end.longitude);
        click(main, R.id.streetviewLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_rightButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a view intent whose URL gives the device fix as the start and the
        // marker as the destination.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=35.7006,51.4063&daddr=" + target.getPosition().latitude + "," + target.getPosition().longitude,
                view.getDataString());

        // rules: offline, the route says no_internet and the old line is gone; an empty area says no_search_items
        BrowseJobsTest.online(false);
        click(main, R.id.streetviewLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_leftButton).performClick();
        // Offline, the route gives the no_internet toast and the earlier polyline is removed,
        // leaving none.
        assertEquals(string(R.string.no_internet), lastToast());
        assertEquals(0, ((List<?>) field(gm, "polylines")).size());
        BrowseJobsTest.online(true);
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20, 60), 16));   // the user pans to the sea
        click(main, R.id.refresh_map_container);
        // Refreshing over an area with no results gives the no_search_items toast.
        waitFor(() -> string(R.string.no_search_items).equals(lastToast()));
    }

    /** Opens the footer's arc menu unless it is open, and taps the sub-action with the given label. */
    static void arcAction(MainActivity main, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window for views showing the label; finding none means the menu is
        // closed.
        main.getWindow().getDecorView().findViewsWithText(found, string(label), View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) {   // the menu is closed
            click(main, R.id.ib_main_footer_center_btn);
            settle(400);
            main.getWindow().getDecorView().findViewsWithText(found, string(label), View.FIND_VIEWS_WITH_TEXT);
        }
        // If the menu still shows no such label after opening, get(0) throws and the test fails.
        View item = found.get(0);
        while (item.getId() != R.id.ripple1) item = (View) item.getParent();
        item.performClick();
        settle(300);
    }

    /** "Near" lists places by distance from the device; "add photo" and "comments" open a site's detail with that action. */
    @Test
    public void nearMeActions() {
        MainActivity main = BrowseJobsTest.startMain();
        // Each pair holds a label and the ACTION_TYPE expected on the detail intent: 0 for near, 1
        // for add photo, 3 for comments.
        int[][] actions = {{R.string.floating_menu_near, 0}, {R.string.floating_menu_add, 1}, {R.string.floating_menu_com, 3}};
        for (int[] a : actions) {
            arcAction(main, a[0]);
            PagingListView list = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment).getView().findViewById(R.id.pagingListView);
            // The test data is expected to yield exactly 8 rows around the device.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
            double last = -1;
            int site = -1;
            for (int i = 0; i < 8; i++) {   // nearest first: the restaurant here, then 0.5 km, 1.1 km ...
                SearchResponse.Items item = (SearchResponse.Items) list.getAdapter().getItem(i);
                // Distances never decrease down the list.
                assertTrue(Double.parseDouble(item.distance) >= last);
                last = Double.parseDouble(item.distance);
                // Picks the first Site row after row 0; row 0 is skipped even when it is a site.
                if (site < 0 && item.type.equals("Site") && i > 0) site = i;
            }
            SearchResponse.Items item = (SearchResponse.Items) list.getAdapter().getItem(site);
            // The row's id is passed as the click id, and the started detail must carry it.
            list.performItemClick(list.getChildAt(site), site, item.id);
            Intent next = nextStarted();
            assertEquals(SiteDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(item.id, next.getIntExtra("EVENT_ID", 0));
            assertEquals(a[1], next.getIntExtra("ACTION_TYPE", 0));
            if (a[1] == 1) {   // the detail runs the action once loaded: the add-picture dialog
                SiteDetailActivity detail = start(SiteDetailActivity.class, next);
                waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("AddPictureDialog") != null);
            }
            click(main, R.id.ib_main_footer_site);   // a footer tab closes near-me
            settle(300);
        }
    }

    /** Near-me rules: without the permission "near" only asks for it; with GPS off near-me shows gps_is_off whose button opens the location settings,
     *  and once GPS is on there, near-me lists the nearest places first. */
    @Test
    public void nearMeNeedsPermissionAndGps() {
        // Location permission is denied and GPS is turned off before Main starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = BrowseJobsTest.startMain();
        arcAction(main, R.string.floating_menu_near);
        // Without the permission, near opens no search fragment and only requests fine location.
        assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.searchFragment));
        assertTrue(shadowOf(main).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        arcAction(main, R.string.floating_menu_near);
        View near = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment).getView();
        ArrayList<View> found = new ArrayList<>();
        near.findViewsWithText(found, string(R.string.gps_is_off), View.FIND_VIEWS_WITH_TEXT);
        // With permission but GPS off, the near fragment shows the gps_is_off message.
        assertTrue(found.get(0).isShown());
        ((View) found.get(0).getParent()).findViewById(R.id.customNoDataPage_button).performClick();
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
        settle(500);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pausing and resuming stands for coming back from the settings screen, so near-me checks
        // GPS again and loads.
        pauseAndResume(main);
        PagingListView list = near.findViewById(R.id.pagingListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        settle(500);
        assertEquals(8, list.getAdapter().getCount());
        // The first row is the place at the fix, with the distance text "0.0".
        assertEquals("0.0", ((SearchResponse.Items) list.getAdapter().getItem(0)).distance); // the restaurant here
    }

    /** Route before the device has a location fix: the maps-app route says so and opens nothing. */
    @Test
    public void externalRouteWithoutLocationFix() {
        // Clears the last known fix, so the device has no location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = BrowseJobsTest.startMain();
        click(main, R.id.ib_main_footer_map);
        ElvavexMapFragment map = (ElvavexMapFragment) BrowseJobsTest.tab(main, MainActivity.POSITION_MAP);
        waitFor(() -> field(map, "mMap") != null);
        // A long settle lets the start-up attempts to find a location finish before the camera is
        // moved.
        settle(1500);
        GoogleMap gm = field(map, "mMap");
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7006, 51.4062), 16));   // the user pans to the restaurant
        click(main, R.id.refresh_map_container);
        List<Marker> markers = field(gm, "markers");
        waitFor(() -> !markers.isEmpty());
        ((GoogleMap.OnMarkerClickListener) field(gm, "onMarkerClickListener")).onMarkerClick(markers.get(0));
        click(main, R.id.streetviewLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_rightButton).performClick();
        // Using the right button with no fix gives the error toast and starts nothing.
        assertEquals(string(R.string.error_happend), lastToast());
        assertNull(nextStarted());
    }

    /** Search with the drawer's "near" sort: the search sends the device's location (at the Azadi hotel), so the hotel comes at distance 0. */
    @Test
    public void searchNearSortSendsTheDeviceLocation() {
        Location hotel = new Location(LocationManager.GPS_PROVIDER);
        hotel.setLatitude(35.7926);
        hotel.setLongitude(51.3998);
        hotel.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, hotel);
        MainActivity main = BrowseJobsTest.startMain();
        // A plain search runs first; the drawer filters are then opened from the search box's menu
        // button.
        click(main, R.id.toolbar_main_search_icon);
        settle(300);
        SearchBox box = main.findViewById(R.id.searchBox);
        BrowseJobsTest.submit(box, "hotel");
        PagingListView list = main.getSupportFragmentManager().findFragmentById(R.id.searchFragment).getView().findViewById(R.id.pagingListView);
        BrowseJobsTest.loaded(list, 1);
        box.getMaterialMenu().performClick();
        click(main, R.id.rb_filters);
        // Index 5 of the sorting spinner is the near sort this test is named for.
        BrowseJobsTest.select(main, R.id.spinner_sorting, 5);
        click(main, R.id.btn_filter_search);
        BrowseJobsTest.loaded(list, 1);
        // The hotel comes first at "0.0", which shows the search sent the hotel fix as the
        // device's location.
        assertEquals("0.0", ((SearchResponse.Items) list.getAdapter().getItem(0)).distance);
    }
}
