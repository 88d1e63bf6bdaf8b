package de.peldatec.autoprofiles;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.StringTokenizer;

/**
 * Class for the modes a particular profile switches
 */
public final class ProfileModes {
    /**
     * Ringer mode as defined by the AudioManager, Integer.MIN_VALUE to leave it unchanged
     */
    public int ringerMode = Integer.MIN_VALUE;
    /**
     * Wifi state: 1 = on, 2 = off, Integer.MIN_VALUE to leave it unchanged
     */
    public int wifiState = Integer.MIN_VALUE;
    /**
     * Bluetooth state: 1 = on, 2 = off, Integer.MIN_VALUE to leave it unchanged
     */
    public int bluetoothState = Integer.MIN_VALUE;
    /**
     * Airplane mode: 1 = on, 2 = off, Integer.MIN_VALUE to leave it unchanged
     */
    public int airplaneMode = Integer.MIN_VALUE;

    /**
     * Create a new modes object that leaves all modes unchanged
     */
    public ProfileModes() {
    }

    /**
     * Create the modes and copy the values from a given parameter string
     *
     * @param parameters modes parameter string from a previous call of toString
     */
    public ProfileModes(@NonNull final String parameters) {
        parse(parameters);
    }

    /**
     * Create a String representation of the modes, the part of a profile string after the '#'
     *
     * @return String representation of the modes
     */
    @Override
    public final String toString() {
        return Integer.toString(ringerMode) + ';' + wifiState + ';' + bluetoothState + ';' + airplaneMode;
    }

    /**
     * Parse a modes string and save the result to the object.
     *
     * @param parameters modes parameters String as created by the toString method
     */
    public final void parse(@NonNull final String parameters) {
        try {
            final StringTokenizer st = new StringTokenizer(parameters, ";");

            ringerMode = Integer.parseInt(st.nextToken().trim());
            wifiState = Integer.parseInt(st.nextToken().trim());
            bluetoothState = Integer.parseInt(st.nextToken().trim());
            airplaneMode = Integer.parseInt(st.nextToken().trim());
        } catch (final Exception e) {
            Log.w(Profile.TAG, "Unsupported profile modes string: '" + parameters + "'!", e);

            throw new IllegalArgumentException("Unsupported profile modes string: '" + parameters + "'!");
        }
    }

    @Override
    public final int hashCode() {
        // Each mode gets its own byte, so two profiles switching different things differ.
        return ringerMode ^ (wifiState << 8) ^ (bluetoothState << 16) ^ (airplaneMode << 24);
    }

    @Override
    public final boolean equals(final Object that) {
        // As in ProfileSettings, equal modes give the same parameters string.
        return null != that && getClass() == that.getClass() && toString().equals(that.toString());
    }
}
