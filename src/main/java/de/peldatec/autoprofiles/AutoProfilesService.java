package de.peldatec.autoprofiles;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import de.peldatec.common.android.TypedPreferences;
import de.peldatec.common.observer.Dispatcher;
import de.peldatec.common.observer.Listener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Background service that follows time and location and switches the modes of the active profiles
 */
public class AutoProfilesService extends Service implements LocationListener, Runnable {
    /**
     * TAG for logging
     */
    static final String TAG = AutoProfilesService.class.getSimpleName();
    /**
     * Interval in ms of the periodic check, so that time ranges start and end without a location change
     */
    private static final long CHECK_INTERVAL = 60000;
    /**
     * Whether the service runs, so that a new main screen knows whether to bind to it
     */
    static boolean running = false;

    /**
     * Notifies the listeners when the active profiles change
     */
    private final Dispatcher dispatcher = new Dispatcher();
    /**
     * Profiles active now, callers lock on it while they read it
     */
    private final Set<Profile> activeProfiles = new HashSet<>();
    /**
     * Runs the periodic check
     */
    private Handler handler;
    /**
     * Preferences that hold the profiles and the location settings
     */
    private TypedPreferences preferences;
    /**
     * Last known location of the device, null if unknown
     */
    Location location = null;

    @Override
    public void onCreate() {
        super.onCreate();

        running = true;
        handler = new Handler();
        preferences = new TypedPreferences(getSharedPreferences("AutoProfilesPreferences", MODE_PRIVATE));
        requestLocationUpdates();
        // check now and then once a minute
        run();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(this);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        synchronized (activeProfiles) {
            activeProfiles.clear();
        }
        dispatcher.setPending(true);
        dispatcher.notifyListeners(activeProfiles);

        super.onDestroy();
    }

    /**
     * Add a listener to notify when the active profiles change
     *
     * @param listener listener to add
     */
    final void addListener(final Listener listener) {
        dispatcher.addListener(listener);
    }

    /**
     * Get the profiles active now
     *
     * @return active profiles, lock on it while reading it
     */
    final Set<Profile> getActiveProfiles() {
        return activeProfiles;
    }

    /**
     * Follow the location with the accuracy and interval stored in the preferences
     */
    final void requestLocationUpdates() {
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        final Criteria criteria = new Criteria();

        // the list preferences store their numbers as strings, TypedPreferences reads both
        criteria.setAccuracy(preferences.getInt("LocationAccurary", Criteria.ACCURACY_COARSE));
        try {
            locationManager.removeUpdates(this);

            final String provider = locationManager.getBestProvider(criteria, true);

            if (null != provider) {
                if (null == location) {
                    location = locationManager.getLastKnownLocation(provider);
                }
                locationManager.requestLocationUpdates(provider, preferences.getLong("LocationRefreshInterval", CHECK_INTERVAL), 0, this);
            }
        } catch (final SecurityException e) {
            Log.w(TAG, "No permission to follow the location!", e);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        this.location = location;
        checkProfiles();
    }

    /**
     * The periodic check
     */
    @Override
    public void run() {
        checkProfiles();
        handler.postDelayed(this, CHECK_INTERVAL);
    }

    /**
     * Determine the profiles active for the last known location and now, switch the modes of the
     * profiles that became active and notify the listeners if the active profiles changed
     */
    final void checkProfiles() {
        final Set<Profile> active = new HashSet<>();

        for (Profile profile : Profile.parseAll(preferences.getString(AutoProfiles.PROFILES, null))) {
            if (profile.isActive(location)) {
                active.add(profile);
            }
        }

        final List<Profile> activated = new ArrayList<>(active);

        synchronized (activeProfiles) {
            if (activeProfiles.equals(active)) {
                return;
            }
            activated.removeAll(activeProfiles);
            activeProfiles.clear();
            activeProfiles.addAll(active);
        }

        for (Profile profile : activated) {
            switchModes(profile.modes);
        }
        dispatcher.setPending(true);
        dispatcher.notifyListeners(activeProfiles);
    }

    /**
     * Switch the modes of a profile; a mode of Integer.MIN_VALUE stays unchanged, and a switch the
     * system refuses is logged without stopping the others
     *
     * @param modes modes to switch
     */
    private void switchModes(final ProfileModes modes) {
        if (Integer.MIN_VALUE != modes.ringerMode) {
            try {
                ((AudioManager) getSystemService(AUDIO_SERVICE)).setRingerMode(modes.ringerMode);
            } catch (final SecurityException e) {
                Log.w(TAG, "Could not switch the ringer mode!", e);
            }
        }
        if (Integer.MIN_VALUE != modes.wifiState) {
            try {
                ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).setWifiEnabled(1 == modes.wifiState);
            } catch (final SecurityException e) {
                Log.w(TAG, "Could not switch Wi-Fi!", e);
            }
        }
        if (Integer.MIN_VALUE != modes.bluetoothState) {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            try {
                if (null == adapter) {
                    Log.w(TAG, "Could not switch Bluetooth: no adapter!");
                } else if (1 == modes.bluetoothState) {
                    adapter.enable();
                } else {
                    adapter.disable();
                }
            } catch (final SecurityException e) {
                Log.w(TAG, "Could not switch Bluetooth!", e);
            }
        }
        if (Integer.MIN_VALUE != modes.airplaneMode) {
            try {
                Settings.Global.putInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1 == modes.airplaneMode ? 1 : 0);
                sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", 1 == modes.airplaneMode));
            } catch (final SecurityException e) {
                Log.w(TAG, "Could not switch the airplane mode!", e);
            }
        }
    }
}
