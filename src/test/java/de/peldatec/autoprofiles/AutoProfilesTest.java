/*
 * Drives the main profile list screen under Robolectric: it launches the activity, reads rows from
 * its list view, and runs the profile editor and the service by hand so that their results reach
 * the screen. The helpers share state. prepareService stores the service controller in a field
 * that awaitStarted later uses to create the service, so prepareService must run before the start
 * click. Stored profiles and location fixes come from static helpers of the service test (place,
 * store, moveTo, location). The main looper is idled before each row read so that pending list
 * updates are applied first.
 */
package de.peldatec.autoprofiles;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.peldatec.autoprofiles.free.R;
import de.peldatec.common.android.DialogUtilTest;
import de.peldatec.common.android.HTMLViewer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static de.peldatec.autoprofiles.AutoProfilesServiceTest.LATITUDE;
import static de.peldatec.autoprofiles.AutoProfilesServiceTest.LONGITUDE;
import static de.peldatec.autoprofiles.AutoProfilesServiceTest.location;
import static de.peldatec.autoprofiles.AutoProfilesServiceTest.moveTo;
import static de.peldatec.autoprofiles.AutoProfilesServiceTest.place;
import static de.peldatec.autoprofiles.AutoProfilesServiceTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoProfilesTest {
    /**
     * Opaque blue in Android's ARGB form; tests compare a row name's text color with it to tell
     * whether that profile is marked active.
     */
    private static final int BLUE = 0xFF0000FF;
    /**
     * Extras passed to and from the editor and the preferences screen are keyed by this prefix
     * plus a dot and a name, for example PREFIX + ".profile".
     */
    private static final String PREFIX = "de.peldatec.autoprofiles";

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Set by prepareService and read by awaitStarted; it stays null in tests that never start the
     * service.
     */
    private ServiceController<AutoProfilesService> controller;

    @After
    public void tearDown() {
        // running is static and so outlives each test instance; clearing it gives every test the
        // same starting value.
        AutoProfilesService.running = false;
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as posted list refreshes, before the
        // caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AutoProfiles launch() {
        // setup() takes the activity through create, start and resume, so its list adapter is in
        // place before the looper is idled.
        final AutoProfiles activity = Robolectric.buildActivity(AutoProfiles.class).setup().get();
        idle();
        return activity;
    }

    private static ProfileRowView row(final AutoProfiles activity, final int index) {
        idle();
        // getChildAt counts the row views the list currently holds; the tests store at most two
        // profiles, so index and list position match.
        return (ProfileRowView) ((ListView) activity.findViewById(R.id.profileList)).getChildAt(index);
    }

    private static TextView name(final AutoProfiles activity, final int index) {
        // In a row, child 0 is the on/off image and child 1 is the name text, as the tests use
        // them.
        return (TextView) row(activity, index).getChildAt(1);
    }

    private static int image(final AutoProfiles activity, final int index) {
        // Yields the resource id the image's drawable was loaded from, so a test can compare it
        // with R.drawable.button_on or button_off.
        return shadowOf(((ImageView) row(activity, index).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static int rows(final AutoProfiles activity) {
        idle();
        // Idling first lets a refresh posted by the last action be counted.
        return ((ListView) activity.findViewById(R.id.profileList)).getChildCount();
    }

    /** Lets the system part create the service and hand over its binder, as Robolectric does only when asked */
    private void prepareService() {
        // Only builds the service here; it is created later in awaitStarted, once the activity has
        // asked for it.
        controller = Robolectric.buildService(AutoProfilesService.class);
        final Intent intent = new Intent(app, AutoProfilesService.class);
        // Without this registration no binder is delivered for the intent, and activity.service
        // would stay null.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
    }

    /** Waits for the background thread that starts the service, then creates it and waits for the Started state */
    private AutoProfilesService awaitStarted(final AutoProfiles activity) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds, before the assertion
        // below fails.
        for (int i = 0; i < 500 && null == shadowOf(app).peekNextStartedService(); i++) {
            Thread.sleep(10);
        }
        // getNextStartedService also removes the request from Robolectric's queue, so a later peek
        // in the same test sees only newer starts.
        assertEquals(AutoProfilesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service is created only after the start request has been seen.
        controller.create();
        // Waits until the activity holds a service reference and has disabled its start button,
        // which the tests take as the Started state; idling on each turn lets posted UI updates
        // run.
        for (int i = 0; i < 500 && (null == activity.service || activity.findViewById(R.id.startButton).isEnabled()); i++) {
            Thread.sleep(10);
            idle();
        }
        // Null if the wait timed out; callers of start use the result directly.
        return activity.service;
    }

    private AutoProfilesService start(final AutoProfiles activity) throws InterruptedException {
        prepareService();
        // Granting fine location first lets the start click go straight to starting the service,
        // without the permission request that the start test exercises.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.findViewById(R.id.startButton).performClick();
        return awaitStarted(activity);
    }

    /** Runs the editor for a started intent and hands its result back */
    private static EditProfileDialog edit(final AutoProfiles activity, final String name) {
        // This pops the launch, so each call to edit consumes exactly one editor launch.
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditProfileDialog.class.getName(), started.intent.getComponent().getClassName());
        // Builds the editor from the very intent the main screen sent, so the profile and id
        // extras it carries reach it.
        final EditProfileDialog dialog = Robolectric.buildActivity(EditProfileDialog.class, started.intent).setup().get();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        // Menu item 101 finishes the editor with a result intent, which the next line relies on.
        shadowOf(dialog).clickMenuItem(101);
        assertTrue(dialog.isFinishing());
        // Feeds the editor's result code and intent back into the main screen, as the system would
        // after the editor closes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return dialog;
    }

    @Test
    public void mainScreenListsTheStoredProfilesAndTheStoppedState() {
        final Profile off = place("off");
        // A disabled profile must show the off image, while an enabled one shows the on image.
        off.settings.enabled = false;
        store(place("home"), off);
        final AutoProfiles activity = launch();

        // Rows keep the stored order: home at 0, off at 1.
        assertEquals(2, rows(activity));
        assertEquals("home", name(activity, 0).getText().toString());
        assertEquals(R.drawable.button_on, image(activity, 0));
        assertEquals("off", name(activity, 1).getText().toString());
        assertEquals(R.drawable.button_off, image(activity, 1));
        // With no service running, start is enabled and stop is disabled.
        assertTrue(activity.findViewById(R.id.startButton).isEnabled());
        assertFalse(activity.findViewById(R.id.stopButton).isEnabled());
    }

    @Test
    public void addAppendsTheNewProfile() {
        store(place("home"));
        final AutoProfiles activity = launch();

        activity.findViewById(R.id.addButton).performClick();
        // Add opens the editor without a profile extra, that is, for a new profile.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult().intent.getStringExtra(PREFIX + ".profile"));
        edit(activity, "work");

        assertEquals(2, rows(activity));
        assertEquals("work", name(activity, 1).getText().toString());
        // The serialized profile is split on semicolons, and field 1 holds the name, here "work".
        assertEquals("work", activity.loadProfiles().get(1).toString().split(";")[1]);
    }

    @Test
    public void tappingANameEditsThatProfileWithTheCurrentLocation() {
        store(place("home"), place("work"));
        // A last known GPS fix at 1.5, 2.5 is what the editor should offer as the current
        // location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(1.5, 2.5));
        final AutoProfiles activity = launch();

        name(activity, 1).performClick();
        final Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Tapping row 1 sends that profile in serialized form together with its list index 1 as
        // the id.
        assertEquals(place("work").toString(), intent.getStringExtra(PREFIX + ".profile"));
        assertEquals(1, intent.getIntExtra(PREFIX + ".id", -1));
        final EditProfileDialog dialog = edit(activity, "office");

        // the update button shows the passed location
        dialog.findViewById(R.id.update).performClick();
        // The location field shows latitude and longitude separated by a comma and a line break.
        assertEquals("1.5,\n2.5", ((EditText) dialog.findViewById(R.id.location)).getText().toString());
        assertEquals(2, rows(activity));
        assertEquals("home", name(activity, 0).getText().toString());
        assertEquals("office", name(activity, 1).getText().toString());
        // The stored latitude is the fix's 1.5, not the coordinate place() gives.
        assertEquals(1.5, activity.loadProfiles().get(1).settings.latitude, 0);

        // with no known location the stored coordinates stay
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        name(activity, 0).performClick();
        edit(activity, "house");
        // Equality with a fresh place("house") shows that only the name changed.
        assertEquals(place("house"), activity.loadProfiles().get(0));
    }

    @Test
    public void tappingTheImageTogglesTheProfileAndTheServiceTakesIt() throws InterruptedException {
        store(place("home"));
        final AutoProfiles activity = launch();
        final AutoProfilesService service = start(activity);
        // Moving to the service test's coordinates puts the single stored profile in range, so
        // exactly one profile is active.
        moveTo(LATITUDE, LONGITUDE);
        assertEquals(1, service.getActiveProfiles().size());

        // Clicking the image flips enabled and stores the profile, and the running service drops
        // it from its active set right away.
        row(activity, 0).getChildAt(0).performClick();
        assertEquals(R.drawable.button_off, image(activity, 0));
        assertFalse(activity.loadProfiles().get(0).settings.enabled);
        assertTrue(service.getActiveProfiles().isEmpty());
    }

    @Test
    public void startAsksForTheLocationThenRunsTheServiceAndAsksForNotificationPolicyAccess() throws InterruptedException {
        final AutoProfiles activity = launch();
        prepareService();

        activity.findViewById(R.id.startButton).performClick();
        // Without the permission, nothing is started yet; a permission request comes first.
        assertNull(shadowOf(app).peekNextStartedService());
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Popped here so that the next getNextStartedActivityForResult returns the settings
        // screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        // Answering "granted" resumes the start path, which goes on to bind and start the service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(awaitStarted(activity));
        assertFalse(activity.findViewById(R.id.startButton).isEnabled());
        assertTrue(activity.findViewById(R.id.stopButton).isEnabled());

        final AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        // Once started, the activity asks in an alert for notification policy access.
        assertEquals(activity.getString(R.string.msg_notificationPolicy), DialogUtilTest.message(policy).toString());
        policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens the system's notification policy access settings for a result,
        // with request code 501.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(501, settings.requestCode);

        // a screen opened again while the service runs binds to it in the Started state
        final AutoProfiles again = launch();
        assertFalse(again.findViewById(R.id.startButton).isEnabled());
        // Being the same object shows that the second screen bound to the running service rather
        // than to a new one.
        assertTrue(again.service == activity.service);
    }

    @Test
    public void stopEndsTheServiceAndNoRowIsActive() throws InterruptedException {
        store(place("home"));
        final AutoProfiles activity = launch();
        start(activity);
        moveTo(LATITUDE, LONGITUDE);
        // After moving into range, the active profile's name turns blue.
        assertEquals(BLUE, name(activity, 0).getCurrentTextColor());

        activity.findViewById(R.id.stopButton).performClick();
        assertEquals(AutoProfilesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stop drops the activity's service reference and restores the buttons, and the name loses
        // its blue.
        assertNull(activity.service);
        assertTrue(activity.findViewById(R.id.startButton).isEnabled());
        assertFalse(activity.findViewById(R.id.stopButton).isEnabled());
        assertFalse(BLUE == name(activity, 0).getCurrentTextColor());
    }

    @Test
    public void activeProfilesShowInBlueWhenTheServiceNotifies() throws InterruptedException {
        final Profile away = place("away");
        // Latitude 0 puts "away" out of range of the test location, so only home, at row 1,
        // becomes active.
        away.settings.latitude = 0;
        store(away, place("home"));
        final AutoProfiles activity = launch();
        start(activity);
        assertFalse(BLUE == name(activity, 1).getCurrentTextColor());

        moveTo(LATITUDE, LONGITUDE);
        assertFalse(BLUE == name(activity, 0).getCurrentTextColor());
        assertEquals(BLUE, name(activity, 1).getCurrentTextColor());
        // The active profile's modes were applied: the ringer is now set to vibrate.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // a notification from another thread refreshes the list on the UI thread
        store(place("home"), away);
        // onNotify is called off the main thread. After join, name() idles the looper, which runs
        // the refresh the call posted, so row 0 reflects the reordered store.
        final Thread thread = new Thread(() -> activity.onNotify(null));
        thread.start();
        thread.join();
        assertEquals(BLUE, name(activity, 0).getCurrentTextColor());
    }

    @Test
    public void helpShowsTheHelpPage() {
        final AutoProfiles activity = launch();

        activity.findViewById(R.id.helpButton).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HTMLViewer.class.getName(), intent.getComponent().getClassName());
        // The extra names the raw help resource as the page to show.
        assertEquals(R.raw.help, intent.getIntExtra(HTMLViewer.EXTRA_RESOURCE, 0));
    }

    @Test
    public void changedLocationSettingsReachTheRunningService() throws InterruptedException {
        final AutoProfiles activity = launch();
        start(activity);

        // Menu item 2 opens PreferencesDialog for a result.
        shadowOf(activity).clickMenuItem(2);
        final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferencesDialog.class.getName(), started.intent.getComponent().getClassName());
        // Writes the new interval as a string, the form the preferences screen uses, before the
        // result is delivered.
        activity.getPreferences().putString("LocationRefreshInterval", "900000");
        // The serviceSettingChanged extra makes the activity hand the new settings to the running
        // service.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(PREFIX + ".serviceSettingChanged", true));

        // The service's first GPS request now uses 900000 ms, which is fifteen minutes.
        assertEquals(900000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }
}
