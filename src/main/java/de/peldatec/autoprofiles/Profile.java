package de.peldatec.autoprofiles;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents a single profile
 */
public class Profile {
    /**
     * Holds a Calendar instance and a buffer for distance calculations
     */
    private final static class CalendarHolder {
        /**
         * These are reused by every isActive call instead of being allocated each time. Neither is
         * thread-safe, hence the lock on scratch.
         */
        final Calendar calendar = Calendar.getInstance();
        final float[] floatBuffer = new float[1];
    }

    /**
     * TAG for logging
     */
    static final String TAG = Profile.class.getSimpleName();
    /**
     * Shared scratch objects, access is synchronized on this object
     */
    private final static CalendarHolder scratch = new CalendarHolder();
    /**
     * The profile settings
     */
    public final ProfileSettings settings;
    /**
     * The modes of this profile
     */
    public final ProfileModes modes;

    /**
     * Create a new profile
     */
    public Profile() {
        settings = new ProfileSettings();
        modes = new ProfileModes();
    }

    /**
     * Create a new profile by copying a profile parameter string
     *
     * @param parameters profile parameters string from a previous call of toString
     */
    public Profile(@NonNull final String parameters) {
        // The string needs a '#' followed by a modes part; otherwise indexing [1] throws
        // ArrayIndexOutOfBoundsException.
        settings = new ProfileSettings(parameters.split("#")[0]);
        modes = new ProfileModes(parameters.split("#")[1]);
    }

    /**
     * Get a String containing all profile settings that also can be used to create a new profile param object
     *
     * @return String containing all profile settings
     */
    @Override
    public String toString() {
        // The settings part ends with '#', which the constructor splits on.
        return settings.toString() + modes.toString();
    }

    /**
     * Check if this profile is active for a given time and location
     *
     * @param location current device location or null if the location cannot be determined
     * @return true if this profile ir active, else false
     */
    public final boolean isActive(@Nullable final Location location) {
        // Both flags stay false for a disabled profile. In the final check, a condition that is
        // switched off counts as met.
        boolean activeForTime = false;
        boolean activeForLocation = false;

        // if this profile is enabled, determine whether it is active for time and location
        if (settings.enabled) {
            synchronized (scratch) {
                if (settings.useTimeRange) {
                    // get the minutes of the day
                    scratch.calendar.setTimeInMillis(System.currentTimeMillis());

                    // Times are compared as minutes of the day. For example, 22:00 until 6:00 is
                    // 1320 to 360 and wraps past midnight, so 23:30 (1410) and 5:59 (359) match
                    // but 6:00 does not. Equal from and until times never match.
                    final int minutesOfDay = scratch.calendar.get(Calendar.HOUR_OF_DAY) * 60 + scratch.calendar.get(Calendar.MINUTE);
                    final int fromMinuteOfDay = settings.fromHour * 60 + settings.fromMinute;
                    final int untilMinuteOfDay = settings.untilHour * 60 + settings.untilMinute;

                    // check if this profile applies depending on minutes of day
                    activeForTime = fromMinuteOfDay <= untilMinuteOfDay && minutesOfDay >= fromMinuteOfDay && minutesOfDay < untilMinuteOfDay ||
                            fromMinuteOfDay > untilMinuteOfDay && (minutesOfDay >= fromMinuteOfDay || minutesOfDay < untilMinuteOfDay);
                }

                // Needs a known location and both coordinates set to something other than
                // Double.MIN_VALUE; otherwise activeForLocation stays false. distanceBetween
                // writes meters to index 0, and the radius bound is inclusive.
                if (settings.useLocation && null != location &&
                        !(settings.latitude == Double.MIN_VALUE || settings.longitude == Double.MIN_VALUE)) {
                    // measure the distance between the current location and the profiles coordinate
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            settings.latitude, settings.longitude,
                            scratch.floatBuffer);

                    // if the profile location is within the preset radius, mark it as active
                    activeForLocation = scratch.floatBuffer[0] <= settings.radius;
                }
            }
        }

        // the profile applies, if it applies for the given location and/or time
        return (activeForTime || !settings.useTimeRange) && (activeForLocation || !settings.useLocation);
    }

    @Override
    public int hashCode() {
        return settings.hashCode() ^ modes.hashCode();
    }

    @Override
    public boolean equals(final Object that) {
        // Equal profiles give the same parameters string, so settings, name and modes all count.
        return null != that && getClass() == that.getClass() && toString().equals(that.toString());
    }

    /**
     * Parse a string with profile parameters and create a profile object for each of them
     *
     * @param parameters string with profile parameters of multiple profiles separated by a newline character or null
     * @return list of profiles, may be empty
     */
    public static List<Profile> parseAll(@Nullable final String parameters) {
        final List<Profile> result = new ArrayList<>();

        if (null != parameters && !"".equals(parameters.trim())) {
            // One profile per line after trimming. Lines that fail to parse are dropped, so
            // positions in the result can differ from line numbers.
            final String[] tokens = parameters.trim().split("\n");

            for (String token : tokens) {
                try {
                    result.add(new Profile(token));
                } catch (final Exception e) {
                    // if the token cannot be parsed properly, we just ignore it
                }
            }
        }

        // Never null; the list is empty for null or blank input.
        return result;
    }
}
