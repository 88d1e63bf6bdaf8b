package de.peldatec.autoprofiles;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Handles the connection to our service
 */
final class ProfilesServiceConnection implements ServiceConnection {
    /**
     * Host activity
     */
    final AutoProfiles profiles;

    /**
     * Creat a new connection handler
     *
     * @param profiles activity that holds all profiles
     */
    ProfilesServiceConnection(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder must be a ServiceBinder. The activity is registered as a listener before the
        // list refresh, so rows can check active profiles.
        profiles.service = ((ServiceBinder) binder).service;
        profiles.service.addListener(profiles);
        // update profile list
        profiles.refreshProfileList();
        Log.d(AutoProfiles.TAG, "Service connected");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Row views test service for null before reading the active profiles.
        profiles.service = null;
        Log.d(AutoProfiles.TAG, "Service disconnected");
    }
}
