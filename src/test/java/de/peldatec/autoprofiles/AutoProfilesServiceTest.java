/*
 * Tests the location and time service under Robolectric. Each test stores profiles in the
 * preferences the service reads and starts it through a ServiceController. It then feeds locations
 * or advances the main looper's clock, and checks ringer, Wi-Fi, Bluetooth and airplane state
 * through the shadowed system services. The static helpers build a profile at one fixed place, a
 * stamped GPS fix, the stored profile text and a simulated move. setUp sets a known baseline of
 * modes, and tearDown clears the static running flag that onCreate sets.
 */
package de.peldatec.autoprofiles;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.peldatec.autoprofiles")
public class AutoProfilesServiceTest {
    static final double LATITUDE = 52.52, LONGITUDE = 13.405;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
    private ServiceController<AutoProfilesService> controller;

    @Before
    public void setUp() {
        // Without these grants, requestLocationUpdates would only log a SecurityException and
        // never register a listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A baseline of normal ringer and Wi-Fi and Bluetooth off makes every switch a profile
        // performs visible.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        wifiManager.setWifiEnabled(false);
        bluetooth.disable();
    }

    @After
    public void tearDown() {
        AutoProfilesService.running = false;
    }

    /** A profile for the place of the tests that switches ringer, Wi-Fi and Bluetooth */
    static Profile place(final String name) {
        final Profile profile = new Profile();
        profile.settings.name = name;
        profile.settings.latitude = LATITUDE;
        profile.settings.longitude = LONGITUDE;
        profile.settings.radius = 100;
        // airplaneMode keeps Integer.MIN_VALUE, so this profile leaves airplane mode alone.
        profile.modes.ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        profile.modes.wifiState = 1;
        profile.modes.bluetoothState = 1;
        return profile;
    }

