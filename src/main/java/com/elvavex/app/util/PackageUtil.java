package com.elvavex.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * True when a package with this name is installed on the device.
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
