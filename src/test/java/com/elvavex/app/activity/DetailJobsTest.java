/*
 * Drives the place, event and deal detail screens under Robolectric. It covers opening from share
 * links and ids, contact and map hand-offs, rating, like and dislike, favorites, hangouts,
 * check-in, event joining, share, report and photo upload, and the offline paths. Most tests first
 * act as a guest to see the login prompt, then call signIn, which stores the user, fetches a token
 * and profile through ServiceHelper, and blocks until both callbacks finish. Screens are opened
 * through open, which grants permissions and waits until the loading view is gone, so text checks
 * read loaded data. Offline cases cut the active network with offline and can restore the
 * NetworkInfo it returns.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.ShadowPlayServices;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.core.LocationProvider;
import com.elvavex.app.logic.model.ProfileResponse;
import com.elvavex.app.logic.model.TokenResponse;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.webservice.ServiceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import lib.elvavexAssets.customui.widget.PersianConverter;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Jobs on a place, event or deal detail screen. */
@Config(shadows = ShadowPlayServices.class)
public class DetailJobsTest extends AppTest {

    /**
     * Resets the LocationProvider singleton so a location set in one test, as checkIn does, does
     * not carry into the next one.
     */
    @Before
    public void forgetLocation() throws Exception {
        clearStatic(LocationProvider.class, "ourInstance");
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in as the app does: the user's credentials, not a guest, and a token from the server. */
    static void signIn(String user, String password) {
        storeUser(user, password);
        // A one-element array lets the anonymous callbacks set a flag that the lambda passed to
        // waitFor reads; a plain local could not be assigned from inside them.
        boolean[] done = {false};
        ServiceHelper.getInstance().getToken(user, password, new Callback<TokenResponse>() {
            public void success(TokenResponse t, Response r) {
                SettingProvider.saveToken(app(), t.token_type, t.access_token);
                // The profile request is nested inside the token success, so it runs only after
                // the token is saved, and it uses the user id from the token answer.
                ServiceHelper.getInstance().getProfileInfo(t.UserID, new Callback<ProfileResponse>() {
                    public void success(ProfileResponse p, Response r) {
                        new DatabaseHelper(app()).insertProfile(p.data);
                        done[0] = true;
                    }

                    public void failure(RetrofitError e) {
                        // Any request failure fails the test at once rather than leaving waitFor
                        // to time out.
                        throw new AssertionError(e);
                    }
                });
            }

            public void failure(RetrofitError e) {
                throw new AssertionError(e);
            }
        });
        // Returns only after the profile row is inserted, so screens opened afterwards see the
        // signed-in user.
        waitFor(() -> done[0]);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Grants location and storage permissions up front so the detail screen never stops on a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        T a = start(type, intent);
        // loadingScreen is private and declared on BaseDetailActivity, so the reflective lookup
        // names that class rather than the concrete subclass.
        View loading = (View) field(a, BaseDetailActivity.class, "loadingScreen");
        // The tests treat the overlay reaching GONE as the detail data having arrived.
        waitFor(() -> loading.getVisibility() == View.GONE);
        return a;
    }

    static <T extends Activity> T open(Class<T> type, int id) {
        // Builds an intent carrying only the detail id; tests that need more use the activities'
        // own createIntent.
        return open(type, new Intent(app(), type).putExtra(BaseDetailActivity.EXTRA_ID, id));
    }

    static Object field(Object o, Class<?> type, String name) {
        try {
            // getDeclaredField finds only fields declared on exactly the given class, not
            // inherited ones, which is why callers pass the declaring class.
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access becomes a test failure rather than a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String fa(Object o) {
        // Expected numbers go through the same PersianConverter as the screen text they are
        // compared with, for example fa(likes + 1) after a like.
        return PersianConverter.convert(String.valueOf(o));
    }

    /**
     * A guest action must do both things: show the given toast and start the login/register
     * screen.
     */
    static void assertLoginAsked(String toast) {
        assertEquals(toast, lastToast());
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    static void assertToastAfter(Runnable action, String toast) {
        // Clearing earlier toasts means showedToast can only match a toast raised by this action.
        org.robolectric.shadows.ShadowToast.reset();
        action.run();
        try {
            waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(toast));
        } catch (AssertionError e) {
            assertEquals(toast, lastToast());
        }
    }

    static DialogFragment dialog(FragmentActivity a, Class<?> type) {
        // Lets the pending fragment transaction commit before the lookup; the tag is the dialog
        // class's simple name.
        settle(100);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Takes the device off line; returns the network it had. */
    static android.net.NetworkInfo offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept and returned so a test can put it back later, as
        // saveFavorites does.
        android.net.NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return net;
    }

    /** A place from its share link, an event with its dates, a deal with its countdown; no cache offline. */
    @Test
    public void detailScreensFromLinkAndOffline() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.detail-share.example/fa/place/2"));
        // The link must resolve to SiteDetailActivity through the manifest's filters; setClassName
        // below then pins the start to that screen.
        assertEquals(SiteDetailActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SiteDetailActivity site = open(SiteDetailActivity.class, link.setClassName(app(), SiteDetailActivity.class.getName()));
        assertEquals("برگر سریع", text(site, R.id.txt_title));
        // The pager of place 2 is expected to hold two pages in the test data.
        assertEquals(2, ((android.support.v4.view.ViewPager) site.findViewById(R.id.pager)).getAdapter().getCount());

        EventDetailActivity event = open(EventDetailActivity.class, EventDetailActivity.createIntent(app(), 11));
        assertEquals("کنسرت موسیقی سنتی", text(event, R.id.txt_title));
        // daysPager lives on the final-information tab, so the tab is selected and given time to
        // render first.
        click(event, R.id.tab_finalInformations);
        settle(300);
        assertEquals(View.VISIBLE, event.findViewById(R.id.daysPager).getVisibility());

        DealDetailActivity deal = open(DealDetailActivity.class, DealDetailActivity.createIntent(app(), 14));
        assertEquals("تخفیف چلوکباب", text(deal, R.id.txt_title));
        assertEquals(View.VISIBLE, deal.findViewById(R.id.digital_timer).getVisibility());

        offline();
        // start is used instead of open, because this screen ends on failed_screen and the wait
        // below looks for that instead.
        SiteDetailActivity cached = start(SiteDetailActivity.class, SiteDetailActivity.createIntent(app(), 3));
        waitFor(() -> cached.findViewById(R.id.failed_screen).getVisibility() == View.VISIBLE);
        // Place 3 has not been opened in this test, so offline there is no copy and the error text
        // asks the user to open the details once.
        assertEquals(string(R.string.you_should_go_to_details_once), text(cached, R.id.txt_error));
    }

    /** The mobile number dials, the e-mail opens mail, the static map opens the map dialog and then the full map of this place. */
    @Test
    public void contactAndMap() {
        SiteDetailActivity a = open(SiteDetailActivity.class, 1);
        click(a, R.id.mobileNumber);
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries "tel:" followed by exactly the number shown on screen.
        assertEquals("tel:" + text(a, R.id.mobileNumber), dial.getDataString());
        // The e-mail field sits on the final-information tab, so the tab is selected before the
        // click.
        click(a, R.id.tab_finalInformations);
        settle(300);
        click(a, R.id.email);
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        click(a, R.id.img_static_map);
        // The static map opens MapDialogFragment, found by its class-name tag.
        DialogFragment map = dialog(a, com.elvavex.app.view.dialog.MapDialogFragment.class);
        map.getDialog().findViewById(R.id.maximizeBtn).performClick();
        Intent max = nextStarted();
        assertEquals(MapMaximizedActivity.class.getName(), max.getComponent().getClassName());
        // The final check expects id 1, so the full map must take its place from the intent
        // already sent, not from this later call.
        MapMaximizedActivity.createIntent(app(), new com.elvavex.app.logic.model.SiteModel()); // another place's map asked for meanwhile
        MapMaximizedActivity full = start(MapMaximizedActivity.class, max);
        settle(100);
        // Reads detailEntity from the mini map fragment hosted by the full-map screen to see which
        // place it shows.
        Object shown = field(full.getSupportFragmentManager().findFragmentById(R.id.elvavexMapFragmentMini),
                com.elvavex.app.view.fragment.ElvavexMapFragmentMini.class, "detailEntity");
        assertEquals(1, ((com.elvavex.app.logic.model.DetailEntity) shown).getID());
    }

    /** Rating needs a user and a pick of 1..10; the new average comes back from the server. */
    @Test
    public void rate() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 1);
        click(guest, R.id.txt_point);
        // A guest tapping the rating gets the login toast and the login screen.
        assertLoginAsked("برای ثبت امتیاز باید به حساب کاربری خود وارد شده باشید");

        signIn("ali", "secret1");
        SiteDetailActivity a = open(SiteDetailActivity.class, 1);
        // Place 1 starts with a rating of 8 in the test data.
        assertEquals(fa(8), text(a, R.id.txt_point));
        click(a, R.id.txt_point);
        Dialog rate = ShadowDialog.getLatestDialog();
        // Confirming with no value picked must be refused with the 1..10 range toast.
        rate.findViewById(R.id.popup_rightButton).performClick();
        assertEquals("امتیاز انتخاب شده باید حتما بین ۱ تا ۱۰ باشد", lastToast());
        click(a, R.id.txt_point);
        Dialog rate2 = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) rate2.findViewById(R.id.ratingBar)).getChildAt(2).performClick();
        // The third child of ratingBar is tapped before confirming; the reopened screen below
        // expects fa(5), the server's new value, not the picked value.
        assertToastAfter(() -> rate2.findViewById(R.id.popup_rightButton).performClick(), "امتیاز شما با موفقیت ثبت شد");
        assertEquals(fa(5), text(open(SiteDetailActivity.class, 1), R.id.txt_point));
    }

    /** Like and dislike move the counts and the highlight at once, and the server keeps them. */
    @Test
    public void likeAndDislike() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 2);
        click(guest, R.id.likeButton);
        assertLoginAsked(string(R.string.you_should_be_login_to_like_this));
        click(guest, R.id.dislikeButton);
        assertLoginAsked(string(R.string.you_should_be_login_to_dislike_this));

        signIn("ali", "secret1");
        SiteDetailActivity a = open(SiteDetailActivity.class, 2);
        // The starting counts are read from the screen, so the checks below hold whatever counts
        // place 2 starts with.
        int likes = Integer.parseInt(text(a, R.id.likeTV)), dislikes = Integer.parseInt(text(a, R.id.dislikeTV));
        click(a, R.id.likeButton);
        // The count changes right after the tap, before any server reply is awaited.
        assertEquals(fa(likes + 1), text(a, R.id.likeTV));
        settle(300);
        // A fresh screen loads from the server, which shows the like was stored rather than only
        // drawn.
        SiteDetailActivity b = open(SiteDetailActivity.class, 2);
        assertEquals(fa(likes + 1), text(b, R.id.likeTV));
        click(b, R.id.dislikeButton);
        // A dislike after a like takes the like back: likes return to the base count while
        // dislikes grow by one.
        assertEquals(fa(likes), text(b, R.id.likeTV));
        assertEquals(fa(dislikes + 1), text(b, R.id.dislikeTV));
        settle(300);
        SiteDetailActivity c = open(SiteDetailActivity.class, 2);
        assertEquals(fa(likes), text(c, R.id.likeTV));
        assertEquals(fa(dislikes + 1), text(c, R.id.dislikeTV));
    }

    /** Save a place, list it among the favorites, open it offline from its copy; unsave; the checks. */
    @Test
    public void saveFavorites() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 3);
        click(guest, R.id.btn_save_layout);
        assertLoginAsked(string(R.string.you_should_be_login_to_add_this_to_favorite));

        signIn("ali", "secret1");
        EventDetailActivity event = open(EventDetailActivity.class, EventDetailActivity.createIntent(app(), 11));
        click(event, R.id.btn_save_layout);
        // Saving an event is refused with the not-available toast.
        assertEquals(string(R.string.this_service_not_available), lastToast());
        SiteDetailActivity a = open(SiteDetailActivity.class, 3);
        assertToastAfter(() -> click(a, R.id.btn_save_layout), string(R.string.added_to_favorite));
        // After saving, the button text switches to the filled bookmark icon.
        assertEquals(string(R.string.icon_bookmark_filled), text(a, R.id.btn_save));

        android.widget.ListView online = favorites(launch());
        // Only data rows are counted, that is the adapter count minus header and footer views;
        // exactly one favorite is expected.
        assertEquals(1, online.getAdapter().getCount() - online.getHeaderViewsCount() - online.getFooterViewsCount());

        android.net.NetworkInfo net = offline();
        // Place 3 was opened online earlier in this test, so offline it loads from the kept copy
        // instead of failing.
        SiteDetailActivity cached = open(SiteDetailActivity.class, 3);
        assertEquals("کافه کتاب", text(cached, R.id.txt_title));
        click(cached, R.id.btn_save_layout);
        // Saving while offline gives the not-online toast.
        assertEquals(string(R.string.notOnlineDescription), lastToast());
        Intent next = launch();
        // Started with no network, Splash opens Main with the offline extra set to true.
        assertTrue(next.getBooleanExtra("offline", false));
        android.widget.ListView list = favorites(next);
        // The first data row sits just after the headers, and it must open place 3.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(3, nextStarted().getIntExtra(BaseDetailActivity.EXTRA_ID, 0));

        // Restoring the saved network lets the unsave request on the earlier screen reach the
        // server.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(net);
        assertToastAfter(() -> click(a, R.id.btn_save_layout), string(R.string.deleted_from_favorite));
    }

    /** The launcher start: Splash, then the screen it opens. */
    static Intent launch() {
        start(SplashActivity.class, new Intent(app(), SplashActivity.class));
        Intent[] next = new Intent[1];
        // Splash may start other screens before Main, so each poll drains one started intent until
        // Main's appears.
        waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        return next[0];
    }

    /** The favorites list of Main: shown by itself offline, else through the right drawer. */
    static android.widget.ListView favorites(Intent mainIntent) {
        MainActivity main = start(MainActivity.class, mainIntent);
        // Offline, Main shows the favorites fragment directly; online, the FAVORITE entry of the
        // right drawer must be clicked first.
        if (!mainIntent.getBooleanExtra("offline", false)) {
            android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.lv_main_right_drawer);
            for (int i = 0; i < drawer.getCount(); i++)
                if (drawer.getItemAtPosition(i) == com.elvavex.app.logic.SettingItem.FAVORITE) drawer.performItemClick(null, i, i);
        }
        settle(500);
        // The fragment is looked up by the "FavoriteFragment" tag.
        View fragment = main.getSupportFragmentManager().findFragmentByTag("FavoriteFragment").getView();
        android.widget.ListView list = (android.widget.ListView) fragment.findViewById(R.id.pagingListView);
        // Returns only once the list holds at least one data row beyond headers and footers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** Hangout at a place, it shows in the user's hangouts; a second tap removes it. */
    @Test
    public void hangout() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 4);
        click(guest, R.id.btn_join_layout);
        assertLoginAsked(string(R.string.you_should_be_login_to_hangout_this));

        signIn("ali", "secret1");
        SiteDetailActivity a = open(SiteDetailActivity.class, 4);
        assertToastAfter(() -> click(a, R.id.btn_join_layout), string(R.string.added_to_hangouts));
        // After joining, the join icon's text turns base_blue.
        assertEquals(a.getResources().getColor(R.color.base_blue), ((TextView) a.findViewById(R.id.btn_join_icon)).getCurrentTextColor());
        ProfileUserDetailActivity profile = start(ProfileUserDetailActivity.class, ProfileUserDetailActivity.createIntent(app(), null, false));
        settle(500);
        ((android.support.v4.view.ViewPager) profile.findViewById(R.id.fragmentsPager)).setCurrentItem(0);
        settle(500);
        // The hangouts fragment is found by type among the profile's fragments, and its paging
        // list is taken from its view.
        ListView hangouts = (ListView) profile.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.elvavex.app.view.fragment.ProfileUserPatooghFragment).findFirst().get().getView().findViewById(R.id.pagingListView);
        waitFor(() -> hangouts.getAdapter() != null && hangouts.getAdapter().getCount() > hangouts.getHeaderViewsCount() + hangouts.getFooterViewsCount());
        hangouts.performItemClick(null, hangouts.getHeaderViewsCount(), 0);
        // The first hangout row must open place 4, the place just joined.
        assertEquals(4, nextStarted().getIntExtra(BaseDetailActivity.EXTRA_ID, 0));
        // Tapping the original screen's join button again removes the hangout.
        assertToastAfter(() -> click(a, R.id.btn_join_layout), string(R.string.deleted_from_hangout));
    }

    /** Check in near a place; away from it, or a guest, is refused. */
    @Test
    public void checkIn() {
        SiteDetailActivity guest = open(SiteDetailActivity.class, 1);
        click(guest, R.id.btn_go);
        assertLoginAsked(string(R.string.you_should_be_login_to_check_this));

        signIn("ali", "secret1");
        SiteDetailActivity far = open(SiteDetailActivity.class, 1);
        click(far, R.id.btn_go);
        // With no device fix near place 1, the check-in is refused with this message.
        assertEquals("Check-in is not allowed here now", lastToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7006);
        here.setLongitude(51.4062);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is set before a new screen opens, because the earlier screen was opened without
        // it.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SiteDetailActivity near = open(SiteDetailActivity.class, 1);
        assertToastAfter(() -> click(near, R.id.btn_go), string(R.string.place_checked_in));
    }

    /** Going to an event and cancelling it; deals have no join. */
    @Test
    public void goingToEvent() {
        EventDetailActivity a = open(EventDetailActivity.class, EventDetailActivity.createIntent(app(), 12));
        // The event screen was opened as a guest, yet the join below succeeds, so the screen reads
        // the session when tapped.
        signIn("sara", "secret2");
        assertToastAfter(() -> click(a, R.id.btn_join_layout), string(R.string.you_going_to_this_event));
        // The second tap cancels going; only that some toast appears is checked, not its text.
        org.robolectric.shadows.ShadowToast.reset();
        click(a, R.id.btn_join_layout);
        waitFor(() -> lastToast() != null);
        DealDetailActivity deal = open(DealDetailActivity.class, DealDetailActivity.createIntent(app(), 15));
        click(deal, R.id.btn_go);
        // The go button on a deal is refused with the not-available toast.
        assertEquals(string(R.string.this_service_not_available), lastToast());
    }

    /** Share hands on the place's link; a report reason, among the place's own, sends the report at once. */
    @Test
    public void shareAndReport() {
        signIn("sara", "secret2");
        SiteDetailActivity a = open(SiteDetailActivity.class, 5);
        click(a, R.id.btn_share_layout);
        Intent chooser = nextStarted();
        // Sharing goes through a chooser, and the actual share intent travels in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // endsWith is used because the shared text may carry words before the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.detail-share.example/fa/place/5"));
        EventDetailActivity event = open(EventDetailActivity.class, EventDetailActivity.createIntent(app(), 13));
        click(event, R.id.btn_share_layout);
        share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.detail-share.example/fa/event/13"));

        click(a, R.id.btn_report);
        DialogFragment report = dialog(a, com.elvavex.app.view.dialog.ReportDialog.class);
        // The photo-report group is hidden in a place's report dialog.
        assertEquals(View.GONE, report.getView().findViewById(R.id.photoReports).getVisibility());
        // Tapping the reportClosed reason sends the report at once, with no confirm step.
        assertToastAfter(() -> report.getView().findViewById(R.id.reportClosed).performClick(), string(R.string.report_successfully_sent));
    }

    /** A picked image is uploaded and submitted to the place; an empty camera file is not uploaded. */
    @Test
    public void addPhoto() throws Exception {
        signIn("reza", "secret3");
        SiteDetailActivity a = open(SiteDetailActivity.class, 7);
        java.io.File dcim = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM);
        // External storage is pointed at DCIM's parent and DCIM/Camera is created, so the camera
        // path has a folder for its file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        new java.io.File(dcim, "Camera").mkdirs();
        click(a, R.id.btn_add_new_image);
        DialogFragment pick = dialog(a, com.elvavex.app.view.dialog.AddPictureDialog.class);
        pick.getView().findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An OK result with null data stands for the empty camera file; afterwards no dialog may
        // be left showing.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        settle(300);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        click(a, R.id.btn_add_new_image);
        dialog(a, com.elvavex.app.view.dialog.AddPictureDialog.class).getView().findViewById(R.id.btnGallery).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // A real 20x20 PNG is written to the cache dir so the returned Uri points at readable
        // image bytes.
        java.io.File png = new java.io.File(a.getCacheDir(), "pick.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery result carries the file Uri as its data, and the upload-success toast must
        // follow.
        assertToastAfter(() -> shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png))),
                string(R.string.image_uploaded));
    }

    /** A share link with a query opens its place; a check-in asked on an event is refused; comments asked offline with no copy fail plainly. */
    @Test
    public void linkWithQueryAndActionsItCannotRun() {
        // The query part of the link must not stop place 2 from opening.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.detail-share.example/fa/place/2?utm_source=share"));
        SiteDetailActivity site = open(SiteDetailActivity.class, link.setClassName(app(), SiteDetailActivity.class.getName()));
        assertEquals("برگر سریع", text(site, R.id.txt_title));

        signIn("ali", "secret1");
        // The third argument asks for an action to run after loading, carried as ACTION_TYPE as
        // MapJobsTest checks; an event answers it with the not-available toast.
        open(EventDetailActivity.class, EventDetailActivity.createIntent(app(), 11, 2));
        assertEquals(string(R.string.this_service_not_available), lastToast());

        offline();
        // start is used rather than open, since with no network the screen ends on failed_screen
        // instead of clearing the loading view.
        SiteDetailActivity cached = start(SiteDetailActivity.class, SiteDetailActivity.createIntent(app(), 3, 3));
        waitFor(() -> cached.findViewById(R.id.failed_screen).getVisibility() == View.VISIBLE);
    }
}
