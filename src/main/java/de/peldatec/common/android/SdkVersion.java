package de.peldatec.common.android;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Helper class for version-dependent checks on the SDK version
 */
@SuppressLint({"ObsoleteSdkInt"})
public final class SdkVersion {

    /**
     * Check if at least API 23 (Marshmallow) is running
     *
     * @return true if at least API 23 is running, false otherwise
     */
    @SuppressWarnings({"WeakerAccess", "SameReturnValue"})
    public static boolean isAtLeastMarshmallow() {
        // Build.VERSION_CODES.M is API level 23; older devices return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
