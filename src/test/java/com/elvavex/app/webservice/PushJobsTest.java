/*
 * Drives the app's push handling under Robolectric against the API replacement in SERVER. It
 * covers two paths: the device registration sent to the server, and GCM messages turned into
 * notifications. Messages go in through receive, which starts GCMMessageHandler with the intent
 * GCM would deliver. The handler's work may finish after receive returns, so each test polls with
 * waitFor rather than asserting at once.
 */
package com.elvavex.app.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.elvavex.app.AppTest;
import com.elvavex.app.Notification.InitNotification;
import com.elvavex.app.util.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushJobsTest extends AppTest {

    /** The app registers the device at start, sends nothing while its data stays the same, and sends again when the location changes. */
    @Test
    public void deviceRegistrationIsSentOnlyWhenItChanges() throws Exception {
        // Registration is not started by this test; the test waits for the GCMDEVICE preference to
        // become non-empty before reading the record the server holds under this device's id.
        waitFor(() -> !SharedPreferencesHelper.GetString("GCMDEVICE", "").isEmpty());
        JsonObject device = SERVER.devices().get(InitNotification.getDeviceId());
        assertEquals("com.elvavex.app", device.get("appPackageName").getAsString());
        // 32 is the version code this app reports; messagesOutsideTheirBoundsShowNothing uses the
        // same number for its version bounds.
        assertEquals(32, device.get("appVersionCode").getAsInt());
        assertFalse(device.get("gcmToken").getAsString().isEmpty());
        // No location has been set yet, so the first registration carries no geoLocation.
        assertNull(device.get("geoLocation"));

        // The server's records are cleared and init runs again with unchanged data; after the
        // pause nothing must have arrived, which shows an unchanged registration is not sent
        // again.
        SERVER.reset();
        InitNotification.init();
        settle(1000);
        assertTrue(SERVER.devices().isEmpty());

        // Each latitude in turn must bring a new registration whose geoLocation contains it, so
        // the second one (32.65) proves that a change after an earlier location is sent as well.
        for (double lat : new double[]{35.7, 32.65}) {
            Location location = new Location("gps");
            location.setLatitude(lat);
            location.setLongitude(51.4);
            InitNotification.setLocation(location);
            waitFor(() -> SERVER.devices().containsKey(InitNotification.getDeviceId())
                    && SERVER.devices().get(InitNotification.getDeviceId()).has("geoLocation")
                    && SERVER.devices().get(InitNotification.getDeviceId()).getAsJsonObject("geoLocation").toString().contains(String.valueOf(lat)));
        }
    }

    /** Each received message becomes a notification with its title, text, image and tap intent. */
    @Test
    public void messagesBecomeNotifications() {
        // Message 7 opens a link: intent_Data becomes the tap intent's data URI, and imagePath
        // points at an image the server serves, which must end up as the large icon.
        receive("{notificationId:7, title:'Offer', text:'Two for one', imagePath:'" + SERVER.baseUrl() + "/images/home.png',"
                + " intent_Data:'https://www.example/offer', autoCancel:true}");
        // Message 8 opens the app: intent_Package 'self' must resolve to the app's own package,
        // and each key/value pair in intent_ExtrasJson must become a string extra, here tab=home.
        receive("{notificationId:8, title:'News', text:'New places', intent_Package:'self', intent_Action:'ACTION_MAIN',"
                + " intent_ExtrasJson:'[{key:\"tab\",value:\"home\"}]'}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the message's notificationId, which is how
        // getNotification(7) and getNotification(8) find them below.
        waitFor(() -> shadowOf(manager).size() == 2);

        Notification offer = shadowOf(manager).getNotification(7);
        assertEquals("Offer", offer.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Two for one", offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(offer.getLargeIcon());
        assertEquals("https://www.example/offer", shadowOf(offer.contentIntent).getSavedIntent().getDataString());

        Notification news = shadowOf(manager).getNotification(8);
        assertEquals("New places", news.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(news.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_MAIN, tap.getAction());
        assertEquals("com.elvavex.app", tap.getPackage());
        assertEquals("home", tap.getStringExtra("tab"));
    }

    /** An empty text, another app's package or version bounds that leave this version out give no notification. */
    @Test
    public void messagesOutsideTheirBoundsShowNothing() {
        // Against version 32 and package com.elvavex.app: id 1 has blank text, id 2 allows only
        // another package, id 3 needs at least 33, and id 4 allows at most 31. Id 5 lists this
        // package among others with both bounds at 32, so the bounds must include an equal
        // version.
        receive("{notificationId:1, title:'Empty', text:' '}");
        receive("{notificationId:2, text:'Other app', allowPackages:'com.other.app'}");
        receive("{notificationId:3, text:'Too old', minVersion:33}");
        receive("{notificationId:4, text:'Too new', maxVersion:31}");
        receive("{notificationId:5, text:'Ours', allowPackages:'com.other.app, com.elvavex.app', minVersion:32, maxVersion:32}");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Seeing one notification does not yet prove the other four were dropped, since each
        // message is handled on its own; the pause gives a late one time to appear before the
        // count is checked again.
        waitFor(() -> shadowOf(manager).size() == 1);
        settle(500);
        assertEquals(1, shadowOf(manager).size());
        assertNotNull(shadowOf(manager).getNotification(5));
    }

    /** Hands the push service a message as GCM delivers it. */
    static void receive(String message) {
        // The sender goes in the "from" extra and the JSON payload as a string in "message", the
        // two extras the handler reads.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "1051783534083").putExtra("message", message);
        // Each call builds a new service instance and starts it once, with startId 1.
        Robolectric.buildService(GCMMessageHandler.class, intent).create().startCommand(0, 1);
    }
}
