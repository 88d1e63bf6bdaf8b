package de.peldatec.common.android;

import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import java.util.Map;

/**
 * Extended PreferenceActivity offering helper methods for the preferences.
 *
 * @see ActivityExt
 */
public abstract class PreferenceActivityExt extends PreferenceActivity {

    /**
     * Converts any number preferences to their string representation in
     * the preferences.
     */
    @SuppressWarnings("unchecked")
    protected final void convertNumbersToStrings() {
        // we check if the preference contains values having numerical data types and change them
        // to the string representation
        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();

        assert prefs != null;
        // All conversions go into one editor and are written together by apply, asynchronously.
        final SharedPreferences.Editor editor = prefs.edit();

        final Map<String, ?> allEntries = prefs.getAll();

        assert allEntries != null;
        for (String key : allEntries.keySet()) {
            final Object value = allEntries.get(key);

            // convert all numbers to strings
            if (value instanceof Number) {
                // Integer, Long and Float values become strings, e.g. 42 becomes "42". The stored
                // type changes, so reading these keys later with getInt fails.
                editor.putString(key, value.toString());
            }
        }

        // save the changes
        editor.apply();
    }
}
