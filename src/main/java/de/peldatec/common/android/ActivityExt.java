package de.peldatec.common.android;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended Activity class offering additional methods and listeners and a user preferences abstraction.
 * Every class extending from this one will use the name of the application as the name for the user
 * preferences.
 *
 *
 * @see TypedPreferences
 */
public abstract class ActivityExt extends AppCompatActivity {

    /**
     * Version code of the installed package, set in onCreate; stays 0 before that. It is compared
     * with the stored first-start version to detect an update.
     */
    protected int currentVersion = 0;

    /**
     * Filled in later by MeasureDisplayRunnable after onStart or a configuration change; null
     * until the first measurement has run.
     */
    @Nullable
    protected Rect statusBarRect = null;
    @Nullable
    protected Rect titleBarRect = null;
    @Nullable
    protected Rect mainWindowRect = null;

    /**
     * User preferences
     */
    @Nullable
    private TypedPreferences preferences = null;
    /**
     * Callbacks to run if a permission requested from this activity was granted, by request code
     */
    @NonNull
    protected final SparseArray<List<Runnable>> grantedCallbacks = new SparseArray<>();
    /**
     * Callbacks to run if a permission requested from this activity was denied, by request code
     */
    @NonNull
    protected final SparseArray<List<Runnable>> deniedCallbacks = new SparseArray<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);

        // starting from Android 5.0 let the window draw the system bar backgrounds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // hide the action bar on TV-like devices
        final DeviceType deviceType = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
                ? DeviceType.TV
                : (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                ? DeviceType.TABLET
                : DeviceType.PHONE;

        // Window features can only be requested before content is added, so this must stay ahead
        // of any setContentView call.
        if (DeviceType.TV == deviceType) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            if (null != getSupportActionBar()) {
                getSupportActionBar().hide();
            }
        }

        // determine current version
        this.currentVersion = PackageUtil.getVersionCode(this);

        // count the number of usages in the preferences
        final int usages = this.getPreferences().getInt(PrefKey.APP_USAGES.getKey(), 0) + 1;

        // Incremented on every onCreate, so each activity extending this class, and each
        // recreation, counts as one more usage.
        this.getPreferences().putInt(PrefKey.APP_USAGES.getKey(), usages);

        // get the version when this application started the first time
        int firstStart = 0;

        // If reading fails, firstStart stays 0 and this start is handled like a first
        // installation.
        try {
            firstStart = this.getPreferences().getInt(PrefKey.FIRSTSTART.getKey(), 0);
        } catch (final Exception e) {
            // in case an error occurs just continue
        }

        // first startup after a version change?
        if (firstStart < this.currentVersion) {
            // The version is stored before any dialog is shown, so a failure while showing one
            // does not repeat the messages on the next start.
            try {
                // store the current version as the start version
                this.getPreferences().putInt(PrefKey.FIRSTSTART.getKey(), this.currentVersion);

                // show what's new in this version, if such a message is defined
                if (hasString("msg_newInVersion")
                        && !"".equals(getResourceString(this, "msg_newInVersion"))) {
                    DialogUtil.showDialog(this, getResourceString(this, "title_newInVersion"), getResourceString(this, "msg_newInVersion"));
                }

                // A firstStart of 0 means no version was stored before, i.e. a fresh install
                // rather than an update. msg_welcomeAll ignores isWelcomeEnabled, msg_welcome
                // needs it. hasString is checked first because getResourceString returns the name itself
                // for missing strings.
                if (0 == firstStart
                        && hasString("msg_welcomeAll")
                        && !"".equals(getResourceString(this, "msg_welcomeAll"))) {
                    // show a welcome message if defined in resources
                    DialogUtil.showDialog(this, getResourceString(this, "title_welcome"), getResourceString(this, "msg_welcomeAll"));
                } else if (0 == firstStart
                        && isWelcomeEnabled()
                        && hasString("msg_welcome")
                        && !"".equals(getResourceString(this, "msg_welcome"))) {
                    // show a welcome message if defined in resources
                    DialogUtil.showDialog(this, getResourceString(this, "title_welcome"), getResourceString(this, "msg_welcome"));
                }
            } catch (final Exception e) {
                // in case an error occurs just continue
            }
        }

        // Every 7th start (7, 14, 21, ...) offers rating, only when the store package is
        // installed, and every 13th (13, 26, ...) offers recommending; at 91 both dialogs appear.
        final int usedTimes = this.getPreferences().getInt(PrefKey.APP_USAGES.getKey(), 0);

        // ask the user to rate this application from time to time, only if we are running Android Market
        if (PackageUtil.isPackageInstalled(this, "com.android.vending")
                && 0 == usedTimes % 7
                && hasString("title_rateApp")
                && !this.getPreferences().getBoolean(PrefKey.RATING_DONTASK.getKey(), (Boolean) PrefKey.RATING_DONTASK.getDefaultValue())) {
            // Ok and Never both set RATING_DONTASK; Later leaves it unset, so the prompt returns
            // at the next multiple of 7.
            final DialogInterface.OnClickListener yesListener = new RateAppClickListener(this),
                    neverListener = new NeverRateClickListener(this),
                    laterListener = RateDismissListener.INSTANCE;

            DialogUtil.createDialogBuilder(this, getResourceString(this, "title_rateApp"), getResourceString(this, "msg_rateApp"))
                    .setPositiveButton(android.R.string.ok, yesListener)
                    .setNegativeButton(getResourceString(this, "btn_never"), neverListener)
                    .setNeutralButton(getResourceString(this, "btn_later"), laterListener)
                    .create().show();
        }

        // ask the user to recommend this application to others from time to time
        if (0 == usedTimes % 13
                && hasString("title_recommendApp")
                && !this.getPreferences().getBoolean(PrefKey.RECOMMEND_DONTASK.getKey(), (Boolean) PrefKey.RECOMMEND_DONTASK.getDefaultValue())) {
            // Ok and Never both set RECOMMEND_DONTASK; Later leaves it unset, so the prompt
            // returns at the next multiple of 13.
            final DialogInterface.OnClickListener yesListener = new ShareAppClickListener(this),
                    neverListener = new NeverRecommendClickListener(this),
                    laterListener = RecommendDismissListener.INSTANCE;

            DialogUtil.createDialogBuilder(this, getResourceString(this, "title_recommendApp"), getResourceString(this, "msg_recommendApp"))
                    .setPositiveButton(android.R.string.ok, yesListener)
                    .setNegativeButton(getResourceString(this, "btn_never"), neverListener)
                    .setNeutralButton(getResourceString(this, "btn_later"), laterListener)
                    .create().show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        super.onStart();

        // determine positions of elements on screen
        measureDisplay();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Ids 7, 8 and 99 are handled in onOptionsItemSelected. The findItem checks skip an entry
        // when an item with that id already exists, so a subclass item with one of these ids takes
        // its place.
        final boolean result = super.onCreateOptionsMenu(menu);
        MenuItem item;

        // add the common menu entries at the end
        if (null == menu.findItem(7)) {
            // Orders 56, 57 and 99 place the common entries after subclass items with lower order
            // values.
            item = menu.add(Menu.NONE, 7, 56, getResourceString(this, "menu_about"));
            item.setIcon(getResourceId(this, "menu_about", "drawable"));
            setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // Help is only offered when a raw resource named help exists.
        if (null == menu.findItem(8) && 0 != getHelpResource()) {
            item = menu.add(Menu.NONE, 8, 57, getResourceString(this, "menu_help"));
            item.setIcon(getResourceId(this, "menu_help", "drawable"));
            setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        if (null == menu.findItem(99)) {
            item = menu.add(Menu.NONE, 99, 99, getResourceString(this, "menu_exit"));
            item.setIcon(getResourceId(this, "menu_exit", "drawable"));
            setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 7:
                showAboutDialog();
                break;
            case 8:
                showHelp();
                break;
            // Requests a backup, then finishes only this activity.
            case 99:
                backupData();
                super.finish();
                break;
            // Every id not handled above shows the not-implemented warning, so subclasses must
            // handle their own items without calling this method for them.
            default:
                DialogUtil.showDialog(this, getResourceString(this, "title_warning"), getResourceString(this, "msg_notImplemented"));
                super.onOptionsItemSelected(item);
                break;
        }

        // Every selection is reported as consumed, including unknown ids.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy; any Throwable is swallowed so destruction always completes.
        try {
            // free all resources to avoid memory traces
            clearViews(this.getWindow().getDecorView().findViewById(android.R.id.content));
        } catch (final Throwable e) {
            // just continue
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // measure the dimension again after the display configuration changed
        measureDisplay();

        // refresh the menu items after the configuration change
        if (DialogUtil.isOnMainThread()) {
            supportInvalidateOptionsMenu();
        } else {
            // Menu invalidation has to happen on the UI thread, so calls from other threads are
            // queued there.
            runOnUiThread(() -> supportInvalidateOptionsMenu());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openOptionsMenu() {
        // The shared Configuration object is changed in place: only sizes above LARGE are capped
        // to LARGE, and the original value is restored right after opening. A NullPointerException
        // from opening is only logged.
        try {
            // temporarily pretend a large screen layout on larger screens while opening the menu
            final Configuration config = getResources().getConfiguration();

            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
                final int originalScreenLayout = config.screenLayout;
                config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
                super.openOptionsMenu();
                config.screenLayout = originalScreenLayout;
            } else {
                super.openOptionsMenu();
            }
        } catch (final NullPointerException e) {
            // ignore error
            Log.e(getClass().getSimpleName(), "Failed opening the options menu!", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantedResult) {
        // Callbacks are looked up by request code. Without registered granted callbacks nothing
        // runs, not even denied ones.
        super.onRequestPermissionsResult(requestCode, permissions, grantedResult);
        // execute the registered permission callbacks one after the other if permission was granted, otherwise the fallback callbacks
        final List<Runnable> onGranted = grantedCallbacks.get(requestCode);
        if (null != onGranted) {
            // An empty result array, as returned when the request is interrupted, counts as
            // denied. Only the first entry is checked because one permission is requested per
            // code.
            if (grantedResult.length > 0 && PackageManager.PERMISSION_GRANTED == grantedResult[0]) {
                for (Runnable r : onGranted) {
                    // Each callback gets its own new thread, so callbacks may run concurrently and
                    // never on the UI thread.
                    new Thread(r).start();
                }
            } else {
                final List<Runnable> onDenied = deniedCallbacks.get(requestCode);
                if (null != onDenied) {
                    for (Runnable r : onDenied) {
                        new Thread(r).start();
                    }
                }
            }
            // remove the callback methods from the list
            grantedCallbacks.remove(requestCode);
            // Both lists are dropped after one result, so each callback runs at most once.
            deniedCallbacks.remove(requestCode);
        }
    }

    /**
     * Determines the positions of the various elements on the screen
     */
    private void measureDisplay() {
        final ViewGroup mainElement = findViewById(android.R.id.content);

        // When the content view is not available nothing is measured, and the rects keep their
        // previous values, null on the first run.
        if (null != mainElement) {
            //Post this block to the message queue so that it will be executed after the view hierarchy has measured itself
            mainElement.post(new MeasureDisplayRunnable(this));
        }
    }

    /**
     * Called after the display positions were measured; does nothing
     */
    protected static void onDisplayMeasured() {
    }

    /**
     * Detaches the background callbacks and removes all child views to free resources
     */
    @UiThread
    private void clearViews(@NonNull View view) {
        // Clearing the drawable callback detaches the background from this view.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            // Children are cleared depth first, then the group is emptied. The count read once
            // stays valid because nothing is removed until after the loop.
            final int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                clearViews(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /**
     * Sets the "Show as Action" option on a menu item.
     *
     * @param item  menu item
     * @param show  "Show as Action" option, e.g. SHOW_AS_ACTION_NEVER (0) or SHOW_AS_ACTION_IF_ROOM (1)
     */
    protected static void setShowAsAction(@NonNull MenuItem item, final int show) {
        // Exceptions are swallowed, leaving the item with its default placement.
        try {
            item.setShowAsAction(show);
        } catch (final Exception e) {
            // ignore, just continue
        }
    }

    /**
     * Returns the resource id for an icon to be shown in the About dialog
     *
     * @return icon resource id
     */
    protected final int getAppIconResource() {
        // if not provided as a mipmap resource try the older defaults
        return 0 == getResourceId(this, "appicon", "mipmap")
                ? getResourceId(this, "appicon", "drawable")
                : getResourceId(this, "appicon", "mipmap");
    }

    /**
     * Returns the resource id that holds the help HTML document
     *
     * @return help HTML resource id
     */
    private int getHelpResource() {
        // 0 when no raw resource named help exists, which hides the help menu entry.
        return getResourceId(this, "help", "raw");
    }

    /**
     * Override if you want to display a welcome message on first startup
     *
     * @return <code>true</code>, if a welcome message is to be shown on first startup
     */
    protected boolean isWelcomeEnabled() {
        // Affects msg_welcome and the ad text in the About dialog; msg_welcomeAll is shown
        // regardless.
        return true;
    }

    /**
     * Does nothing, used by the "later" button of the rating dialog
     */
    static final void noopRate() {
        // do nothing
    }

    /**
     * Does nothing, used by the "later" button of the recommendation dialog
     */
    static final void noopRecommend() {
        // do nothing
    }

    /**
     * Backup the preferences data if possible and required
     */
    public final void backupData() {
        // Only tells the system that data changed; the backup itself is scheduled by the system.
        final BackupManager backup = new BackupManager(this);

        backup.dataChanged();
    }

    /**
     * Determine the a resource id from its name using its package name
     *
     * @param context       context to use to get the resource
     * @param resourceName  name of the resource
     * @param defType       definition type of the resource
     * @return resource id; will be 0 if the resource does not exist
     */
    public static int getResourceId(@NonNull final Context context, @NonNull final String resourceName, @NonNull final String defType) {
        // Looks the name up in this app's package; 0 when no such resource exists.
        return context.getResources().getIdentifier(resourceName, defType, context.getPackageName());
    }

    /**
     * Determine whether the string identified by the given string name exists
     *
     * @param stringName    string resource name
     * @return  <code>true</code>=string exists, <code>false</code>=string does not exist
     */
    private boolean hasString(@NonNull final String stringName) {
        return 0 != ActivityExt.getResourceId(this, stringName, "string");
    }

    /**
     * Show a dialog with info about the activity
     */
    @UiThread
    public void showAboutDialog() {
        // The ad text is included only when welcome is enabled and msg_adSupported exists;
        // otherwise #ADSUPPORTED# becomes empty. Its #URL_FULL_VERSION# placeholder is removed.
        final String appVersion = PackageUtil.getVersionName(this),
                appAdsupported = this.isWelcomeEnabled() && hasString("msg_adSupported")
                        ? ActivityExt.getResourceString(this, "msg_adSupported").replaceFirst("#URL_FULL_VERSION#", "")
                        : "";

        // Only the first occurrence of each placeholder is replaced. replaceFirst interprets the
        // replacement text, so '$' and '\' in the inserted values are special.
        DialogUtil.createDialog(this, getResourceString(this, "title_about"),
                getResourceString(this, "msg_about")
                        .replaceFirst("#VERSION#", appVersion)
                        .replaceFirst("#ADSUPPORTED#", appAdsupported)).show();
    }

    /**
     * Return a string for a string resource name.
     * If no such resource exists the name itself is returned.
     *
     * @param context       context
     * @param stringName    android string resource
     * @return extracted string
     */
    @NonNull
    public static String getResourceString(@NonNull final Context context, @NonNull final String stringName) {
        // A missing name gives id 0, and getString(0) throws NotFoundException. The name itself is
        // then returned, e.g. "btn_later" when that string is not defined.
        try {
            return context.getResources().getString(ActivityExt.getResourceId(context, stringName, "string"));
        } catch (final Resources.NotFoundException e) {
            Log.d(context.getPackageName(), "Resource not found: '" + stringName + "'!");
            return stringName;
        }
    }

    /**
     * Returns the name of the preference to store the user data in.
     * Will be the application class name by default, but you can override this if you need another name
     *
     * @return  name of the user preferences
     */
    @NonNull
    protected String getPreferencesName() {
        // By default the fully qualified Application class name, so all activities of one app
        // share one preferences file.
        return getApplication().getClass().getName();
    }

    /**
     * Get the common user preferences.<br />
     * The preferences are stored under the name returned by {@link #getPreferencesName()}.
     *
     * @return TypedPreferences object that has the user preferences
     * @see #getPreferencesName()
     */
    @NonNull
    public final synchronized TypedPreferences getPreferences() {
        // Created lazily once per activity and cached. Synchronized so that concurrent callers get
        // the same instance and only one change listener is registered.
        if (null == this.preferences) {
            final String preferencesName = getPreferencesName();

            final SharedPreferences preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

            this.preferences = new TypedPreferences(preferences);

            // update the backup point on every change
            this.preferences.registerOnSharedPreferenceChangeListener(new PreferenceChangeListener(this));
        }

        return this.preferences;
    }

    /**
     * Show the help document that is to be found inside <code>res/raw/help.html</code>
     *
     * @see de.peldatec.common.android.HTMLViewer
     */
    protected final void showHelp() {
        // HTMLViewer reads both ids as int extras; an icon id of 0 shows no icon.
        this.startActivity(new Intent().setClass(this, HTMLViewer.class).
                putExtra(HTMLViewer.EXTRA_RESOURCE, getHelpResource()).
                putExtra(HTMLViewer.EXTRA_ICON, getAppIconResource())
        );
    }

    /**
     * Request permission from the user.
     * If the permission was not granted yet the rationale will be shown. After that the user will be asked
     * for the permission. Not granting permission might lead to a {@link java.lang.SecurityException}, so
     * make sure you check whether the permission was granted.
     *
     * @param permission    permission
     * @param rationale     rationale for the permission to show up in the ActivityExt if permission was
     *                      not granted yet
     * @param onGranted     action to perform if permission requested was granted. Will be performed on a
     *                      background thread not to block UI.
     */
    @UiThread
    public final void requestPermission(@NonNull final String permission, @NonNull final String rationale, @NonNull final Runnable onGranted) {
        // is permission already granted?
        if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, permission)) {
            // Registers onGranted without a denied fallback and starts the system permission
            // request.
            final Runnable onOkClick = new PermissionRequestRunnable(this, permission, onGranted);

            // if rationale is needed first show it before calling onOkClick()
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                // The request starts only when the user taps Ok; cancelling the rationale dialog
                // requests nothing.
                final DialogInterface.OnClickListener listener = new RunnableClickListener(onOkClick);
                DialogUtil.createDialogBuilder(this, "", rationale).setPositiveButton(android.R.string.ok, listener).create().show();
            } else {
                // Without a rationale the system permission dialog is requested at once.
                onOkClick.run();
            }
        } else {
            // permission already granted - just perform the action in a background thread
            new Thread(onGranted).start();
        }
    }

    /**
     * Request the given permission and execute the onGranted or onDenied callback when done.
     * Will store the callbacks in this activity so the execution can happen when the
     * permission result becomes available.
     *
     * @param permission    permission
     * @param onGranted     action to perform if permission was granted. Will be performed
     *                      on a background thread not to block UI.
     * @param onDenied      optional action to perform if permission was denied. Will be performed
     *                      on a background thread not to block UI.
     */
    final void requestPermissionWithFallback(@NonNull String permission, @NonNull final Runnable onGranted, @Nullable final Runnable onDenied) {
        // Keeps the lower 16 bits of the hash, range 0..65535, because ActivityCompat request
        // codes must fit into 16 bits; e.g. hash 0x12345678 gives 0x5678. Permissions with equal
        // lower bits share a code and their callbacks.
        final int requestCode = 0xffff & permission.hashCode();

        // An existing list for this code is extended, so callbacks from earlier pending requests
        // all run on the next result.
        final List<Runnable> onGrantedList = grantedCallbacks.get(requestCode, new ArrayList<>());
        onGrantedList.add(onGranted);
        grantedCallbacks.put(requestCode, onGrantedList);

        // Without a denied callback, a denial runs nothing.
        if (null != onDenied) {
            final List<Runnable> onDeniedList = deniedCallbacks.get(requestCode, new ArrayList<>());
            onDeniedList.add(onDenied);
            deniedCallbacks.put(requestCode, onDeniedList);
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

    /**
     * Runs the given action.
     *
     * @param action    Runnable
     */
    static final void runAction(final Runnable action) {
        // Exceptions thrown by the action propagate to the caller.
        action.run();
    }
}
