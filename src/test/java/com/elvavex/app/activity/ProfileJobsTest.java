/*
 * Drives the profile screens end to end under Robolectric against the test server SERVER,
 * following each started intent into the next activity. signIn and asGuest start the splash, and
 * open takes the intent that next returns and checks its target class before starting it. tab,
 * list and assertItems then read the pager fragments and wait until their server-fed lists reach
 * an expected size. as and call act directly over HTTP as another user, so a test can change
 * server state first or confirm on the server what the app did.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.R;
import com.elvavex.app.logic.SettingItem;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.KeyValuePair;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs on profiles, follow and block, friends and invite, news, messages, score. */
public class ProfileJobsTest extends AppTest {

    /**
     * User ids the server knows, used in request bodies, query strings and the profile intent; ALI
     * is also searched for in a follower list read back from the server.
     */
    static final String ALI = "0b1e7a52-1a11-4c5e-9d0a-000000000001", SARA = "0b1e7a52-1a11-4c5e-9d0a-000000000002",
            REZA = "0b1e7a52-1a11-4c5e-9d0a-000000000003";

    /** Signs in as the app keeps a user: stored name and password, no guest; the splash gets the token, profile and messages, then opens Main. */
    static MainActivity signIn(String user, String pass) {
        storeUser(user, pass);
        start(SplashActivity.class, new Intent());
        // open fails unless the next started intent, after the splash, targets MainActivity.
        return open(MainActivity.class);
    }

    /** Another user's action, straight to the server (form body; a JSON body starts with '{'). */
    static String as(String user, String pass, String method, String path, String body) throws Exception {
        // Password grant with a form body and no Authorization header; the whole JSON response
        // comes back as text.
        String token = call("POST", "/Authorize", "grant_type=password&client_id=YOUR_CLIENT_ID&username=" + user + "&password=" + pass, null);
        // The greedy patterns on both sides make the whole response collapse to group 1, the token
        // value; if the key is absent, replaceAll changes nothing and the raw response ends up
        // after "bearer ".
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        return call(method, path, body, "bearer " + token);
    }

