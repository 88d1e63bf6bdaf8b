/*
 * Checks that the preference screen shows two location settings, and that its result intent flags
 * a service setting change only after a value has been changed.
 */
package de.peldatec.autoprofiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesDialogTest {

    /**
     * Finishing fixes the result intent; the flag reads false when it is absent.
     */
    private static boolean changed(final PreferencesDialog dialog) {
        dialog.finish();
        return shadowOf(dialog).getResultIntent().getBooleanExtra("de.peldatec.autoprofiles.serviceSettingChanged", false);
    }

    @Test
    public void showsTheLocationSettingsAndReportsAChange() {
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AutoProfilesPreferences", Context.MODE_PRIVATE);
        // The value is stored as an int, but once the screen has opened it reads back as the
        // string "1", the form a ListPreference holds.
        prefs.edit().putInt("LocationAccurary", 1).commit();

        PreferencesDialog dialog = Robolectric.buildActivity(PreferencesDialog.class).setup().get();
        assertEquals(2, dialog.getPreferenceScreen().getPreferenceCount());
        assertEquals("1", prefs.getString("LocationAccurary", null));
        assertEquals("1", ((ListPreference) dialog.findPreference("LocationAccurary")).getValue());
        assertFalse(changed(dialog));

        dialog = Robolectric.buildActivity(PreferencesDialog.class).setup().get();
        final ListPreference interval = (ListPreference) dialog.findPreference("LocationRefreshInterval");
        // Calls the change listener the way a user pick would; true means the new value is
        // accepted.
        assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "300000"));
        assertTrue(changed(dialog));
    }
}
