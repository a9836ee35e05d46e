// Stand-in for com.crashlytics.android.Crashlytics of the Crashlytics SDK (Fabric), which no registry serves.
// A kit that Fabric.with takes; it sends no crash reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
