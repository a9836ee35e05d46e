package com.elvavex.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.elvavex.app.R;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

/**
 * Runtime permissions. hasPermission() tells the outcome of the last requestForPermission or
 * handlePermission call: true when every permission asked for is held.
 */
public class PermissionHandler {

    private static final int REQUEST_CODE = 1001;

    private static PermissionHandler instance;

    private boolean hasPermission;

    public static PermissionHandler getInstance() {
        if (instance == null)
            instance = new PermissionHandler();
        return instance;
    }

    public int RequestCode() {
        return REQUEST_CODE;
    }

    public boolean hasPermission() {
        return hasPermission;
    }

    /**
     * When every permission is already held the flag is set at once. Otherwise it is cleared and
     * the system asks the user; the answer comes to the activity's onRequestPermissionsResult.
     */
    public void requestForPermission(Context context, Activity activity, String[] permissions) {
        hasPermission = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }

    /**
     * Sets the flag from the user's answer and tells the listener, when there is one.
     */
    public void handlePermission(int requestCode, String[] permissions, int[] grantResults, HandlePermissionListener listener) {
        hasPermission = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        if (listener != null) {
            if (hasPermission)
                listener.Granted();
            else
                listener.Denied();
        }
    }

    /**
     * Shown after a refusal; the popup is already on screen when it is returned.
     */
    public Dialog showFailedDialog(Context context, PopupListener listener) {
        return PopupDialog.showPopup(context, R.string.icon_warning, R.string.error, R.string.error_happend_try_later,
                R.string.close, R.string.ok, false, listener);
    }

    public interface HandlePermissionListener {
        void Granted();

        void Denied();
    }
}
