package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.SavedSiteModel;
import com.elvavex.app.util.CacheHelper;
import com.elvavex.app.util.database.DatabaseHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTest {

    /** A first start fetches the update answer, a guest token, provinces and categories, then opens the intro. */
    @Test
    public void firstStartCachesCategoriesAndOpensIntro() {
        assertEquals(IntroActivity.class.getName(), splashUntilNext().getComponent().getClassName());
        assertEquals(8, new CacheHelper().loadCategoryResponse().getCategories().size());
        assertNotNull(new CacheHelper().loadProvinces());
    }

    /** A later start of a signed-in user stores the profile and messages and opens Main on the home tab with its rows. */
    @Test
    public void laterStartOpensMainOnHome() {
        storeUser("ali", "secret1");
        Intent next = splashUntilNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("offline", false));
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertNotNull(db.getProfile().getUserId());
        assertTrue(db.getAllElvavexNotifications().size() > 1);
        assertEquals(db.getProfile().getUserId(), db.getAllElvavexNotifications().get(0).getUserId());

        MainActivity main = start(MainActivity.class, next);
        assertEquals(MainActivity.POSITION_HOME, ((ViewPager) main.findViewById(R.id.fragmentsPager)).getCurrentItem());
        ListView rows = main.findViewById(R.id.list_home);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
    }

    /** A forced update lists the download links and opens the chosen one; dismissing the list or exiting ends the app. */
    @Test
    public void forcedUpdateOffersLinksOrExits() {
        JsonObject update = SERVER.updateAnswer();
        update.addProperty("minimumVersionCode", "33");
        JsonArray links = new JsonArray();
        for (String[] l : new String[][]{{"Store", "https://store.example/app"}, {"Direct", "https://files.example/app.apk"}}) {
            JsonObject link = new JsonObject();
            link.addProperty("title", l[0]);
            link.addProperty("url", l[1]);
            links.add(link);
        }
        update.add("downloadLinks", links);

        SplashActivity splash = start(SplashActivity.class, new Intent());
        Dialog popup = waitForDialog(R.string.update_desc_force);
        popup.findViewById(R.id.popup_leftButton).performClick();
        settle(100);
        DialogFragment chooser = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ChooseDialog");
        ListView list = chooser.getView().findViewById(R.id.itemsList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Direct", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://files.example/app.apk", browser.getDataString());
        chooser.getDialog().cancel();
        settle(100);
        assertTrue(splash.isFinishing());
        settle(3000);
        assertNull(nextStarted());

        SplashActivity second = start(SplashActivity.class, new Intent());
        waitForDialog(R.string.update_desc_force).findViewById(R.id.popup_rightButton).performClick();
        assertTrue(second.isFinishing());
    }

    /** An optional update can be put off, and the start goes on. */
    @Test
    public void optionalUpdateCanBeSkipped() {
        SERVER.updateAnswer().addProperty("versionCode", "33");
        start(SplashActivity.class, new Intent());
        waitForDialog(R.string.update_desc).findViewById(R.id.popup_rightButton).performClick();
        assertEquals(IntroActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Offline with cached categories, Main opens on the stored favorites; with none it says so, its spinner stopped. */
    @Test
    public void offlineStartFromCacheOpensFavorites() {
        storeUser("sara", "secret2");
        splashUntilNext();
        online(false);
        Intent next = splashUntilNext();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("offline", false));
        MainActivity empty = start(MainActivity.class, next);
        settle(200);
        View none = empty.getSupportFragmentManager().findFragmentByTag("FavoriteFragment").getView();
        assertEquals(View.VISIBLE, none.findViewById(R.id.noDataPage).getVisibility());
        waitFor(() -> !((Animatable) none.findViewById(R.id.loading_screen).getBackground()).isRunning());

        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.addToFavorite(new SavedSiteModel(1, "first", 2, 1, null));
        db.addToFavorite(new SavedSiteModel(2, "second", 0, 0, null));
        MainActivity main = start(MainActivity.class, next);
        settle(200);
        ListView list = main.getSupportFragmentManager().findFragmentByTag("FavoriteFragment").getView().findViewById(R.id.pagingListView);
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Offline with no cache asks for a connection; exit ends the app, retry goes on once online. */
    @Test
    public void offlineWithoutCacheExitsOrRetries() {
        online(false);
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitForDialog(R.string.no_internet_first_time).findViewById(R.id.popup_rightButton).performClick();
        assertTrue(splash.isFinishing());

        start(SplashActivity.class, new Intent());
        Dialog ask = waitForDialog(R.string.no_internet_first_time);
        online(true);
        ask.findViewById(R.id.popup_leftButton).performClick();
        assertEquals(IntroActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    /** Stored credentials that the server rejects sign the user out into a guest token. */
    @Test
    public void rejectedCredentialsFallBackToGuest() {
        storeUser("sara", "wrong");
        Intent next = splashUntilNext();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        SettingProvider settings = SettingProvider.getInstance(app);
        assertTrue(settings.isItGuest());
        assertNull(settings.getUserName());
        assertNotEquals("null null", SettingProvider.getValidToken(app));
    }

    /** Starts the launcher screen and returns the next screen it opens (a first start in a JVM may load classes for long). */
    static Intent splashUntilNext() {
        start(SplashActivity.class, new Intent());
        return nextScreen();
    }

    static Intent nextScreen() {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 60000; next == null && System.currentTimeMillis() < end; next = nextStarted())
            settle(50);
        assertNotNull(next);
        return next;
    }

    static void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The showing dialog whose description is the given text. */
    static Dialog waitForDialog(int description) {
        String text = string(description);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.popup_description);
            return t != null && text.contentEquals(t.getText());
        });
        return ShadowDialog.getLatestDialog();
    }

    /** After an offline start on the favorites, the user leaves them and picks a subcategory in the drawer. */
    @Test
    public void offlineStartThenDrawerCategory() {
        storeUser("sara", "secret2");
        splashUntilNext();
        online(false);
        MainActivity main = start(MainActivity.class, splashUntilNext());
        main.onBackPressed(); // closes the favorites
        click(main, R.id.toolbar_main_filter_icon);
        ExpandableListView groups = main.findViewById(R.id.list_group);
        groups.expandGroup(0);
        BrowseJobsTest.childRowShown(groups, 2);
        groups.getChildAt(2).performClick(); // subcategory 101
        assertEquals(View.VISIBLE, main.findViewById(R.id.filtersHeader).getVisibility());
    }

    /** Each start of a signed-in user stores the profile anew, so the stored one follows the server. */
    @Test
    public void laterStartRefreshesStoredProfile() throws Exception {
        storeUser("ali", "secret1");
        splashUntilNext();
        ProfileJobsTest.as("reza", "secret3", "POST", "/api/v2/Follow", "{\"FolloweeUserId\":\"" + ProfileJobsTest.ALI + "\"}");
        splashUntilNext();
        assertEquals(1, new DatabaseHelper(RuntimeEnvironment.getApplication()).getProfile().getFollowerCount());
    }
}
