/*
 * Application subclass that starts crash reporting, image loading, notifications and Google
 * Analytics at launch, then serves as a static holder for the app context, version lookups and
 * analytics helpers. onCreate stores the instance and the analytics object in static fields, and
 * every static helper reads one of them, so none may run before onCreate has set them. The event
 * helpers all funnel into sendEventToGa, which sends through the single lazily built tracker.
 */
package com.elvavex.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvavex.app.Notification.InitNotification;
import com.elvavex.app.util.ImageLoaderHelper;

import io.fabric.sdk.android.Fabric;

public class ElvavexApplication extends Application {


    public static final String PARSE_API_KEY = "YOUR_PARSE_API_KEY";
    public static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    /**
     * Set in onCreate; getAppContext and the version helpers dereference it, so they throw
     * NullPointerException if called earlier.
     */
    private static ElvavexApplication instance;
    private static Tracker sTracker;
    private static GoogleAnalytics sAnalytics;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static boolean isDebug() {
        // Reads the debuggable flag of the installed package rather than a compile-time constant.
        return (getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }


    public static String getAppVersion() {
        PackageManager manager = instance.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //cant reach
        }
        // Fallback used when the package lookup fails; getAppVersionCode falls back to 1 the same
        // way.
        String version = "1.0";
        if (info != null) {
            version = info.versionName;
        }
        return version;
    }

    public static int getAppVersionCode() {
        PackageManager manager = instance.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            //cant reach
        }
        int version = 1;
        if (info != null) {
            version = info.versionCode;
        }
        return version;
    }

    /**
     * Synchronized so concurrent first calls build only one tracker; sAnalytics is set at the end
     * of onCreate, so a call before that throws.
     */
    public static synchronized Tracker getDefaultTracker() {
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker("YOUR_GA_TRACKING_ID");
        }
        return sTracker;
    }

    public static void sendEventToGa(String category, String action, String label) {
        Tracker mTracker = getDefaultTracker();
        HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
        // "&ec", "&ea" and "&el" are the Analytics hit parameters for event category, action and
        // label.
        b.set("&ec", category);
        b.set("&ea", action);
        b.set("&el", label);
        mTracker.send(b.build());
    }

    public static void sendScreenView(String screenName) {
        // The screen name is set on the shared tracker itself, so it stays there for hits sent
        // later, not just this screen view.
        getDefaultTracker().set("&cd", screenName);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }


    public static void sendSearchEvent(String placeId) {
        sendEventToGa("Main Events", "Search", placeId);
    }

    public static void sendPlaceViewEvent(String placeId) {
        sendEventToGa("Main Events", "Place View", placeId);
    }


    public static void sendCommentEvent(String placeId) {
        sendEventToGa("Main Events", "Comment", placeId);
    }

    public static void sendGalleryViewEvent(String placeId) {
        sendEventToGa("Main Events", "Gallery View", placeId);
    }


    public static String getPackageNameString() {
        String result;
        try {
            return getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // result is assigned only here, because a successful lookup returns straight from the
            // try.
            result = "NameNotFoundException";
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Answers(), new Crashlytics());
        // Must be set before the next line, which calls getAppContext and so reads instance.
        instance = this;
        ImageLoaderHelper.globalConfiguration(ElvavexApplication.getAppContext());
        InitNotification.init();
        // Assigned last, so getDefaultTracker and the send helpers work only after this point.
        sAnalytics = GoogleAnalytics.getInstance(this);
    }

}