    /**
     * Sends one request and returns the response body as UTF-8 text; auth and body may each be
     * null, giving an anonymous request or one with no body.
     */
    static String call(String method, String path, String body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            // The first character picks the type: "{\"FolloweeUserId\":…}" goes as JSON, while
            // "SiteID=1" or "UserId=…" goes form-encoded.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws IOException on a 4xx or 5xx status, so a refused
        // direct call fails the test instead of returning the error body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    static MainActivity asGuest() {
        // Marking the first run as done sends the splash straight to Main with no user stored;
        // messagesReadAndDeleted skips this step and is sent to IntroActivity.
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setIsFirstRun(false);
        start(SplashActivity.class, new Intent());
        return open(MainActivity.class);
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found. An intent whose action ends
        // in REQUEST_PERMISSIONS does not end the wait, and String.valueOf turns a null action
        // into "null", so the check cannot throw.
        waitFor(() -> (next[0] = nextStarted()) != null && !String.valueOf(next[0].getAction()).endsWith("REQUEST_PERMISSIONS"));
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        // The intent's toString is the failure message; an intent with no component compares as
        // null and fails.
        assertEquals(intent.toString(), type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * The row clicked is the enum's ordinal, so SettingItem's order must match the drawer
     * adapter's rows.
     */
    static void drawer(MainActivity main, SettingItem item) {
        ((ListView) main.findViewById(R.id.lv_main_right_drawer)).performItemClick(null, item.ordinal(), item.ordinal());
        settle(300);
    }

    /** Shows tab pos of the activity's pager and returns its fragment once it has loaded. */
    static Fragment tab(FragmentActivity a, int pos) {
        ((ViewPager) a.findViewById(R.id.fragmentsPager)).setCurrentItem(pos);
        // Lets the page load before its fragment is looked up.
        settle(600);
        // The tag format FragmentPagerAdapter gives its fragments; this is null if the pager has
        // not created that page yet.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragmentsPager + ":" + pos);
    }

    static Adapter list(Fragment f, int id) {
        Adapter a = ((AdapterView<?>) f.getView().findViewById(id)).getAdapter();
        // Unwrapping drops the list's header and footer views, so getCount counts only data rows.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Waits for the list of the fragment to hold n items (the pages come from the server). */
    static void assertItems(int n, Fragment f, int id) {
        try {
            // On timeout, the catch below repeats the check with assertEquals so that the failure
            // shows the expected and actual counts.
            waitFor(() -> list(f, id).getCount() == n);
        } catch (AssertionError e) {
            assertEquals(n, list(f, id).getCount());
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the FollowDialog now shown and waits for the server's toast. */
    static void followDialog(int button) {
        // The toast is taken before the click so that only a new toast ends the wait; a reply
        // toast with the same text as the previous one would never end it.
        String before = lastToast();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor(() -> lastToast() != null && !lastToast().equals(before));
    }

    /** One's own profile from the drawer header: header, the four tabs with their items, and the score. */
    @Test
    public void ownProfileTabsAndScore() throws Exception {
        // Made through the server before sign-in, so the profile's first load already includes
        // both.
        as("ali", "secret1", "POST", "/api/v2/Hangout", "SiteID=1");
        as("ali", "secret1", "POST", "/api/v2/Hangout", "SiteID=2");
        MainActivity main = signIn("ali", "secret1");
        assertEquals(2, new DatabaseHelper(main).getAllElvavexNotifications().size()); // messages, fetched at start-up
        click(main, R.id.ParentHeader);
        ProfileUserDetailActivity p = open(ProfileUserDetailActivity.class);
        assertEquals("علی رضایی", text(p, R.id.profileName));
        assertEquals("ali", text(p, R.id.profileLink));
        // The profile opens on page 3, which is why that tab is checked first.
        assertEquals(3, ((ViewPager) p.findViewById(R.id.fragmentsPager)).getCurrentItem());
        assertItems(4, tab(p, 3), R.id.pagingListView); // 2 hangouts, a comment and a reply
        assertItems(2, tab(p, 0), R.id.pagingListView);
        assertItems(2, tab(p, 1), R.id.pagingListView);
        assertItems(8, tab(p, 2), R.id.galleryGrid);
        ((android.widget.GridView) tab(p, 2).getView().findViewById(R.id.galleryGrid)).setSelection(7); // the user scrolls to the end
        settle(1000);
        assertEquals(2, SERVER.calls("GET /api/v2/photo")); // the 8 pictures, then the empty page that ends the paging

        click(p, R.id.scoreIcon);
        ProfileScoreActivity score = open(ProfileScoreActivity.class);
        settle(1000);
        // Tab 0 is the monthly list and tab 1 the total list; both hold KeyValuePair rows whose
        // key is the score as text.
        Fragment month = tab(score, 0), total = tab(score, 1);
        assertItems(8, total, R.id.listView);
        assertEquals("6", ((KeyValuePair) list(total, R.id.listView).getItem(2)).getmKey()); // two comments, 3 points each
        assertEquals("6", ((KeyValuePair) list(total, R.id.listView).getItem(7)).getmKey());
        // The same row of the monthly list holds 0, so that row's score is not counted for the
        // month.
        assertEquals("0", ((KeyValuePair) list(month, R.id.listView).getItem(7)).getmKey());
    }

    /** The hangouts tab offline: the first page offers a retry; a retry that fails after the user left the profile changes nothing. */
    @Test
    public void hangoutsRetryAfterLeaving() {
        click(signIn("ali", "secret1"), R.id.ParentHeader);
        ProfileUserDetailActivity p = open(ProfileUserDetailActivity.class);
        // The block runs while BrowseJobsTest.serverDown keeps the server unreachable.
        BrowseJobsTest.serverDown(() -> {
            View retry = tab(p, 0).getView().findViewById(R.id.customNoDataPage_button);
            // The no-data page and its retry button appear only after the first page request
            // fails.
            waitFor(retry::isShown);
            retry.performClick();
            // The activity is destroyed right after the retry, so the retry's failure arrives
            // after it is gone; the test passes if nothing throws during the settle.
            destroy(p);
            settle(500);
        });
    }

    /** The row view of a list position (the list shows every row of these short lists). */
    static View row(Fragment f, int pos) {
        ListView lv = f.getView().findViewById(R.id.pagingListView);
        // getChildAt indexes the laid-out children, so the first visible position is subtracted;
        // an off-screen row would give null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static void clickIcon(Fragment f, int pos) {
        // The status icon opens the FollowDialog that followDialog then answers.
        row(f, pos).findViewById(R.id.row_user_profile_following_status_icon).performClick();
        settle(300);
    }

    /** The friends lists from the drawer; follow back a follower, block one, unblock, and invite. */
    @Test
    public void friendsFollowBlockAndInvite() {
        MainActivity main = signIn("ali", "secret1");
        drawer(main, SettingItem.FRIENDS);
        ProfileUserFriendTabsActivity friends = open(ProfileUserFriendTabsActivity.class);
        // The friends screen opens on page 4.
        assertEquals(4, ((ViewPager) friends.findViewById(R.id.fragmentsPager)).getCurrentItem());
        assertItems(2, tab(friends, 4), R.id.pagingListView); // sara's two comments
        assertItems(1, tab(friends, 3), R.id.pagingListView); // ali follows sara
        Fragment followers = tab(friends, 2);
        assertItems(2, followers, R.id.pagingListView); // sara and reza

        clickIcon(followers, 1); // reza, not followed back: follow or block
        followDialog(R.id.dialog_follow_request_follow);
        assertEquals("رضا کریمی را دنبال می‌کنید", lastToast());
        // After the follow, the row's status icon shows the check-circle glyph.
        assertEquals(string(R.string.icon_check_circle), ((TextView) row(followers, 1).findViewById(R.id.row_user_profile_following_status_icon)).getText().toString());

        clickIcon(followers, 0); // sara, followed: block only
        // The follow button is hidden for a follower who is already followed back, so the dialog
        // offers only block.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_follow_request_follow).getVisibility());
        followDialog(R.id.dialog_follow_request_block);
        assertEquals("سارا احمدی مسدود شد", lastToast());
        // The blocked follower leaves the list, so 2 becomes 1.
        assertItems(1, followers, R.id.pagingListView);

        Fragment blocked = tab(friends, 1);
        assertItems(1, blocked, R.id.pagingListView);
        clickIcon(blocked, 0);
        followDialog(R.id.dialog_follow_request_block);
        assertEquals("سارا احمدی از فهرست مسدودها خارج شد", lastToast());
        // Unblocking empties the blocked tab.
        assertItems(0, blocked, R.id.pagingListView);

        // the server's next read: ali now follows reza only, and sara no longer follows ali
        friends.finish();
        // Reopening from the drawer reloads every tab from the server instead of the edited lists.
        drawer(main, SettingItem.FRIENDS);
        friends = open(ProfileUserFriendTabsActivity.class);
        assertItems(1, tab(friends, 2), R.id.pagingListView);
        assertItems(1, tab(friends, 3), R.id.pagingListView);

        tab(friends, 0).getView().findViewById(R.id.invite_friend_btn_share).performClick();
        // The share button starts a chooser, and the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The invite text ends with a referrer parameter naming the signed-in user.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("referrer=ali"));
        friends.findViewById(R.id.share_app_btn).performClick();
        assertTrue(((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("com.elvavex.app"));
    }

    /** Another user's profile from a follower's avatar; unfollow from its toolbar; a refused follow shows the server's message. */
    @Test
    public void otherProfileUnfollowAndRefusal() throws Exception {
        MainActivity main = signIn("ali", "secret1");
        drawer(main, SettingItem.FRIENDS);
        ProfileUserFriendTabsActivity friends = open(ProfileUserFriendTabsActivity.class);
        // Following tab, row 0: tapping the avatar opens that user's profile.
        row(tab(friends, 3), 0).findViewById(R.id.row_user_profile_following_profile_pic).performClick();
        ProfileUserDetailActivity sara = open(ProfileUserDetailActivity.class);
        waitFor(() -> text(sara, R.id.profileName).equals("سارا احمدی"));
        assertItems(2, tab(sara, 1), R.id.pagingListView);
        assertItems(2, tab(sara, 3), R.id.pagingListView);
        // On another user's profile, btn_settings is the follow toggle; icon_user_times is shown
        // while that user is followed.
        TextView follow = sara.findViewById(R.id.btn_settings);
        assertEquals(string(R.string.icon_user_times), follow.getText().toString());
        follow.performClick();
        settle(300);
        // The same dialog's follow button undoes the follow here.
        followDialog(R.id.dialog_follow_request_follow);
        assertEquals("دنبال کردن سارا احمدی لغو شد", lastToast());
        assertEquals(string(R.string.icon_user_plus), follow.getText().toString());
        // Read with another user's token, so the check shows what the server holds and not what
        // the app has cached.
        assertFalse(as("reza", "secret3", "GET", "/api/v2/Follow/Get?Type=follower&UserId=" + SARA, null).contains(ALI));

        // Blocked through the server, so the app's next follow request is refused.
        as("sara", "secret2", "POST", "/api/v2/BlockFollow", "UserId=" + ALI);
        follow.performClick();
        settle(300);
        followDialog(R.id.dialog_follow_request_follow);
        assertEquals("احراز هویت انجام نشده.", lastToast()); // the server's refusal, through ElvavexErrorDictionary
    }

    /** The guards: a guest gets the login screen with the code's messages, and no follow button on a profile. */
    @Test
    public void guestIsSentToLogin() {
        MainActivity main = asGuest();
        drawer(main, SettingItem.FRIENDS);
        // The guard shows this toast before starting the login screen.
        assertEquals(string(R.string.you_should_be_login_to_use_this_service), lastToast());
        assertEquals(LoginRegisterActivity.class.getName(), next().getComponent().getClassName());
        drawer(main, SettingItem.NEWS);
        assertEquals(string(R.string.you_should_be_login_to_use_this_service), lastToast());
        assertEquals(LoginRegisterActivity.class.getName(), next().getComponent().getClassName());
        click(main, R.id.ParentHeader);
        settle(400);
        assertEquals(string(R.string.you_should_be_login_to_go_into_your_profile), lastToast());
        // The profile header path opens the login screen with the popup extra set to true.
        assertTrue(next().getBooleanExtra("popup", false));

        ProfileUserDetailActivity sara = start(ProfileUserDetailActivity.class, ProfileUserDetailActivity.createIntent(main, SARA, true));
        waitFor(() -> text(sara, R.id.profileName).equals("سارا احمدی"));
        // The follow toggle stays hidden for a guest even after the profile has loaded.
        assertEquals(View.GONE, sara.findViewById(R.id.btn_settings).getVisibility());
    }

    /**
     * Depth-first search that returns the first BadgeView under v, or null when there is none.
     */
    static BadgeView badge(View v) {
        if (v instanceof BadgeView) return (BadgeView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                BadgeView b = badge(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    /** Two new followers give news badges; the news screen lists them, the badges clear as read, and the server is flushed. */
    @Test
    public void newsBadgesClearWhenRead() throws Exception {
        for (String[] u : new String[][]{{"sara", "secret2"}, {"reza", "secret3"}}) {
            // The same request sent twice: the first undoes the existing follow and the second
            // follows again.
            as(u[0], u[1], "POST", "/api/v2/Follow", "{\"FolloweeUserId\":\"" + ALI + "\"}"); // unfollow
            as(u[0], u[1], "POST", "/api/v2/Follow", "{\"FolloweeUserId\":\"" + ALI + "\"}"); // follow anew
        }
        MainActivity main = signIn("ali", "secret1");
        ListView menu = main.findViewById(R.id.lv_main_right_drawer);
        // The row view comes straight from the adapter, so the check does not depend on that
        // drawer row being laid out.
        View newsRow = menu.getAdapter().getView(SettingItem.NEWS.ordinal(), null, menu);
        assertEquals("۴", ((TextView) newsRow.findViewById(R.id.notifications_count)).getText().toString());
        drawer(main, SettingItem.NEWS);
        ProfileNotificationsTabsActivity news = open(ProfileNotificationsTabsActivity.class);
        // The first child of the tab indicator holds one view per tab; the badges sit somewhere
        // inside those views.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) news.findViewById(R.id.tabIndicator)).getChildAt(0);
        BadgeView follows = badge(tabs.getChildAt(0)), social = badge(tabs.getChildAt(1));
        assertEquals(string(R.string.profile_friend_notifications_tab_follow_notifications), ((ViewPager) news.findViewById(R.id.fragmentsPager)).getAdapter().getPageTitle(0));
        assertEquals("2", follows.getText().toString());
        assertEquals(View.VISIBLE, follows.getVisibility());
        assertEquals(View.GONE, social.getVisibility()); // page 1 opens first
        assertItems(2, tab(news, 1), R.id.pagingListView);
        assertItems(2, tab(news, 0), R.id.pagingListView);
        // Opening page 0 marks its follow items read and hides its badge.
        assertEquals(View.GONE, follows.getVisibility());
        // The wait covers the local profile; the next line confirms that the server's unread
        // follow count is also 0.
        waitFor(() -> new DatabaseHelper(news).getProfile().getUnreadCount() == 0);
        assertTrue(as("ali", "secret1", "GET", "/api/v2/Profile?id=" + ALI, null).contains("\"unReadFollowNotification\":0"));
    }

    /** The messages fetched at log-in are listed in the inbox; one is read and deleted, here and on the server; a system message only here. */
    @Test
    public void messagesReadAndDeleted() throws Exception {
        // No user is stored and first run is not cleared, so the splash goes to the intro and the
        // login is typed in by hand.
        start(SplashActivity.class, new Intent());
        open(IntroActivity.class);
        LoginRegisterActivity login = start(LoginRegisterActivity.class, LoginRegisterActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        type(login, R.id.et_login_register_login_user, "ali");
        type(login, R.id.et_login_register_login_pass, "secret1");
        click(login, R.id.btn_login_register_submit);
        MainActivity main = open(MainActivity.class);
        drawer(main, SettingItem.NOTIFICATION);
        settle(600);
        Fragment inbox = null;
        // The inbox is found by type among the child fragments of the notification list; if
        // several matched, the last would win.
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("NotificationListFragments").getChildFragmentManager().getFragments())
            if (f instanceof com.elvavex.app.view.fragment.ElvavexNotificationFragment) inbox = f;
        ListView list = inbox.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The row id 2 is the message id that is later checked to be gone from the server.
        list.performItemClick(list.getChildAt(0), 0, 2);
        Intent read = next();
        NotificationActivity message = start(NotificationActivity.class, read);
        assertEquals("فردا به کافه کتاب می‌آیی؟", text(message, R.id.notif_text));
        click(message, R.id.open_app);
        waitFor(() -> string(R.string.deleted_msg_success).equals(lastToast()));
        assertEquals(NotificationActivity.DELETED, shadowOf(message).getResultCode());
        // The result is handed to Main by hand because the activities are started apart; Main then
        // drops the message from its list.
        shadowOf(main).receiveResult(read, NotificationActivity.DELETED, null);
        settle(300);
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(as("ali", "secret1", "GET", "/api/v2/Message?LastId=0&Limit=20&Offset=0", null).contains("\"id\":2"));

        list.performItemClick(list.getChildAt(0), 0, 1);
        read = next();
        message = start(NotificationActivity.class, read);
        // The remaining message is a system message.
        assertEquals(string(R.string.notification_system), text(message, R.id.notif_subject));
        click(message, R.id.open_app);
        shadowOf(main).receiveResult(read, shadowOf(message).getResultCode(), null);
        settle(300);
        assertEquals(0, list.getAdapter().getCount());
        // Deleting a system message removes it only locally; the server still lists id 1.
        assertTrue(as("ali", "secret1", "GET", "/api/v2/Message?LastId=0&Limit=20&Offset=0", null).contains("\"id\":1"));
    }

    /** The friends screen turned (recreated) keeps its user, and its followers tab loads. */
    @Test
    public void friendsSurviveRotation() {
        MainActivity main = signIn("ali", "secret1");
        drawer(main, SettingItem.FRIENDS);
        // setup then recreate rebuilds the activity as a configuration change would, and the new
        // instance must still load the signed-in user's followers.
        ProfileUserFriendTabsActivity friends = Robolectric.buildActivity(ProfileUserFriendTabsActivity.class, next()).setup().recreate().get();
        assertItems(2, tab(friends, 2), R.id.pagingListView); // sara and reza
    }
}
