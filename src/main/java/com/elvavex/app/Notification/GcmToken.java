package com.elvavex.app.Notification;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.iid.a;
import com.google.android.gms.iid.e;
import com.elvavex.app.ElvavexApplication;

import java.io.IOException;
import java.security.KeyPair;

public class GcmToken {

    /**
     * Runs asynchronously. The callback fires later on the main thread, never synchronously.
     */
    public static void getToken(GetTokenCallback getTokenCallback){
        AsyncLoader task = new AsyncLoader(getTokenCallback);
        task.execute();
    }

    public static class AsyncLoader extends AsyncTask<Void, Void, String> {
        GetTokenCallback getTokenCallback;
        public AsyncLoader(GetTokenCallback getTokenCallback) {
            super();
            this.getTokenCallback = getTokenCallback;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                a instance = a.c(ElvavexApplication.getAppContext());
                // This check comes after obtaining the instance. It rejects only calls made on the
                // main looper thread, which the catch turns into null.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    throw new IOException("MAIN_THREAD");
                }
                String storedToken;
                String storedAppVersion = instance.c.a("appVersion");
                // A new token is fetched when no app version is stored or it differs from the
                // current one.
                boolean _shouldRefreshToken = storedAppVersion == null || !storedAppVersion.equals(a.h);
                if (!_shouldRefreshToken) {
                    String lastToken = instance.c.a("lastToken");
                    if (lastToken == null) {
                        _shouldRefreshToken = true;
                    } else if (System.currentTimeMillis() / 1000 - Long.parseLong(lastToken) > 86400 * 7) {
                        _shouldRefreshToken = true;
                    } else {
                        _shouldRefreshToken = false;
                    }
                }
                if (_shouldRefreshToken) {
                    storedToken = null;
                } else {
                    storedToken = instance.c.a(instance.f, "1051783534083", "gcm");
                }
                // Reached both on a forced refresh and when no cached token exists.
                if (storedToken == null) {
                    Bundle extras = new Bundle();
                    boolean shouldCache = true;
                    if (extras.getString("ttl") != null) {
                        shouldCache = false;
                    }
                    if ("jwt".equals(extras.getString("type"))) {
                        shouldCache = false;
                    }
                    extras.putString("scope", "gcm");
                    extras.putString("sender", "1051783534083");
                    String subtype = "".equals(instance.f) ? "1051783534083" : instance.f;
                    // This key is never present in a freshly created Bundle, so the subscription
                    // fields are always added.
                    if (!extras.containsKey("legacy.register")) {
                        extras.putString("subscription", "1051783534083");
                        extras.putString("subtype", subtype);
                        extras.putString("X-subscription", "1051783534083");
                        extras.putString("X-subtype", subtype);
                    }
                    // load the stored key pair, or create a new one
                    if (instance.e == null) {
                        instance.e = instance.c.d(instance.f);
                    }
                    // A new key pair is created only when none could be loaded. Its creation time
                    // is recorded first.
                    if (instance.e == null) {
                        instance.g = System.currentTimeMillis();
                        instance.e = instance.c.a(instance.f, instance.g);
                    }
                    KeyPair keyPair = instance.e;
                    Intent response = instance.d.a(extras, keyPair);
                    // retry once when the reply is a messenger redirect, then give up
                    if (response != null && response.hasExtra("google.messenger")) {
                        response = instance.d.a(extras, keyPair);
                        if (response != null && response.hasExtra("google.messenger")) {
                            response = null;
                        }
                    }
                    String token2 = e.a(response);
                    // Only a non-null token is cached, so a failed request is retried on the next
                    // call.
                    if (token2 != null && shouldCache) {
                        instance.c.a(instance.f, "1051783534083", "gcm", token2, a.h);
                    }
                    storedToken = token2;
                }
                return storedToken;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The callback may receive null, and must accept it.
            getTokenCallback.onRedy(s);
        }
    }

    public interface GetTokenCallback{
        void onRedy(String token);
    }
}
