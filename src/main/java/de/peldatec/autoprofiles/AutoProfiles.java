package de.peldatec.autoprofiles;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import de.peldatec.autoprofiles.free.R;
import de.peldatec.common.android.ActivityExt;
import de.peldatec.common.android.DialogUtil;
import de.peldatec.common.android.SdkVersion;
import de.peldatec.common.observer.Listener;

import java.util.List;

/**
 * Main screen: lists the profiles and starts and stops the service that applies them
 */
public class AutoProfiles extends ActivityExt implements Listener {
    /**
     * TAG for logging
     */
    static final String TAG = AutoProfiles.class.getSimpleName();
    /**
     * Preferences key of the profiles, stored one Profile.toString() a line
     */
    static final String PROFILES = "Profiles";
    /**
     * Request code for editing a profile
     */
    private static final int EDIT_PROFILE = 1;
    /**
     * Request code and menu item id for the preferences
     */
    private static final int PREFERENCES = 2;

    /**
     * The service we are bound to, null while unbound
     */
    AutoProfilesService service = null;
    /**
     * Connection to the service
     */
    private final ProfilesServiceConnection connection = new ProfilesServiceConnection(this);

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.main);
        findViewById(R.id.startButton).setOnClickListener(new StartClickListener(this));
        findViewById(R.id.stopButton).setOnClickListener(new StopClickListener(this));
        findViewById(R.id.addButton).setOnClickListener(new AddClickListener(this));
        findViewById(R.id.helpButton).setOnClickListener(new HelpClickListener(this));
        refreshProfileList();

        // bind to a service that already runs
        if (AutoProfilesService.running) {
            bindService(new Intent(this, AutoProfilesService.class), connection, 0);
            new StartedStateRunnable(this).run();
        } else {
            new StoppedStateRunnable(this).run();
        }
    }

    @Override
    protected void onDestroy() {
        unbind();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean ok = super.onCreateOptionsMenu(menu);

        menu.add(Menu.NONE, PREFERENCES, 1, R.string.menu_preferences);

        return ok;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (PREFERENCES == item.getItemId()) {
            startActivityForResult(new Intent(this, PreferencesDialog.class), PREFERENCES);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK != resultCode || null == data) {
            return;
        }

        final String prefix = getClass().getPackage().getName();

        if (EDIT_PROFILE == requestCode) {
            // replace the edited row or append a new profile
            final List<Profile> profiles = loadProfiles();
            final Profile profile = new Profile(data.getStringExtra(prefix + ".profile"));
            final int id = data.getIntExtra(prefix + ".id", -1);

            if (id >= 0 && id < profiles.size()) {
                profiles.set(id, profile);
            } else {
                profiles.add(profile);
            }
            saveProfiles(profiles);
        } else if (PREFERENCES == requestCode && null != service && data.getBooleanExtra(prefix + ".serviceSettingChanged", false)) {
            service.requestLocationUpdates();
        }
    }

    @Override
    @NonNull
    protected String getPreferencesName() {
        // Must equal the shared preferences name set in PreferencesDialog.
        return "AutoProfilesPreferences";
    }

    /**
     * Called when the user clicks on the start button: start the service once the location may be used
     */
    final void onStartClicked() {
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.msg_locationRationale), this::startProfilesService);
    }

    /**
     * Start and bind the service, runs on a background thread
     */
    private void startProfilesService() {
        final Intent intent = new Intent(this, AutoProfilesService.class);

        startService(intent);
        bindService(intent, connection, 0);
        runOnUiThread(this::onServiceStarted);
    }

    /**
     * Enter the Started state and ask for the notification policy access needed to set the silent ringer
     */
    private void onServiceStarted() {
        new StartedStateRunnable(this).run();
        if (SdkVersion.isAtLeastMarshmallow()
                && !((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted()) {
            DialogUtil.createDialogBuilder(this, getString(R.string.title_notificationPolicy), getString(R.string.msg_notificationPolicy))
                    .setPositiveButton(android.R.string.ok, new NotificationPolicyClickListener(this))
                    .create().show();
        }
    }

    /**
     * Called when the user clicks on the stop button
     */
    final void onStopClicked() {
        unbind();
        stopService(new Intent(this, AutoProfilesService.class));
        new StoppedStateRunnable(this).run();
        refreshProfileList();
    }

    /**
     * Unbind from the service if bound
     */
    private void unbind() {
        if (null != service) {
            unbindService(connection);
            service = null;
        }
    }

    /**
     * Called when the user clicks on the add button
     */
    final void onAddClicked() {
        editProfile(null, -1);
    }

    /**
     * Called when the user clicks on the help button
     */
    final void onHelpClicked() {
        showHelp();
    }

    /**
     * Called by the service when the active profiles changed, on any thread
     *
     * @param argument the active profiles
     */
    @Override
    public void onNotify(final Object argument) {
        // the service keeps its listeners, so a closed screen ignores it
        if (!isDestroyed()) {
            runOnUiThread(this::refreshProfileList);
        }
    }

    /**
     * Show the stored profiles in the list
     */
    final void refreshProfileList() {
        final List<Profile> profiles = loadProfiles();

        ((ListView) findViewById(R.id.profileList)).setAdapter(new ProfileListAdapter(this, this, profiles, profiles));
    }

    /**
     * Load the stored profiles
     *
     * @return list of profiles, may be empty
     */
    final List<Profile> loadProfiles() {
        return Profile.parseAll(getPreferences().getString(PROFILES, null));
    }

    /**
     * Store the profiles, show them and let a running service take them
     *
     * @param profiles profiles to store
     */
    final void saveProfiles(final List<Profile> profiles) {
        final StringBuilder sb = new StringBuilder();

        for (Profile profile : profiles) {
            sb.append(profile).append('\n');
        }
        getPreferences().putString(PROFILES, sb.toString());
        refreshProfileList();
        if (null != service) {
            service.checkProfiles();
        }
    }

    /**
     * Open the editor for a profile, passing the current location of the device where one is known
     *
     * @param profile profile to edit, null for a new one
     * @param index   row index of the profile, -1 for a new one
     */
    final void editProfile(final Profile profile, final int index) {
        final String prefix = getClass().getPackage().getName();
        final Intent intent = new Intent(this, EditProfileDialog.class).putExtra(prefix + ".id", index);
        final Location location = getLocation();

        if (null != profile) {
            intent.putExtra(prefix + ".profile", profile.toString());
        }
        if (null != location) {
            intent.putExtra(prefix + ".latitude", location.getLatitude()).putExtra(prefix + ".longitude", location.getLongitude());
        }
        startActivityForResult(intent, EDIT_PROFILE);
    }

    /**
     * Get the current location from the running service or else the last known one
     *
     * @return current location or null if unknown
     */
    private Location getLocation() {
        Location result = null == service ? null : service.location;
        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        try {
            for (String provider : locationManager.getProviders(true)) {
                if (null == result) {
                    result = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (final SecurityException e) {
            // no location without the permission
        }

        return result;
    }
}
