/*
 * Shows an error popup with no layout of its own. The left (close) button just finishes, while the
 * right button starts SplashActivity to relaunch the app and then finishes.
 */
package com.elvavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvavex.app.R;

import lib.elvavexAssets.customui.dialog.PopupDialog;
import lib.elvavexAssets.customui.dialog.PopupListener;

public class ExceptionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PopupDialog.showPopupWithoutIcon(this, R.string.error, R.string.error_happend, R.string.close, R.string.go_to_app, false, new PopupListener() {
            @Override
            public void onLeftButtonClick() {
                ExceptionActivity.this.finish();
            }

            @Override
            public void onRightButtonClick() {
                ExceptionActivity.this.startActivity(new Intent(ExceptionActivity.this, SplashActivity.class));
                ExceptionActivity.this.finish();
            }

            // Closing the popup with its close control takes no action.
            public void onCloseButtonClick() {

            }
        }).show();
    }
}
