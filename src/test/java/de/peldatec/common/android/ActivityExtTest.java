/*
 * Exercises the shared activity behaviour on the app's main screen: the about, help, exit and
 * unhandled menu items, the welcome, rate and recommend prompts, the action bar by device type,
 * and the permission helper. launch can seed the usage counter in the app's preferences before
 * building the screen, and it idles the main looper so posted dialogs appear; a negative count
 * leaves the stored value as it is. Results are read back from the same preferences file and from
 * Robolectric's latest alert dialog. Several tests reset that record so that a null means no new
 * dialog.
 */
package de.peldatec.common.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.peldatec.autoprofiles.AutoProfiles;
import de.peldatec.autoprofiles.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What ActivityExt and HTMLViewer do, run on the app's main screen
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityExtTest {

    private static AutoProfiles launch(final int usages) {
        if (usages >= 0) {
            // Each start adds one to this counter, as the welcome test shows by reading 2 after
            // two launches.
            preferences().putInt(PrefKey.APP_USAGES.getKey(), usages);
        }
        final AutoProfiles activity = Robolectric.buildActivity(AutoProfiles.class).setup().get();
        idle();
        return activity;
    }

    private static TypedPreferences preferences() {
        // Mode 0 is Context.MODE_PRIVATE; this is the same file name PreferencesDialogTest reads.
        return new TypedPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("AutoProfilesPreferences", 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(final AlertDialog dialog) {
        return DialogUtilTest.message(dialog).toString();
    }

    private static String title(final AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    private static void click(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private static void installStore() {
        final PackageInfo store = new PackageInfo();
        // With no package of this name installed, no rate prompt is shown.
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    @Test
    public void aboutShowsTheVersionAndTheAdText() {
        final AutoProfiles activity = launch(-1);

        shadowOf(activity).clickMenuItem(7);
        final String message = message(ShadowAlertDialog.getLatestAlertDialog());
        // The about text starts with the name and version and ends with the free-version line.
        assertTrue(message, message.startsWith("AutoProfiles version 1.0\n"));
        assertTrue(message, message.endsWith("This is the free version."));
    }

    @Test
    public void helpOpensTheHtmlViewerWhichShowsThePage() {
        final AutoProfiles activity = launch(-1);
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Item 8 must exist in the created menu before clicking it opens the viewer.
        assertNotNull(menu.findItem(8));

        shadowOf(activity).clickMenuItem(8);
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        final HTMLViewer viewer = Robolectric.buildActivity(HTMLViewer.class, intent).setup().get();
        final WebView webView = (WebView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The viewer loads the raw help page's HTML into its web view and sets RESULT_OK.
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<h1>AutoProfiles</h1>"));
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

        final HTMLViewer broken = Robolectric.buildActivity(HTMLViewer.class,
                new Intent(intent).putExtra(HTMLViewer.EXTRA_RESOURCE, R.drawable.appicon + 9999)).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(broken).getResultCode());
        assertNotNull(shadowOf(broken).getResultIntent().getStringExtra(HTMLViewer.EXTRA_EXCEPTION));
    }

    @Test
    public void onlyATelevisionHidesTheActionBar() {
        // The "car" qualifier changes the UI mode, and the action bar still shows.
        RuntimeEnvironment.setQualifiers("car");
        assertTrue(launch(-1).getSupportActionBar().isShowing());
        RuntimeEnvironment.setQualifiers("television");
        assertFalse(launch(-1).getSupportActionBar().isShowing());
    }

    @Test
    public void exitRequestsABackupAndFinishes() {
        final AutoProfiles activity = launch(-1);
        // Records the backup count before exit, so the check afterwards needs only an increase.
        final int backups = shadowOf(new BackupManager(activity)).getDataChangedCount();

        // Item 99 requests a backup and finishes the activity.
        shadowOf(activity).clickMenuItem(99);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(new BackupManager(activity)).getDataChangedCount() > backups);
    }

    @Test
    public void anUnhandledItemWarnsThatItIsNotImplemented() {
        final AutoProfiles activity = launch(-1);

        // An id the menu does not handle shows the not-implemented message.
        shadowOf(activity).clickMenuItem(4711);
        assertEquals(activity.getString(R.string.msg_notImplemented), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void theWelcomeShowsOnTheFirstStartOnly() {
        final AutoProfiles activity = launch(-1);
        assertEquals(activity.getString(R.string.title_welcome), title(ShadowAlertDialog.getLatestAlertDialog()));
        // The first start shows the welcome and sets FIRSTSTART to 1.
        assertEquals(1, preferences().getInt(PrefKey.FIRSTSTART.getKey(), 0));

        // Clearing the latest dialog means that null below shows no welcome came.
        ShadowAlertDialog.reset();
        launch(-1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // the usage counter survives the restart
        assertEquals(2, preferences().getInt(PrefKey.APP_USAGES.getKey(), 0));
    }

    @Test
    public void theRatePromptComesEverySeventhStartUntilAnsweredNever() {
        // No store package is installed yet, so the launch that follows shows no rate prompt.
        launch(5);
        ShadowAlertDialog.reset();
        launch(-1);
        assertNull("no store app, no prompt", ShadowAlertDialog.getLatestAlertDialog());

        installStore();
        // The seeds 6, 13, 20 and 27 used in these tests are 7 apart.
        final AutoProfiles activity = launch(13);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_rateApp), title(dialog));
        // Neutral leaves the never-ask flag false, so the seed of 20 is asked again.
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(preferences().getBoolean(PrefKey.RATING_DONTASK.getKey(), false));

        launch(20);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_rateApp), title(dialog));
        // Negative sets RATING_DONTASK, so the seed of 27 shows nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences().getBoolean(PrefKey.RATING_DONTASK.getKey(), false));

        ShadowAlertDialog.reset();
        launch(27);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void okOnTheRatePromptOpensTheStorePage() {
        installStore();
        final AutoProfiles activity = launch(6);

        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // OK opens the store details link for the free package and also sets the never-ask flag.
        assertEquals("market://details?id=de.peldatec.autoprofiles.free", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(preferences().getBoolean(PrefKey.RATING_DONTASK.getKey(), false));
    }

    @Test
    public void okOnTheRecommendPromptOpensTheShareChooser() {
        // A seed of 12 brings the recommend prompt, with no store package installed.
        final AutoProfiles activity = launch(12);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_recommendApp), title(dialog));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent of type text/plain; OK also sets RECOMMEND_DONTASK.
        assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(preferences().getBoolean(PrefKey.RECOMMEND_DONTASK.getKey(), false));
    }

    @Test
    public void permissionsRunTheActionOffTheUiThreadOnceGranted() throws InterruptedException {
        final AutoProfiles activity = launch(-1);
        final List<Thread> runs = Collections.synchronizedList(new ArrayList<>());
        final Runnable action = () -> runs.add(Thread.currentThread());
        final String permission = Manifest.permission.ACCESS_FINE_LOCATION;

        // with a rationale due, its OK asks the system
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        activity.requestPermission(permission, "why", action);
        // With a rationale due, no system request is made until OK is clicked on the rationale
        // dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        final AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("why", message(rationale));
        click(rationale, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The result is delivered twice, yet the action must run once, which awaitRuns with count
        // 1 checks.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitRuns(runs, 1);
        // The action ran on a thread other than the main looper's.
        assertFalse(runs.get(0) == Looper.getMainLooper().getThread());

        // a denial runs nothing
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        activity.requestPermission(permission, "why", action);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Waits 100 ms so that any run started by the denial would be recorded before the count is
        // checked.
        Thread.sleep(100);
        assertEquals(1, runs.size());

        // a permission already held runs the action at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.requestPermission(permission, "why", action);
        // With the permission already granted, no request is made and the action runs again, for
        // two runs.
        awaitRuns(runs, 2);
    }

    private static void awaitRuns(final List<Thread> runs, final int count) throws InterruptedException {
        // Polls at most 300 times at 10 ms; the extra 50 ms afterwards lets a run beyond the count
        // show up and fail the assertion.
        for (int i = 0; i < 300 && runs.size() < count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertEquals(count, runs.size());
    }
}
