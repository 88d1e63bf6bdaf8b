/*
 * Listens to changes of the activity's preferences and calls backupData on each change, so every
 * write marks the data as changed for backup.
 */
package de.peldatec.common.android;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final ActivityExt activity;

    PreferenceChangeListener(ActivityExt activity) {
        this.activity = activity;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        activity.backupData();
    }
}
