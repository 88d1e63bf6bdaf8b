package de.peldatec.autoprofiles;

import android.content.Intent;
import android.os.Bundle;

import de.peldatec.common.android.PreferenceActivityExt;

/**
 * Shows the preferences for the Autoprofiles service
 */
public class PreferencesDialog extends PreferenceActivityExt {

    /**
     * Stores whether a service setting was changed
     */
    private boolean serviceSettingChanged = false;

    /**
     * Called when the activity is created
     * @param savedInstanceState saved state of the activity
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // we use our default preferences file
        getPreferenceManager().setSharedPreferencesName("AutoProfilesPreferences");
        // The preferences file name is set first so that convertNumbersToStrings and the XML
        // preferences both use AutoProfilesPreferences.
        convertNumbersToStrings();
        // add the preferences to the activity
        addPreferencesFromResource(getResources().getIdentifier("preferences", "xml", getPackageName()));

        // add listener to react on changes to preferences relevant to the service
        final LocationPreferenceChangeListener preferenceChangeListener = new LocationPreferenceChangeListener(this);

        // Only these two keys mark a service setting change, and they must match the keys in the
        // preferences XML.
        findPreference("LocationAccurary").setOnPreferenceChangeListener(preferenceChangeListener);
        findPreference("LocationRefreshInterval").setOnPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Mark that the settings for the service were changed
     *
     * @return true
     */
    final boolean markServiceSettingChanged() {
        // The assignment yields true, which the change listener returns to accept the new value.
        return serviceSettingChanged = true;
    }

    /**
     * Set the result and finish this activity
     */
    @Override
    public void finish() {
        // The result must be set before super.finish. The flag tells the caller whether one of the
        // location settings changed.
        final Intent intent = new Intent();
        final String prefix = getClass().getPackage().getName();

        intent.putExtra(prefix + ".serviceSettingChanged", serviceSettingChanged);
        setResult(RESULT_OK, intent);

        super.finish();
    }
}
