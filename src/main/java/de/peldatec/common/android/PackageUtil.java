package de.peldatec.common.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Utility functions related to packages and package names
 */
public class PackageUtil {

    /** logging tag */
    private static final String tag = PackageUtil.class.getSimpleName();

    /**
     * no instantiation
     */
    private PackageUtil() {
    }

    /**
     * Checks if a specific package is installed
     *
     * @param context     current application context
     * @param packageName name of package to check
     * @return true if the package is installed, false otherwise
     */
    public static boolean isPackageInstalled(@NonNull final Context context, @NonNull final String packageName) {
        // Only whether getPackageInfo throws matters; the returned info is discarded.
        // GET_ACTIVITIES only adds activity data to that unused result.
        final PackageManager pm = context.getPackageManager();
        boolean result;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            result = true;
        } catch (final PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Get the version name of the current application
     *
     * @param context current application context
     * @return version name
     */
    @NonNull
    public static String getVersionName(@NonNull final Context context) {
        String result = "?";

        try {
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException e) {
            // keep default value
        }

        return result;
    }

    /**
     * Get the version code of the current application
     *
     * @param context current application context
     * @return version code
     */
    public static int getVersionCode(@NonNull final Context context) {
        final PackageManager pm = context.getPackageManager();
        int result;

        try {
            assert pm != null;

            // The version code is looked up under context.getPackageName(), so this reports the
            // package the context belongs to.
            result = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final PackageManager.NameNotFoundException e) {
            Log.w(tag, "Could not determine the version code for " + context.getPackageName(), e);

            // -1 marks "unknown" to callers; the failure is logged above.
            result = -1;
        }

        return result;
    }

    /**
     * Check if the current application has a certain permission
     *
     * @param context    current application context
     * @param permission permission to check
     * @return true if the current application has the given permission, false otherwise
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean hasPermission(@NonNull final Context context, @NonNull final String permission) {
        // During an IPC call this checks the calling process as well as this one; otherwise it
        // checks only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
