package com.elvavex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.dralafen.CacheManager;
import com.elvavex.app.logic.core.SettingProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Base of the app's Robolectric tests: one API replacement per JVM on loopback (the app's endpoint setting
 * points at it), seeded anew before each test, and the app's singletons forgotten, since Robolectric gives
 * each test a new application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final ApiServer SERVER;

    static {
        try {
            SERVER = new ApiServer().start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("elvavex.endpoint", SERVER.baseUrl());
        System.setProperty("elvavex.directions", SERVER.baseUrl());
    }

    @Before
    public void resetAppState() throws Exception {
        SERVER.reset();
        clearStatic(SettingProvider.class, "ourInstance");
        CacheManager.instance = null;
        // FileProvider keeps each authority's roots, which point at an earlier test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Stores a signed-in user as the app keeps one: name and password, not a guest, not a first run. */
    public static void storeUser(String user, String password) {
        SettingProvider settings = SettingProvider.getInstance(RuntimeEnvironment.getApplication());
        settings.saveUser(user, password);
        settings.setUserStateAsGuest(false);
        settings.setIsFirstRun(false);
    }

    protected static void clearStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper (timers and Retrofit's callbacks) until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for the given time of the app's clock, with real pauses for the web calls. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.put(controller.get(), controller);
        return controller.setup().get();
    }

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

    /** The host sends a started activity to the background and brings it back, as when the user returns from another app. */
    public static void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        settle(300);
    }

    /** The host destroys a started activity, as when the user leaves it. */
    public static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        if (v == null) throw new AssertionError("no view " + id);
        v.performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
