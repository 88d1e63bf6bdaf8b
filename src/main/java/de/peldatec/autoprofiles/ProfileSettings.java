package de.peldatec.autoprofiles;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.StringTokenizer;

/**
 * Class for settings of a particular profile
 */
public final class ProfileSettings {
    /**
     * Name of the profile
     */
    public String name = "";

    /**
     * Whether the profile is enabled
     */
    public boolean enabled = true;
    /**
     * Whether to use a time range to activate the profile
     */
    public boolean useTimeRange = false;
    /**
     * From when on to activate the profile
     */
    public int fromHour = 22;
    /**
     * From when on to activate the profile
     */
    public int fromMinute = 0;
    /**
     * Until when to activate the profile
     */
    public int untilHour = 6;
    /**
     * Until when to activate the profile
     */
    public int untilMinute = 0;

    /**
     * Whether to use a location to activate the profile
     */
    public boolean useLocation = true;
    /**
     * Latitude for the profile activation
     */
    public double latitude = Double.MIN_VALUE;
    /**
     * Longitude for the profile activation
     */
    public double longitude = Double.MIN_VALUE;
    /**
     * Radius in m for the profile activation
     */
    public int radius = 500;

    /**
     * Create a new profile settings object with default values and no parameters string to copy from
     */
    public ProfileSettings() {
    }

    /**
     * Create the profile settings and copy the values from a given parameter string
     *
     * @param parameters profile parameter string from a previous call of toString
     */
    public ProfileSettings(@NonNull final String parameters) {
        parse(parameters);
    }

    /**
     * Create a String representation of the profile settings that can be used as a parameter String for another profile
     *
     * @return String representation of the profile settings
     */
    @Override
    public final String toString() {
        // The name is length-prefixed so it may contain ';'. For example, name "a;b" becomes
        // "3;a;b;true;...".
        final String name = this.name.length() + ";" + this.name;

        // separate all profile settings by ; and terminate them by #
        return name + ';' + enabled + ';' + useTimeRange + ';' + fromHour + ';' + fromMinute + ';' + untilHour + ';' + untilMinute + ';' + useLocation + ';' + latitude + ';' + longitude + ';' + radius + '#';
    }

    /**
     * Parse profile settings string and save result to the object.
     *
     * @param parameters profile parameters String as created by the toString method
     */
    public final void parse(@NonNull final String parameters) {
        try {
            // profile settings are separated by ; and terminated by #
            final StringTokenizer st = new StringTokenizer(parameters, ";#");
            // the first parameter is the length of the name, so we can correctly extract the name
            final int nameLength = Integer.parseInt(st.nextToken());
            final StringBuilder sb = new StringBuilder();

            // Rebuilds the name token by token until it reaches nameLength, putting back the ';'
            // separators. For "3;a;b" this goes "a", then "a;", then "a;b". nextToken(";") leaves
            // ';' as the only delimiter for all later tokens, so callers pass the text before '#'.
            while (sb.length() < nameLength) {
                // we do not use the ; as separator here, but parse it such that a name with ; in it does not bother us
                sb.append(st.nextToken(";"));
                if (sb.length() < nameLength) {
                    sb.append(';');
                }
            }
            // save the name
            name = sb.toString();
            // we can extract the other settings as the number of elements stored is constant per profile
            enabled = Boolean.parseBoolean(st.nextToken());
            // The field order is fixed and must match toString.
            useTimeRange = Boolean.parseBoolean(st.nextToken());
            fromHour = Integer.parseInt(st.nextToken());
            fromMinute = Integer.parseInt(st.nextToken());
            untilHour = Integer.parseInt(st.nextToken());
            untilMinute = Integer.parseInt(st.nextToken());
            useLocation = Boolean.parseBoolean(st.nextToken());
            latitude = Double.parseDouble(st.nextToken());
            longitude = Double.parseDouble(st.nextToken());
            radius = Integer.parseInt(st.nextToken().trim());
        } catch (final Exception e) {
            // Fields assigned before the failing token keep their new values. The failure is
            // logged and rethrown as IllegalArgumentException.
            Log.w(Profile.TAG, "Unsupported profile parameters string: '" + parameters + "'!", e);

            throw new IllegalArgumentException("Unsupported profile parameters string: '" + parameters + "'!");
        }
    }

    @Override
    public final int hashCode() {
        // The name is not included, and the booleans use distinct bits 1, 2 and 4.
        return Double.valueOf(latitude).hashCode() ^ Double.valueOf(longitude).hashCode() ^ radius ^ fromHour ^ fromMinute ^ untilHour ^ untilMinute ^ (enabled ? 1 : 0) ^ (useTimeRange ? 2 : 0) ^ (useLocation ? 4 : 0);
    }

    @Override
    public final boolean equals(final Object that) {
        // As in Profile, equal settings give the same parameters string, name included.
        return null != that && getClass() == that.getClass() && toString().equals(that.toString());
    }
}
