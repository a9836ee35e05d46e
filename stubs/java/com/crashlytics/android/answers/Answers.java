// Stand-in for com.crashlytics.android.answers.Answers of the Answers SDK (Fabric), which no registry serves.
// A kit that Fabric.with takes; it sends no events.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {
}
