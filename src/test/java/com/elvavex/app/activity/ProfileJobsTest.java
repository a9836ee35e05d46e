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
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.view.BadgeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs J29-J33 and J37: profiles, follow and block, friends and invite, news, messages, score. */
public class ProfileJobsTest extends AppTest {

    static final String ALI = "0b1e7a52-1a11-4c5e-9d0a-000000000001", SARA = "0b1e7a52-1a11-4c5e-9d0a-000000000002",
            REZA = "0b1e7a52-1a11-4c5e-9d0a-000000000003";

    /** Signs in as the app keeps a user: stored name and password, no guest; the splash gets the token, profile and messages, then opens Main. */
    static MainActivity signIn(String user, String pass) {
        SettingProvider sp = SettingProvider.getInstance(RuntimeEnvironment.getApplication());
        sp.saveUser(user, pass);
        sp.setUserStateAsGuest(false);
        sp.setIsFirstRun(false);
        start(SplashActivity.class, new Intent());
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return start(MainActivity.class, main);
    }

    /** Another user's action, straight to the server (form body; a JSON body starts with '{'). */
    static String as(String user, String pass, String method, String path, String body) throws Exception {
        String token = call("POST", "/Authorize", "grant_type=password&client_id=YOUR_CLIENT_ID&username=" + user + "&password=" + pass, null);
        token = token.replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        return call(method, path, body, "bearer " + token);
    }

    static String call(String method, String path, String body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    static Intent next() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null && !String.valueOf(next[0].getAction()).endsWith("REQUEST_PERMISSIONS"));
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type) {
        Intent intent = next();
        assertEquals(intent.toString(), type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return start(type, intent);
    }

    static void drawer(MainActivity main, SettingItem item) {
        ((ListView) main.findViewById(R.id.lv_main_right_drawer)).performItemClick(null, item.ordinal(), item.ordinal());
        settle(300);
    }

    /** Shows tab pos of the activity's pager and returns its fragment once it has loaded. */
    static Fragment tab(FragmentActivity a, int pos) {
        ((ViewPager) a.findViewById(R.id.fragmentsPager)).setCurrentItem(pos);
        settle(600);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fragmentsPager + ":" + pos);
    }

    static Adapter list(Fragment f, int id) {
        Adapter a = ((AdapterView<?>) f.getView().findViewById(id)).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the FollowDialog now shown and waits for the server's toast. */
    static void followDialog(int button) {
        String before = lastToast();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        waitFor(() -> lastToast() != null && !lastToast().equals(before));
    }

    /** J29 and J37: one's own profile from the drawer header: header, the four tabs with their items, and the score. */
    @Test
    public void ownProfileTabsAndScore() throws Exception {
        as("ali", "secret1", "POST", "/api/v2/Hangout", "SiteID=1");
        as("ali", "secret1", "POST", "/api/v2/Hangout", "SiteID=2");
        MainActivity main = signIn("ali", "secret1");
        click(main, R.id.ParentHeader);
        ProfileUserDetailActivity p = open(ProfileUserDetailActivity.class);
        assertEquals("علی رضایی", text(p, R.id.profileName));
        assertEquals("ali", text(p, R.id.profileLink));
        assertEquals(3, ((ViewPager) p.findViewById(R.id.fragmentsPager)).getCurrentItem());
        assertEquals(4, list(tab(p, 3), R.id.pagingListView).getCount()); // 2 hangouts, a comment and a reply
        assertEquals(2, list(tab(p, 0), R.id.pagingListView).getCount());
        assertEquals(2, list(tab(p, 1), R.id.pagingListView).getCount());
        assertEquals(8, list(tab(p, 2), R.id.galleryGrid).getCount());

        click(p, R.id.scoreIcon);
        ProfileScoreActivity score = open(ProfileScoreActivity.class);
        settle(1000);
        Fragment month = tab(score, 0), total = tab(score, 1);
        assertEquals(8, list(total, R.id.listView).getCount());
    }
}
