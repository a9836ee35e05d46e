/*
 * Registers this device with the backend for push notifications. init fetches a token
 * asynchronously, then builds a device model from app, build, locale, stored-location and profile
 * data. It uploads the model only when the MD5 hash of its JSON differs from the hash saved after
 * the last successful upload. setLocation stores a new location and reruns init, so a location
 * change triggers a fresh comparison.
 */
package com.elvavex.app.Notification;

import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.elvavex.app.Global;
import com.elvavex.app.ElvavexApplication;
import com.elvavex.app.logic.core.SettingProvider;
import com.elvavex.app.logic.model.GCMDeviceModel;
import com.elvavex.app.logic.model.LatLngPoint;
import com.elvavex.app.logic.model.SimpleResponse;
import com.elvavex.app.util.SharedPreferencesHelper;
import com.elvavex.app.util.database.DatabaseHelper;
import com.elvavex.app.webservice.ServiceHelper;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InitNotification {

    /**
     * Hashing the package name together with ANDROID_ID gives an id that differs per app on the
     * same device and keeps the raw ANDROID_ID out of the model.
     */
    public static String getDeviceId() {
        String android_id = Settings.Secure.getString(ElvavexApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return Global.md5(ElvavexApplication.getPackageNameString() + android_id);
    }

    public static String getDeviceInfo() {
        return Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL;
    }

    public static void init() {
        GcmToken.getToken(new GcmToken.GetTokenCallback() {
            @Override
            public void onRedy(String token) {
                GCMDeviceModel model = new GCMDeviceModel();
                String location = SharedPreferencesHelper.GetString("USERLOCATION", "");
                // The stored value has the form "lat,lng", as written by setLocation. The empty
                // default leaves geoLocation unset.
                if (!location.equals(""))
                    model.geoLocation = new LatLngPoint(Double.valueOf(location.split(",")[0]), Double.valueOf(location.split(",")[1]));
                model.businessId = null;
                model.appPackageName = ElvavexApplication.getPackageNameString();
                model.appVersionCode = ElvavexApplication.getAppVersionCode();
                model.appVersionName = ElvavexApplication.getAppVersion();
                model.deviceBrand = getDeviceInfo();
                // Guests send no user id, while logged-in users add their profile's id. That id
                // changes the hash and so forces an upload after login.
                if (!SettingProvider.getInstance(ElvavexApplication.getAppContext()).isItGuest())
                    model.elvavexUserId = new DatabaseHelper(ElvavexApplication.getAppContext()).getProfile().getUserId();
                model.deviceId = getDeviceId();
                model.deviceLanguage = Locale.getDefault().getDisplayLanguage();
                model.deviceSdk = Build.VERSION.SDK;
                // A null token from GcmToken is sent as an empty string.
                model.gcmToken = token==null?"":token;
                model.platform = "Android";
                // only send the device info when it changed since the last successful upload
                final String json = Global.md5(new Gson().toJson(model));
                if (!json.equals(SharedPreferencesHelper.GetString("GCMDEVICE", ""))) {
                    ServiceHelper.getInstance().executeGcm(model, new Callback<SimpleResponse>() {
                        @Override
                        public void success(SimpleResponse simpleResponse, Response response) {
                            // The hash is saved only on success, so a failed upload leaves it
                            // unchanged and the next init uploads again.
                            SharedPreferencesHelper.PutString("GCMDEVICE", json);
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }
        });
    }

    public static void setLocation(Location location) {
        SharedPreferencesHelper.PutString("USERLOCATION", location.getLatitude() + "," + location.getLongitude());
        init();
    }
}
