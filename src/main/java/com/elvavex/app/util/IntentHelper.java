/*
 * Each method builds an intent from a Uri scheme or fixed store prefix, often joined with
 * context.getPackageName(), and starts it from the given context. Every share variant ends in the
 * private share method, which sends plain text through a chooser. The invitation variant picks the
 * store link by AppConfig flavor and adds the signed-in user name from SettingProvider as a
 * referrer parameter.
 */
package com.elvavex.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvavex.app.AppConfig;
import com.elvavex.app.R;
import com.elvavex.app.logic.core.SettingProvider;

/**
 * Fires the intents for dialing, mail, web pages, settings, store pages and sharing. Each one
 * throws ActivityNotFoundException when no app on the device can handle it.
 */
public class IntentHelper {

    private static final String BAZAAR_PACKAGE = "com.farsitel.bazaar";
    private static final String BAZAAR_APP_URL = "https://cafebazaar.ir/app/";
    private static final String GOOGLE_PLAY_APP_URL = "https://play.google.com/store/apps/details?id=";
    private static final String GOOGLE_PLAY_DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=sample_developer";

    public static void dialNumber(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the number is joined to
        // "tel:" without encoding.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendEmail(Context context, String address) {
        // ACTION_SENDTO with a mailto Uri limits the handlers to apps that take mail addresses.
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    public static void showUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void showGpsSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Opens this app's rating page inside the Bazaar store app.
     */
    public static void voteForAppInBazaar(Context context) {
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=" + context.getPackageName()));
        // Pinning the package means only that store app can resolve the intent, even if other apps
        // accept the same scheme.
        intent.setPackage(BAZAAR_PACKAGE);
        context.startActivity(intent);
    }

    public static void voteForGooglePlay(Context context) {
        // The market scheme goes to whichever installed app handles it, not to a fixed package.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    public static void showGooglePlayElvavex(Context context) {
        // Sent through showUrl, so any app handling https links, a browser or the store, may open
        // it.
        showUrl(context, GOOGLE_PLAY_DEVELOPER_URL);
    }

    public static void shareAppOnBazaar(Context context) {
        share(context, context.getString(R.string.app_name), BAZAAR_APP_URL + context.getPackageName());
    }

    public static void shareAppOnGooglePlay(Context context) {
        share(context, context.getString(R.string.app_name), GOOGLE_PLAY_APP_URL + context.getPackageName());
    }

    public static void shareOnSocials(Context context, String title, String url) {
        // The title and url go on separate lines, e.g. "A" and "u" give "A\nu".
        share(context, title, title + "\n" + url);
    }

    public static void shareOnSocials(Context context, String title, String review, String url) {
        // An empty or null review is dropped with its newline, so "A", "", "u" gives "A\nu", as
        // the three-argument form does; "A", "R", "u" gives "A\nR\nu".
        share(context, title, title + "\n" + (TextUtils.isEmpty(review) ? "" : review + "\n") + url);
    }

    /**
     * Shares the store link of the app for the flavor, with the signed-in user's name as the
     * invitation key in the link's referrer.
     */
    public static void shareOnSocialsWithInvitationKey(Context context) {
        // Every flavor other than CafeBazaarElvavex gets the Google Play link.
        String url = AppConfig.getFlavor() == AppConfig.CafeBazaarElvavex
                ? BAZAAR_APP_URL + context.getPackageName()
                : GOOGLE_PLAY_APP_URL + context.getPackageName();
        String invitationKey = SettingProvider.getInstance(context).getUserName();
        if (!TextUtils.isEmpty(invitationKey)) {
            // The Google Play prefix already holds "?id=", so the referrer is joined with "&"; the
            // Bazaar link has no query and gets "?". Uri.encode escapes the name, so "a b" becomes
            // "a%20b".
            url += (url.contains("?") ? "&" : "?") + "referrer=" + Uri.encode(invitationKey);
        }
        share(context, context.getString(R.string.app_name), url);
    }

    private static void share(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser appears on every share, titled with the subject, even when the user has set
        // a default app for plain text.
        context.startActivity(Intent.createChooser(intent, subject));
    }
}