    static Location location(final double latitude, final double longitude) {
        // GPS_PROVIDER is the provider whose request the tests read back, so simulated fixes reach
        // the service's listener.
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Writes the same one-Profile.toString-per-line text that saveProfiles writes; commit is
     * synchronous, so the next check already sees it.
     */
    static void store(final Profile... profiles) {
        final StringBuilder sb = new StringBuilder();
        for (Profile profile : profiles) {
            sb.append(profile).append('\n');
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("AutoProfilesPreferences", Context.MODE_PRIVATE)
                .edit().putString(AutoProfiles.PROFILES, sb.toString()).commit();
    }

    private AutoProfilesService start() {
        // create runs onCreate, which registers for updates and performs a first check before any
        // location is known.
        controller = Robolectric.buildService(AutoProfilesService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Advancing one minute also runs a pending periodic check; idle() then runs whatever the
     * simulated fix posted.
     */
    static void moveTo(final double latitude, final double longitude) {
        // updates come at most once an interval
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(latitude, longitude));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsTheLocationWithTheStoredSettingsAndChecksEveryMinute() {
        // list preferences store their numbers as strings
        app.getSharedPreferences("AutoProfilesPreferences", Context.MODE_PRIVATE).edit()
                .putString("LocationAccurary", "1").putString("LocationRefreshInterval", "300000").commit();
        start();

        // Exactly one listener shows that re-requesting removes the previous registration first.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(300000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        // a time range that starts half a minute from now switches without a location change
        final Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 16, 21, 59, 30);
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        final Profile profile = new Profile();
        // useLocation false makes the profile depend on the time range only, so the unknown
        // location does not matter.
        profile.settings.useLocation = false;
        profile.settings.useTimeRange = true;
        profile.settings.untilHour = 23;
        profile.modes.ringerMode = AudioManager.RINGER_MODE_SILENT;
        store(profile);
        // After 59 seconds the wall clock is past the range start, but no check has run since
        // start, as the check waits the 60000 ms interval.
        shadowOf(Looper.getMainLooper()).idleFor(59, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());

        // Two more seconds cross the interval, and the periodic check switches the ringer without
        // any location change.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
    }

    @Test
    public void switchesTheModesOfTheProfilesActiveAtTheLocation() {
        final Profile away = place("away");
        away.settings.latitude = 48.137;
        // away differs from home only in being about 4.4 degrees further south, so it never
        // matches at the test place.
        away.modes.ringerMode = AudioManager.RINGER_MODE_SILENT;
        store(place("home"), away);
        final AutoProfilesService service = start();
        // A one-element array lets the lambda store the argument it receives.
        final Object[] notified = new Object[1];
        service.addListener(argument -> notified[0] = argument);

        // At 0,0 nothing matches; the empty set equals the empty starting set, so checkProfiles
        // returns early and the listener is never called.
        moveTo(0, 0);
        assertTrue(service.getActiveProfiles().isEmpty());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertFalse(wifiManager.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertEquals(null, notified[0]);

        // 0.0005 degrees of longitude at latitude 52.52 is about 0.0005 × 111 km × cos 52.52° ≈ 34
        // m east of home.
        moveTo(LATITUDE, LONGITUDE + 0.0005);
        // A freshly built place("home") equals the stored one, so the comparison goes through
        // Profile equality.
        assertEquals(Arrays.asList(place("home")), Arrays.asList(service.getActiveProfiles().toArray()));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertTrue(wifiManager.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        assertEquals(service.getActiveProfiles(), notified[0]);
    }

    @Test
    public void leavesModesUnchangedAndSkipsDisabledProfiles() {
        final Profile wifiOnly = place("wifi only");
        wifiOnly.modes.ringerMode = Integer.MIN_VALUE;
        wifiOnly.modes.bluetoothState = Integer.MIN_VALUE;
        final Profile disabled = place("disabled");
        // Were this disabled profile active, it would set the ringer to silent and turn Bluetooth
        // on; the assertions below show neither happened.
        disabled.settings.enabled = false;
        disabled.modes.ringerMode = AudioManager.RINGER_MODE_SILENT;
        disabled.modes.bluetoothState = 1;
        store(wifiOnly, disabled);
        final AutoProfilesService service = start();

        moveTo(LATITUDE, LONGITUDE);
        assertEquals(1, service.getActiveProfiles().size());
        assertTrue(wifiManager.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void aRefusedSwitchDoesNotStopTheOthers() {
        final Profile profile = place("home");
        profile.modes.airplaneMode = 1;
        store(profile);
        // Without the Wi-Fi permission, the Wi-Fi switch sits refused between the ringer and
        // Bluetooth switches, which still happen.
        shadowOf(wifiManager).setAccessWifiStatePermission(false);
        start();

        moveTo(LATITUDE, LONGITUDE);
        // The permission is restored before the state is read back.
        shadowOf(wifiManager).setAccessWifiStatePermission(true);
        assertFalse(wifiManager.isWifiEnabled());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertTrue(bluetooth.isEnabled());
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }

    @Test
    public void withoutABluetoothAdapterTheOtherModesStillSwitch() {
        // getDefaultAdapter now returns null, exercising the no-adapter branch while ringer and
        // Wi-Fi still switch.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        store(place("home"));
        start();

        moveTo(LATITUDE, LONGITUDE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
        assertTrue(wifiManager.isWifiEnabled());
    }

    @Test
    public void takesChangesWhileRunning() {
        final AutoProfilesService service = start();
        moveTo(LATITUDE, LONGITUDE);
        assertTrue(service.getActiveProfiles().isEmpty());

        store(place("home"));
        // Calling checkProfiles directly takes the newly stored profile without waiting for the
        // periodic check.
        service.checkProfiles();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());

        app.getSharedPreferences("AutoProfilesPreferences", Context.MODE_PRIVATE).edit()
                .putString("LocationRefreshInterval", "900000").commit();
        // Re-requesting replaces the registration: still one listener, now with the new 900000 ms
        // interval.
        service.requestLocationUpdates();
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
        assertEquals(900000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void stoppingEndsTheUpdatesAndClearsTheActiveProfiles() {
        store(place("home"));
        final AutoProfilesService service = start();
        moveTo(LATITUDE, LONGITUDE);
        final Object[] notified = new Object[1];
        service.addListener(argument -> notified[0] = argument);

        // onDestroy notifies even though the set only emptied, because it marks the dispatcher
        // pending itself.
        controller.destroy();
        assertFalse(AutoProfilesService.running);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertTrue(service.getActiveProfiles().isEmpty());
        assertEquals(service.getActiveProfiles(), notified[0]);

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Five minutes pass without the ringer changing back, since onDestroy removed the periodic
        // check and the location updates.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
    }
}
