/*
 * Drives MainActivity under Robolectric through the timed rate prompt, the drawer's extra items
 * and the exit dialog, and checks the intents each one starts. Each run begins with the intent
 * from mainIntent, which clears the first-run flag and lets the splash run until it starts the
 * next screen. afterThreeMinutes moves the fake clock and drains the main looper so that delayed
 * popups appear. showing finds the open popup by its title text, and press taps one of its
 * buttons. The rate prompt test starts Main three times in a row, and each start depends on the
 * answer given in the one before.
 */
package com.elvavex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.app.AppTest;
import com.elvavex.app.Global;
import com.elvavex.app.R;
import com.elvavex.app.logic.SettingItem;
import com.elvavex.app.logic.core.SettingProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class AppExtrasJobsTest extends AppTest {

    /** 180 s after Main opens the rate prompt asks; "no" offers feedback by mail, "yes" asks for a store vote and is then not asked again. */
    @Test
    public void ratePromptAfterThreeMinutes() {
        // One intent serves all three starts, so the third start can differ only in what the
        // earlier answers left behind.
        Intent mainIntent = mainIntent();
        start(MainActivity.class, mainIntent);
        // The left button is the "no" answer; the feedback popup that follows sends mail from its
        // right button.
        press(afterThreeMinutes("نظر سنجی"), R.id.popup_leftButton);
        press(showing("کمک به بهبود برنامه"), R.id.popup_rightButton);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        start(MainActivity.class, mainIntent);
        press(afterThreeMinutes("نظر سنجی"), R.id.popup_rightButton);
        press(showing("حمایت از ما"), R.id.popup_rightButton);
        Intent vote = nextStarted();
        assertEquals("bazaar://details?id=com.elvavex.app", vote.getDataString());
        assertEquals("com.farsitel.bazaar", vote.getPackage());

        // After a "yes", showing finds no popup with this title, so afterThreeMinutes returns
        // null.
        start(MainActivity.class, mainIntent);
        assertNull(afterThreeMinutes("نظر سنجی"));
    }

    /** The drawer's vote, more apps and share items hand on store and share intents; about opens its page; back ends in the exit dialog. */
    @Test
    public void drawerExtrasAndExit() {
        MainActivity main = start(MainActivity.class, mainIntent());
        drawer(main, SettingItem.VOTE);
        Intent vote = nextStarted();
        assertEquals(Intent.ACTION_VIEW, vote.getAction());
        assertEquals("market://details?id=com.elvavex.app", vote.getDataString());
        drawer(main, SettingItem.MORE);
        assertEquals("https://play.google.com/store/apps/developer?id=sample_developer", nextStarted().getDataString());
        drawer(main, SettingItem.SUGGEST_TO_FRIENDS);
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does, so
        // the share text is read from the inner intent.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://cafebazaar.ir/app/com.elvavex.app", share.getStringExtra(Intent.EXTRA_TEXT));

        drawer(main, SettingItem.ABOUT);
        // The settle lets the fragment transaction commit before the fragment is looked up by its
        // tag.
        settle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("AboutUsFragment"));
        // The screen shows the version in Farsi digits, so the expected text goes through the same
        // conversion.
        assertEquals(Global.convertToFarsiDigit("3.9.0 G"), ((TextView) main.findViewById(R.id.about_us_version)).getText().toString());
        main.onBackPressed();
        settle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("AboutUsFragment"));

        // With the about page popped, back opens the exit dialog; its right button keeps the
        // activity running and its left button finishes it.
        main.onBackPressed();
        press(showing(string(R.string.exit_title)), R.id.popup_rightButton);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(showing(string(R.string.exit_title)), R.id.popup_leftButton);
        assertTrue(main.isFinishing());
    }

    /** A later start as a guest, from the launcher to the intent that opens Main. */
    static Intent mainIntent() {
        SettingProvider.getInstance(RuntimeEnvironment.getApplication()).setIsFirstRun(false);
        return SplashActivityTest.splashUntilNext();
    }

    /**
     * Clicks each row whose item is the same enum constant (==). If no row matches, nothing is
     * clicked and only the settle runs.
     */
    static void drawer(MainActivity main, SettingItem item) {
        click(main, R.id.toolbar_main_setting_icon);
        ListView list = main.findViewById(R.id.lv_main_right_drawer);
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == item) list.performItemClick(null, i, list.getItemIdAtPosition(i));
        settle(100);
    }

    static Dialog afterThreeMinutes(String title) {
        // Moving the clock alone runs nothing; idle then runs the main-looper tasks that have come
        // due, such as a popup delayed by 180 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(180));
        shadowOf(Looper.getMainLooper()).idle();
        return showing(title);
    }

    /** The showing popup with this title, or null. */
    static Dialog showing(String title) {
        settle(100);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also holds dialogs that have since closed, so only those still
            // showing are checked; the first title match wins.
            TextView t = d.isShowing() ? d.findViewById(R.id.popup_title) : null;
            if (t != null && title.contentEquals(t.getText())) return d;
        }
        return null;
    }

    static void press(Dialog dialog, int button) {
        // A null dialog from showing, meaning no popup was found, fails the test here with an
        // exception.
        dialog.findViewById(button).performClick();
    }
}
