/*
 * Tests Profile and ProfileModes. It covers text round trips through toString and the parsing
 * constructors, rejection of unreadable modes, lines dropped by parseAll, the time-range and
 * radius rules of isActive, and how the editor saves a bad radius. The time test sets the clock
 * through SystemClock before each isActive call.
 */
package de.peldatec.autoprofiles;

import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.os.SystemClock;
import android.widget.EditText;

import de.peldatec.autoprofiles.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

import static de.peldatec.autoprofiles.AutoProfilesServiceTest.location;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "de.peldatec.autoprofiles")
public class ProfileTest {

    @Test
    public void modesAndNamesWithSemicolonsSurviveTheRoundTrip() {
        final Profile profile = new Profile();
        // The name contains the semicolon separator and must still come back unchanged.
        profile.settings.name = "a;b;";
        profile.settings.radius = 42;
        profile.modes.ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        profile.modes.bluetoothState = 2;

        final Profile copy = new Profile(profile.toString());
        assertEquals("a;b;", copy.settings.name);
        assertEquals(42, copy.settings.radius);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, copy.modes.ringerMode);
        // A mode that was never set reads back as Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, copy.modes.wifiState);
        assertEquals(2, copy.modes.bluetoothState);
        assertEquals(profile.toString(), copy.toString());
        // The modes text contains no '#' character.
        assertFalse(profile.modes.toString().contains("#"));
        copy.settings.name = "other";
        assertFalse(profile.equals(copy));
        copy.settings.name = profile.settings.name;
        // Swapping the from and until hours, with everything else equal, still gives a different
        // profile.
        copy.settings.fromHour = profile.settings.untilHour;
        copy.settings.untilHour = profile.settings.fromHour;
        assertFalse(profile.equals(copy));

        // switching Wi-Fi and switching Bluetooth are different profiles
        final ProfileModes wifi = new ProfileModes();
        wifi.wifiState = 1;
        final ProfileModes bluetooth = new ProfileModes();
        bluetooth.bluetoothState = 1;
        assertFalse(wifi.equals(bluetooth));
    }

    @Test
    public void unreadableModesAreRejectedAndUnreadableLinesDropped() {
        // A non-numeric field, only three fields, or the empty string each make the constructor
        // throw IllegalArgumentException.
        for (String bad : new String[]{"1;2;x;4", "1;2;3", ""}) {
            try {
                new ProfileModes(bad);
                fail(bad);
            } catch (final IllegalArgumentException e) {
                // expected
            }
        }

        final Profile profile = new Profile();
        profile.settings.name = "kept";
        // The input is a good line, a non-profile line, a settings text followed by the too-short
        // modes "1;2", and another good line. Only the two good lines parse, so bad lines are
        // dropped without failing the whole parse.
        final List<Profile> profiles = Profile.parseAll(profile + "\nnot a profile\n" + profile.settings + "1;2\n" + profile);
        assertEquals(2, profiles.size());
        assertEquals("kept", profiles.get(1).settings.name);
        // A null input gives an empty list.
        assertTrue(Profile.parseAll(null).isEmpty());
    }

    @Test
    public void aTimeRangeWrapsPastMidnight() {
        final Profile profile = new Profile();
        profile.settings.useLocation = false;
        profile.settings.useTimeRange = true; // 22:00 until 6:00
        final Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.DECEMBER, 16, 5, 59, 0);
        // 5:59 and 23:30 fall inside the wrapped range, while 6:00 and noon fall outside it, so
        // the until hour is exclusive.
        final boolean[] expected = {true, false, false, true};
        final int[] hours = {5, 6, 12, 23}, minutes = {59, 0, 0, 30};

        for (int i = 0; i < expected.length; i++) {
            calendar.set(Calendar.HOUR_OF_DAY, hours[i]);
            calendar.set(Calendar.MINUTE, minutes[i]);
            SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
            // A null location is accepted here because useLocation is false.
            assertEquals(hours[i] + ":" + minutes[i], expected[i], profile.isActive(null));
        }
        profile.settings.enabled = false;
        // A disabled profile is not active, even at 23:30, inside the range.
        assertFalse(profile.isActive(null));
    }

    @Test
    public void theRadiusEdgeStillCounts() {
        final Profile profile = new Profile();
        profile.settings.latitude = 52.52;
        profile.settings.longitude = 13.405;
        final Location here = location(52.52, 13.41);
        final float[] distance = new float[1];
        Location.distanceBetween(52.52, 13.41, 52.52, 13.405, distance);

        // Rounding the true distance up puts the point on or just inside the edge, which counts as
        // active; rounding down and taking off one more meter puts it outside.
        profile.settings.radius = (int) Math.ceil(distance[0]);
        assertTrue(profile.isActive(here));
        profile.settings.radius = (int) Math.floor(distance[0]) - 1;
        assertFalse(profile.isActive(here));
        // With location in use, a null fix does not count as active.
        assertFalse(profile.isActive(null));
    }

    @Test
    public void theEditorSavesAnEmptyOrNonNumericRadiusAsOne() {
        for (String radius : new String[]{"", "ten"}) {
            // An intent without a profile extra opens the editor for a new profile.
            final EditProfileDialog dialog = Robolectric.buildActivity(EditProfileDialog.class, new Intent()).setup().get();
            ((EditText) dialog.findViewById(R.id.radius)).setText(radius);
            shadowOf(dialog).clickMenuItem(101);
            final Profile saved = new Profile(shadowOf(dialog).getResultIntent().getStringExtra("de.peldatec.autoprofiles.profile"));
            // Both the empty text and the non-numeric text are saved as radius 1.
            assertEquals(1, saved.settings.radius);
        }
    }
}
