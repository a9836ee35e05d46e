/*
 * Smoke-checks the whole manifest in one Robolectric test: with a stored user and location
 * permissions granted, it builds each declared activity through setup() with an intent from
 * intentFor, loads the class of each declared receiver, service and provider, and inflates every
 * R.layout resource inside a themed host. Failures are gathered as text, with short cause chains
 * from trace, so one final assertion lists them all. intentFor reads data that screens started
 * earlier in the loop have loaded, kept in the started map, so such a screen must appear after the
 * one it reads from.
 */
package com.elvavex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.elvavex.app.activity.*;
import com.elvavex.app.logic.model.DetailEntity;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.MessageResult;
import com.elvavex.app.util.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Issue 7: every manifest activity starts (setup()) signed in, with the extras its callers give; every layout inflates;
 *  every receiver, service and provider the manifest names is a class of the build. */
@Config(shadows = ShadowPlayServices.class)
public class ManifestActivitiesTest extends AppTest {

    /**
     * A broken activity, class or layout is recorded and the loop goes on, so one run reports
     * every failure rather than only the first.
     */
    @Test
    public void everyActivityStartsAndEveryLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeUser("ali", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Map<Class<?>, Activity> started = new HashMap<>();
        List<String> failures = new ArrayList<>();
        // GET_ACTIVITIES fills PackageInfo.activities with every activity the manifest declares.
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty or unread manifest passing silently: the loop must have at least
        // 20 activities to visit.
        assertTrue(activities.length >= 20);
        for (ActivityInfo info : activities) {
            // A manifest entry that is not an Activity throws ClassCastException here, outside the
            // try, and ends the test at once.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // intentFor runs outside the try, so a failure while building an intent, such as a
            // field that never loads, aborts the test instead of being collected.
            Intent intent = intentFor(type, app, started);
            try {
                // setup() drives the activity through create, start, postCreate, resume and
                // visible, so onCreate and onResume code both run.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Kept so intentFor can later read fields this screen has filled.
                started.put(type, activity);
                settle(type == SplashActivity.class ? 3000 : 1000);
            } catch (Throwable e) {
                // Throwable, not Exception, so linkage and other Errors raised while starting are
                // listed too.
                failures.add(type.getSimpleName() + ": " + trace(e));
            }
        }
        // One query with OR-ed flags fills receivers, services and providers together.
        PackageInfo parts = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS);
        for (ComponentInfo[] group : new ComponentInfo[][]{parts.receivers, parts.services, parts.providers})
            for (ComponentInfo info : group == null ? new ComponentInfo[0] : group) {
                try {
                    // The class is only loaded, not instantiated; the check is that the manifest
                    // names a class present in the build.
                    Class.forName(info.name);
                } catch (ClassNotFoundException e) {
                    failures.add("no class " + info.name);
                }
            }
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() so it is in force when the window and views are created;
        // layouts that use theme attributes then resolve against AppTheme.
        host.get().setTheme(R.style.AppTheme);
        Activity themed = host.setup().get();
        // Each public static int of the generated R.layout class is one layout id; getInt(null)
        // reads it because the fields are static.
        for (Field layout : R.layout.class.getFields()) {
            try {
                // A fresh FrameLayout parent with attachToRoot true lets layouts whose root is a
                // merge tag inflate, since those need a parent to attach to.
                themed.getLayoutInflater().inflate(layout.getInt(null), new FrameLayout(themed), true);
            } catch (Throwable e) {
                failures.add("layout " + layout.getName() + ": " + trace(e));
            }
        }
        // The message joins all failures one per line; the assertion passes only when the list is
        // empty.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Returns the intent each screen's callers would give it, with fixed ids 1, 11 and 14 for the
     * site, event and deal screens; any class not matched gets a plain explicit intent.
     */
    private static Intent intentFor(Class<?> type, Application app, Map<Class<?>, Activity> started) throws Exception {
        if (type == MainActivity.class) return MainActivity.createIntent(app);
        if (type == LoginRegisterActivity.class) return LoginRegisterActivity.createIntent(app, true);
        if (type == SiteDetailActivity.class) return SiteDetailActivity.createIntent(app, 1);
        if (type == EventDetailActivity.class) return EventDetailActivity.createIntent(app, 11);
        if (type == DealDetailActivity.class) return DealDetailActivity.createIntent(app, 14);
        if (type == MapMaximizedActivity.class)
            return MapMaximizedActivity.createIntent(app, (DetailEntity) loaded(started.get(SiteDetailActivity.class), "detailEntity"));
        if (type == SuggestPlaceActivity.class)
            return new Intent(app, type).putExtra("is_edit_place_site_suggestion", false).putExtra("place_location", new LatLngPoint(35.7, 51.4));
        if (type == SelectLocationActivity.class) return SelectLocationActivity.createIntent(app, new LatLngPoint(35.7, 51.4));
        if (type == GalleryGridActivity.class) return GalleryGridActivity.createIntent(app, "title", "1", "Site", true);
        if (type == GallerySlideShowActivity.class) {
            // The slide show is handed the gallery grid's loaded items, so this waits until that
            // adapter has items and then copies them all, opening at position 0.
            android.widget.BaseAdapter adapter = (android.widget.BaseAdapter) field(started.get(GalleryGridActivity.class), "adapter");
            waitFor(() -> adapter.getCount() > 0);
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i));
            return GallerySlideShowActivity.createIntent(app, 0, true, false, "title", "1", "Site", "", (List) items);
        }
        if (type == CropActivity.class) {
            // A real image file is written to the cache dir so the crop screen has something to
            // decode: a 40 by 40 ARGB bitmap saved as PNG, where the quality value 100 has no
            // effect.
            File png = new File(app.getCacheDir(), "crop.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return CropActivity.createIntent(app, Uri.fromFile(png));
        }
        if (type == EditProfileActivity.class) return new Intent(app, type).putExtra("CompletingInformation", false);
        // The profile screen is opened with a null argument and false.
        if (type == ProfileUserDetailActivity.class) return ProfileUserDetailActivity.createIntent(app, null, false);
        if (type == ProfileUserFriendTabsActivity.class)
            return ProfileUserFriendTabsActivity.createIntent(app, new DatabaseHelper(app).getProfile());
        if (type == ProfileNotificationsTabsActivity.class)
            return ProfileNotificationsTabsActivity.createIntent(app, new DatabaseHelper(app).getProfile());
        if (type == ProfileScoreActivity.class)
            return ProfileScoreActivity.createIntent(app, new DatabaseHelper(app).getProfile().getUserId());
        if (type == NotificationActivity.class) {
            // The notification screen gets a hand-built message with an id, subject, HTML body and
            // send date, flagged as inserted from the app.
            MessageResult message = new MessageResult();
            message.setId(1);
            message.setSubject("subject");
            message.setBodyText("<b>body</b>");
            message.setSendDate("1395/01/01");
            return new Intent(app, type).putExtra("insertFromApp", true).putExtra("MESSAGE_DETAIL_OBJECT", message);
        }
        return new Intent(app, type);
    }

    /**
     * Renders each exception in the cause chain followed by at most its first four stack frames.
     * For example, a RuntimeException wrapping an IOException gives two segments, each ending in
     * up to four frames separated by " | ".
     */
    private static String trace(Throwable e) {
        StringBuilder out = new StringBuilder();
        for (; e != null; e = e.getCause()) {
            out.append(e).append(" @ ");
            for (int i = 0; i < Math.min(4, e.getStackTrace().length); i++) out.append(e.getStackTrace()[i]).append(" | ");
        }
        return out.toString();
    }

    /** The field once the screen's web call has filled it. */
    private static Object loaded(Object owner, String name) throws Exception {
        // field throws checked exceptions, so they are rethrown unchecked inside the wait
        // condition.
        waitFor(() -> {
            try {
                return field(owner, name) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Read again after the wait so the caller gets the value that ended the wait.
        return field(owner, name);
    }

    /**
     * getDeclaredField only sees fields declared on one class, so the search climbs the superclass
     * chain; setAccessible lets private fields be read. If no class in the chain declares the
     * name, NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
