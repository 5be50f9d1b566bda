/*
 * Tests for location tracking driven by page messages: StartGps binds a LocationService, each
 * simulated GPS fix goes back to the page as an UpdateLocation event, and StopGps releases the
 * service. fix() advances the shadow clock before each fix so every fix is newer than the last.
 * Other tests cover how the service moves to and from the foreground with the activity's
 * lifecycle, how permission requests are filtered and answered, and the callback that starts the
 * service only when no permission was denied.
 */
package jp.draratro.soundar.nijimeguri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** GPS: StartGps, UpdateLocation, StopGps. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    /**
     * Created fresh for each test and closed afterwards; it exposes the app, the activity and its
     * controller, the bound locationService, and the events sent back to the page.
     */
    private PageHost host;

    @Before
    public void start() {
        host = new PageHost();
    }

    @After
    public void stop() {
        host.close();
    }

    /** The GPS gets a fix, ten seconds after the last one. */
    private void fix(double lat, double lng) {
        // Advancing the shadow clock 10 s first gives each fix a later wall-clock time and
        // elapsed-realtime stamp than the previous one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper lets the service deliver the fix to the page before the test
        // reads the events.
        host.idle();
    }

    @Test
    public void startGpsSendsEachFixUntilStopGps() {
        host.send("{\"type\":\"StartGps\"}");
        // StartGps is expected to bind the service at once.
        assertNotNull(host.locationService);

        fix(35.0, 135.0);
        fix(35.1, 135.1);
        assertEquals(2, host.events("UpdateLocation").size());
        assertEquals(35.0, host.event("UpdateLocation", 0, "lat").getAsDouble(), 0);
        assertEquals(135.0, host.event("UpdateLocation", 0, "lng").getAsDouble(), 0);
        // The timestamp must be local date and time to milliseconds, with no zone suffix, for
        // example 2024-01-02T03:04:05.678.
        assertTrue(host.event("UpdateLocation", 0, "timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals(35.1, host.event("UpdateLocation", 1, "lat").getAsDouble(), 0);
        assertEquals(135.1, host.event("UpdateLocation", 1, "lng").getAsDouble(), 0);

        host.send("{\"type\":\"StopGps\"}");
        // StopGps clears the binding, and a later fix must not add a third event.
        assertNull(host.locationService);
        fix(35.2, 135.2);
        assertEquals(2, host.events("UpdateLocation").size());
    }

    @Test
    public void serviceRunsInTheForegroundWhileTheActivityIsStopped() {
        host.send("{\"type\":\"StartGps\"}");
        LocationService service = host.locationService.get();

        // Stopping the activity and unbinding leaves the service running as a foreground service
        // with notification id 2.
        host.controller.pause().stop();
        host.locationService.unbind();
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());

        // Restarting and rebinding takes the service out of the foreground and removes its
        // notification.
        host.controller.restart().resume();
        host.locationService.rebind();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
    }

    @Test
    public void aDeniedLocationPermissionStartsNothing() {
        // Only the fine-location permission is denied, and it is the only one StartGps asks for.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.send("{\"type\":\"StartGps\"}");
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));

        // After the denial nothing is bound or started, and a fix produces no UpdateLocation
        // event.
        host.activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED});
        host.idle();
        assertNull(host.locationService);
        assertNull(shadowOf(host.app).getNextStartedService());
        fix(35.0, 135.0);
        assertTrue(host.events("UpdateLocation").isEmpty());
    }

    @Test
    public void permissionRequestAnswersGrantedAndDeniedOnceAndOnlyAsksForMissingOnes() {
        // The callback adds two entries each time it runs, the granted list and then the denied
        // list, so the entries come in pairs.
        List<List<String>> answers = new ArrayList<>();
        shadowOf(host.app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Location is held while CAMERA is listed twice; only the missing permissions are asked,
        // each one once, and the callback waits for the result.
        host.activity.requestPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), (granted, denied) -> {
            answers.add(granted);
            answers.add(denied);
            return kotlin.Unit.INSTANCE;
        });
        String[] asked = shadowOf(host.activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked));
        assertTrue(answers.isEmpty());

        // The first result grants CAMERA and denies storage. The second result, which grants
        // everything, must not change the answer already given.
        host.activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.activity.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granted combines the permission already held with CAMERA, and denied holds only storage.
        assertEquals(Arrays.asList(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA),
                Collections.singletonList(Manifest.permission.WRITE_EXTERNAL_STORAGE)), answers);

        // All held: answered at once, nothing asked.
        host.activity.requestPermissions(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), (granted, denied) -> {
            answers.add(granted);
            answers.add(denied);
            return kotlin.Unit.INSTANCE;
        });
        // When every permission is already held, the callback runs synchronously with an empty
        // denied list, and the activity keeps running.
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), answers.get(2));
        assertTrue(answers.get(3).isEmpty());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void locationPermissionCallbackStartsTheServiceOnlyWithNothingDenied() {
        // Built around the host's runtime, then invoked directly with granted and denied lists.
        app.main.LocationPermissionCallback callback = new app.main.LocationPermissionCallback(host.runtime());
        // A non-empty denied list starts no service; an empty one starts LocationService.
        callback.invoke(Collections.emptyList(), Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION));
        assertNull(shadowOf(host.app).getNextStartedService());
        callback.invoke(Collections.emptyList(), Collections.emptyList());
        assertEquals(LocationService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }
}
