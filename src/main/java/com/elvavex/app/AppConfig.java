package com.elvavex.app;

public class AppConfig {
    public static final int GooglePlayElvavex = 1;
    public static final int CafeBazaarElvavex = 2;

    /**
     * Always returns GooglePlayElvavex; CafeBazaarElvavex is never returned here.
     */
    public static int getFlavor() {
        return GooglePlayElvavex;
    }
}
