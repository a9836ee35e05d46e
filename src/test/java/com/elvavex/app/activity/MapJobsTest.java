package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.ShadowPlayServices;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.util.PermissionHandler;
import com.elvavex.app.view.fragment.ElvavexMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@Config(shadows = ShadowPlayServices.class)
public class MapJobsTest extends AppTest {

    /** The device is at the Tehran Nights restaurant, with GPS on and the location permission granted. */
    @Before
    public void device() throws Exception {
        clearStatic(LocationProvider.class, "ourInstance");
        clearStatic(PermissionHandler.class, "instance");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7006);
        here.setLongitude(51.4063);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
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
        waitFor(() -> field(map, "mMap") != null && ((List<?>) field(field(map, "mMap"), "markers")).size() > 1);
        return map;
    }

    /** J10: markers of the visible area; a marker's info window opens its detail; zoom, refresh and my location act on the map. */
    @Test
    public void mapMarkersAndControls() {
        MainActivity main = BrowseJobsTest.startMain();
        ElvavexMapFragment map = openMap(main);
        GoogleMap gm = field(map, "mMap");
        List<Marker> markers = field(gm, "markers");
        float zoom = gm.getCameraPosition().zoom;
        click(main, R.id.zoonInButton);
        assertEquals(zoom + 1, gm.getCameraPosition().zoom, 0.01);
        click(main, R.id.zoonOutButton);
        assertEquals(zoom, gm.getCameraPosition().zoom, 0.01);
        click(main, R.id.refresh_map_container);
        waitFor(() -> markers.size() > 1);
        click(main, R.id.locationLayout);
        assertEquals(20, gm.getCameraPosition().zoom, 0.01);
        assertEquals(35.7006, gm.getCameraPosition().target.latitude, 1e-4);
        GoogleMap.OnInfoWindowClickListener info = field(gm, "onInfoWindowClickListener");
        for (Marker m : markers) {   // the site and the deal at the device's spot
            info.onInfoWindowClick(m);
            Intent next = nextStarted();
            assertEquals(m.getSnippet().contains("\"type\":\"Deal\"") ? DealDetailActivity.class.getName() : SiteDetailActivity.class.getName(),
                    next.getComponent().getClassName());
            assertTrue(m.getSnippet().startsWith("{\"id\":" + next.getIntExtra("EVENT_ID", 0) + ","));
        }
    }

    /** J11: a tapped marker's route button offers two ways: the left draws the route from the directions answer, the right opens the maps chooser. */
    @Test
    public void routeToAMarker() {
        MainActivity main = BrowseJobsTest.startMain();
        ElvavexMapFragment map = openMap(main);
        GoogleMap gm = field(map, "mMap");
        Marker target = ((List<Marker>) field(gm, "markers")).get(0);
        ((GoogleMap.OnMarkerClickListener) field(gm, "onMarkerClickListener")).onMarkerClick(target);
        click(main, R.id.streetviewLayout);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.popup_leftButton).performClick();
        List<?> polylines = field(gm, "polylines");
        waitFor(() -> polylines.size() == 1);
        List<LatLng> route = field(field(polylines.get(0), "options"), "points");
        assertEquals("35.7006,51.4063", route.get(0).latitude + "," + route.get(0).longitude);
        LatLng end = route.get(route.size() - 1);
        assertEquals(target.getPosition().latitude + "," + target.getPosition().longitude, end.latitude + "," + end.longitude);
        click(main, R.id.streetviewLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_rightButton).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=35.7006,51.4063&daddr=" + target.getPosition().latitude + "," + target.getPosition().longitude,
                view.getDataString());
    }

    /** J10/J11 rules: an empty area says no_search_items; offline, the route says no_internet and draws nothing. */
    @Test
    public void emptyAreaAndOfflineRoute() {
        MainActivity main = BrowseJobsTest.startMain();
        ElvavexMapFragment map = openMap(main);
        GoogleMap gm = field(map, "mMap");
        Marker target = ((List<Marker>) field(gm, "markers")).get(0);
        ((GoogleMap.OnMarkerClickListener) field(gm, "onMarkerClickListener")).onMarkerClick(target);
        BrowseJobsTest.online(false);
        click(main, R.id.streetviewLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_leftButton).performClick();
        assertEquals(string(R.string.no_internet), lastToast());
        assertEquals(0, ((List<?>) field(gm, "polylines")).size());
        BrowseJobsTest.online(true);
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20, 60), 16));   // the user pans to the sea
        click(main, R.id.refresh_map_container);
        waitFor(() -> string(R.string.no_search_items).equals(lastToast()));
    }
}
