package de.peldatec.autoprofiles;

import android.preference.Preference;

/**
 * Listens to changes to the location preferences
 */
final class LocationPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    /**
     * Host activity
     */
    private final PreferencesDialog dialog;

    /**
     * Creat a new listener
     *
     * @param dialog the preference dialog
     */
    LocationPreferenceChangeListener(final PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onPreferenceChange(final Preference preference, final Object object) {
        // markServiceSettingChanged always returns true, so every change is accepted and stored.
        return dialog.markServiceSettingChanged();
    }
}
