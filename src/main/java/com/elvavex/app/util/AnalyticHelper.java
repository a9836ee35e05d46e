/*
 * Builds a plain-text crash report from a throwable and the current device, then sends it as a
 * fatal exception hit through the application's default Google Analytics tracker. analyticLogCrash
 * calls createCrashDetail and then sends the result. Any exception raised while building or
 * sending is swallowed, and the stack trace is printed afterwards either way. createCrashDetail
 * needs an Activity because it reads both the resource display metrics and the window manager's
 * default display.
 */
package com.elvavex.app.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.elvavex.app.ElvavexApplication;

/**
 * Analytic tools that rely on Google Analytics.
 */

public class AnalyticHelper {


    public static void analyticLogCrash(Activity context , Throwable cause) {

        // Building the details and sending both sit inside the try, so a failing context or
        // tracker never replaces the crash already in progress.
        try {
            String details = createCrashDetail(context , cause);

            // Get the Analytics instance
            Tracker instance = ElvavexApplication.getDefaultTracker();

            // Build and send crash.
            instance.send(new HitBuilders.ExceptionBuilder().setDescription(details).setFatal(true).build());

        } catch(Exception ignored) {} // Don't let anything stop the death of the app

        // This runs after the try, so the trace reaches the log even when building or sending the
        // report failed.
        cause.printStackTrace();
    }


    /**
     * Creates the crash details string containing the stack traces, device and firmware details.
     *
     * @param context activity used to read the display metrics
     * @param cause the crash to describe
     * @return the crash details
     */
    public static String createCrashDetail(final Activity context,  final Throwable cause) {

        StackTraceElement[] stackTrace = cause.getStackTrace();

        // The report starts with cause.toString(), which is the throwable's class name followed by
        // its message.
        StringBuffer sb = new StringBuffer(cause.toString());

        sb.append("\r\n\r\n");

        sb.append("--------- Stack trace ---------\n\n");
        for (int i = 0; i < stackTrace.length; i++) {
            sb.append("    ").append(stackTrace[i].toString()).append("\r\n");
        }

        // If there is a cause then print the details.
        Throwable t = cause.getCause();
        // Only one level of cause is written, so causes nested deeper than the direct cause do not
        // appear.
        if(t != null) {

            sb.append("-------------------------------\n\n");

            sb.append("--------- Cause ---------\n\n");
            sb.append(t.toString()).append("\r\n\r\n");

            stackTrace = t.getStackTrace();

            for (int i = 0; i < stackTrace.length; i++) {
                sb.append("    ").append(stackTrace[i].toString()).append("\r\n");
            }
        }

        sb.append("-------------------------------\n\n");

        sb.append("--------- Device ---------\n\n");
        sb.append("Brand: ").append(Build.BRAND).append("\r\n");
        sb.append("Device: ").append(Build.DEVICE).append("\r\n");
        sb.append("Model: ").append(Build.MODEL).append("\r\n");
        sb.append("Metric: ");
        // Only these four exact densities get a label; any other value, such as 480, appends
        // nothing, so "Metric: " is followed directly by the resolution.
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case 120: sb.append("LDPI "); break;
            case 160: sb.append("MDPI "); break;
            case 240: sb.append("HDPI ");  break;
            case 320: sb.append("XHDPI "); break;
        }

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1080 by 1920 screen at 480 dpi gives "1080x1920  480dpi".
        sb.append(String.valueOf(displayMetrics.widthPixels) + "x" + String.valueOf(displayMetrics.heightPixels) + "  " + String.valueOf(displayMetrics.densityDpi) + "dpi").append("\r\n");
        sb.append("Id: ").append(Build.ID).append("\r\n");
        sb.append("Product: ").append(Build.PRODUCT).append("\r\n");
        sb.append("-------------------------------\n\n");

        sb.append("--------- Firmware ---------\n\n");
        sb.append("SDK: ").append(Build.VERSION.SDK).append("\r\n");
        sb.append("Release: ").append(Build.VERSION.RELEASE).append("\r\n");
        sb.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("\r\n");
        sb.append("-------------------------------\n\n");

        return sb.toString();
    }
}
