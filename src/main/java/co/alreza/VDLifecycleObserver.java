/*
 * Tracks whether the whole app process is in the foreground. On each process resume it sets the
 * shared VDApplication.appInForeground flag and unmutes GroupRideManager. On each pause it clears
 * the flag and mutes it again.
 */
package co.alreza;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

import co.alreza.app.VDApplication;
import co.alreza.app.model.manager.GroupRideManager;

public class VDLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppOnResume() {
        VDApplication.appInForeground = true;
        GroupRideManager.getInstance().unmute();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppOnPause() {
        VDApplication.appInForeground = false;
        GroupRideManager.getInstance().mute();
    }
}
