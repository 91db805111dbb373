/*
 * Checks that LocationHelper, once started on the application with both location permissions
 * granted and the GPS provider enabled, passes each new fix to its listener and stops doing so
 * after stop. The shadow location manager supplies the fixes, and idling the main looper delivers
 * them, so each simulateLocation is followed by an idle. getLastLocation is expected to hold the
 * last fix given to the listener. getLastKnownLocation is expected to read the manager's latest
 * fix even after stop.
 */
package it.app3.android.ut.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

    @Test
    public void updatesReachTheListenerUntilStop() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Three fixes with rising times (10000, 20000, 30000 ms). Only the middle one arrives
        // between start and stop, so it alone should reach the listener.
        Location before = location(45.46, 9.19, 10000), moved = location(41.90, 12.50, 20000), after = location(40.85, 14.27, 30000);
        // Set before start so that start finds a last known fix at latitude 45.46, which the
        // assertion below reads without it ever reaching the listener.
        manager.simulateLocation(before);
        final List<Location> received = new ArrayList<Location>();
        LocationHelper helper = LocationHelper.get();
        helper.setListener(received::add);

        helper.start(app);
        // A delta of 0 works because the latitude is read back exactly as it was set.
        assertEquals(45.46, helper.getLastKnownLocation().getLatitude(), 0);
        manager.simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        helper.stop();
        manager.simulateLocation(after);
        shadowOf(Looper.getMainLooper()).idle();

        // Only 41.90 is expected: the first fix predates start and the third comes after stop.
        assertEquals(Arrays.asList(41.90), latitudes(received));
        // assertSame ties the helper's stored fix to the very object the listener received, not an
        // equal copy.
        assertSame(received.get(0), helper.getLastLocation());
        assertEquals(40.85, helper.getLastKnownLocation().getLatitude(), 0);
    }

    /**
     * Builds a GPS fix with the given coordinates and a time in milliseconds.
     */
    private static Location location(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    private static List<Double> latitudes(List<Location> locations) {
        List<Double> result = new ArrayList<Double>();
        for (Location location : locations) {
            result.add(location.getLatitude());
        }
        return result;
    }
}
