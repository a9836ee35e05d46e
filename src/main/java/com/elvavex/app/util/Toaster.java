/*
 * Every overload ends in the text-and-duration form, which builds and shows the Toast at once; the
 * resource-id forms read the text with getString first.
 */
package com.elvavex.app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a Toast. Durations other than Toast.LENGTH_LONG are shown short, as Toast itself does.
 */
public class Toaster {

    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId, int duration) {
        toast(context, context.getString(resId), duration);
    }

    public static void toast(Context context, String text, int duration) {
        // A millisecond value such as 5000 is not equal to the LENGTH_LONG constant, so it maps to
        // LENGTH_SHORT.
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
