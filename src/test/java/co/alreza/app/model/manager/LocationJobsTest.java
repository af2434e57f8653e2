/*
 * Robolectric tests for VDLocationManager with shadowed platform services: replacements are
 * installed once per class and preferences are cleared before each test. Each test saves a guest,
 * launches the app, and then drives the shadow LocationManager with a GPS fix or provider
 * switches. AppLaunch.idle runs the queued work before anything is read. One test checks that a
 * listener hears the fix and that the fix is kept in preferences; the other records GpsEnableEvent
 * posts on the default EventBus.
 */
package co.alreza.app.model.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.alreza.app.AppLaunch;
import co.alreza.app.common.Preferences;
import co.alreza.app.model.event.GpsEnableEvent;
import co.alreza.app.model.jsonmodel.User;

/** Fixes reach the location listeners and are kept as the last known location; GPS on/off is posted. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // The returned replacements are not needed here, only their installation.
        AppLaunch.replacements();
    }

    @Before
    public void freshInstall() {
        // Clearing preferences stops a last known location stored by one test from satisfying
        // another.
        Preferences.clearAll();
    }

    private static LocationManager system() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void fixReachesListenersAndIsKeptAsLastKnownLocation() throws Exception {
        // Both location permissions are granted and the GPS provider is enabled before launch, so
        // the app starts with location available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(system()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        User.newGuest().save();
        AppLaunch.launch();
        List<Location> heard = new ArrayList<>();
        VDLocationListener listener = heard::add;
        VDLocationManager.getInstance().addListener(listener);
        VDLocationManager.getInstance().startLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.37);
        fix.setLongitude(8.54);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager hands the fix to its registered listeners, and idle runs whatever the
        // app posted before the list is read.
        shadowOf(system()).simulateLocation(fix);
        AppLaunch.idle();
        assertEquals(47.37, heard.get(0).getLatitude(), 1e-9);

        // The preference is read after the listener is removed, and the stored longitude 8.54
        // comes from the same fix.
        VDLocationManager.getInstance().removeListener(listener);
        assertEquals(8.54, Preferences.getLastKnownLocation().getLongitude(), 1e-9);
    }

    public static class GpsEvents {
        final List<Boolean> seen = new ArrayList<>();

        @Subscribe
        public void on(GpsEnableEvent event) {
            seen.add(event.isEnabled());
        }
    }

    @Test
    public void gpsSwitchedOffAndOnIsPosted() throws Exception {
        User.newGuest().save();
        AppLaunch.launch();
        GpsEvents events = new GpsEvents();
        EventBus.getDefault().register(events);
        try {
            shadowOf(system()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            AppLaunch.idle();
            shadowOf(system()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            AppLaunch.idle();
            // The idle after each switch lets each change be posted before the next one, so the
            // order is false then true.
            assertEquals(java.util.Arrays.asList(false, true), events.seen);
        } finally {
            // Unregistering in finally keeps a failed assert from leaving this subscriber on the
            // shared default bus.
            EventBus.getDefault().unregister(events);
        }
    }
}
