// Stand-in for Fabric's Kit: a library that Fabric starts (here, Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
