package com.elvavex.app.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elvavex.app.activity.LoginRegisterActivity;

import java.util.Locale;

public class GeneralHelper {

    /**
     * Request code of the login started by showLogin. Callers act on LoginRegisterActivity's
     * result code 105, not on this code.
     */
    public static final int REQUEST_LOGIN = 105;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens the login screen in popup mode: after a login it returns result 105 to the activity
     * instead of restarting the main screen.
     */
    public static void showLogin(Activity activity) {
        activity.startActivityForResult(LoginRegisterActivity.createIntent(activity, true).putExtra("popup", true), REQUEST_LOGIN);
    }

    /**
     * Shows an average rate with at most one decimal: "7.3333" gives "7.3" and "8.0" gives "8".
     * Text that is not a number is returned as it came.
     */
    public static String ConvertToNormalRate(String rate) {
        double value;
        try {
            value = Double.parseDouble(rate.trim());
        } catch (NumberFormatException e) {
            return rate;
        }
        double rounded = Math.round(value * 10) / 10.0;
        if (rounded == Math.floor(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.format(Locale.US, "%.1f", rounded);
    }
}
