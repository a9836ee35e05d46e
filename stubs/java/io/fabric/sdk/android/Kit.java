// Stand-in for io.fabric.sdk.android.Kit of the Fabric SDK, which no registry serves: the base of the kits handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
