// Stand-in for com.google.android.gms.iid.InstanceID of Google Cloud Messaging (play-services-gcm), which no registry serves.
// getToken hands back a token made on this device and kept in its preferences per sender and scope, so registration goes on;
// no server is asked. As with the real class, it refuses the main thread.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null)
            instance = new InstanceID(context.getApplicationContext());
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper())
            throw new IOException("MAIN_THREAD");
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).apply();
        }
        return token;
    }
}
