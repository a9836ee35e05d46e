// Stand-in for com.tapstream.sdk.Tapstream of the Tapstream SDK, which no registry serves.
// create takes the account and keeps one instance; it sends nothing.
package com.tapstream.sdk;

import android.app.Application;

public class Tapstream {
    private static Tapstream instance;
    private final String accountName;
    private final Config config;

    private Tapstream(String accountName, Config config) {
        this.accountName = accountName;
        this.config = config;
    }

    public static synchronized void create(Application app, String accountName, String developerSecret, Config config) {
        if (instance == null)
            instance = new Tapstream(accountName, config);
    }
}
