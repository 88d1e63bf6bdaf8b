/*
 * Lets the user edit one profile and hands the edited profile back to the calling activity as a
 * result. onCreate parses the profile string from the ".profile" extra into a Profile, falls back
 * to the latitude/longitude extras when that fails, and fills the input views. The save menu item
 * builds a new Profile from the views, takes its coordinates from the original string and then the
 * location extras, and returns its string together with the ".id" extra. Spinner positions and
 * mode values are converted in both directions through two static SparseIntArrays. Every intent
 * extra key is prefixed with the package name.
 */
package de.peldatec.autoprofiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import de.peldatec.common.android.ActivityExt;

/**
 * Edit the settings for a single profile
 */
public class EditProfileDialog extends ActivityExt {

    // maps ringer modes (both directions) to the spinner positions
    private final static SparseIntArray ringModeCodes;
    // maps tristate modes (both directions) to the spinner positions
    private final static SparseIntArray tristateCodes;

    static {
        // Mode values are stored with 256 added, so they cannot collide with the spinner positions
        // 0 to 3 that share the same array. For example, get(RINGER_MODE_VIBRATE + 256) gives
        // position 2, and get(2) gives RINGER_MODE_VIBRATE + 256.
        ringModeCodes = new SparseIntArray();
        // The Integer.MIN_VALUE mode is shown at position 0. A mode value that is not mapped also
        // lands at position 0, because SparseIntArray.get returns 0 for a missing key.
        ringModeCodes.put(Integer.MIN_VALUE + 256, 0);
        ringModeCodes.put(AudioManager.RINGER_MODE_SILENT + 256, 1);
        ringModeCodes.put(AudioManager.RINGER_MODE_VIBRATE + 256, 2);
        ringModeCodes.put(AudioManager.RINGER_MODE_NORMAL + 256, 3);
        ringModeCodes.put(0, Integer.MIN_VALUE + 256);
        ringModeCodes.put(1, AudioManager.RINGER_MODE_SILENT + 256);
        ringModeCodes.put(2, AudioManager.RINGER_MODE_VIBRATE + 256);
        ringModeCodes.put(3, AudioManager.RINGER_MODE_NORMAL + 256);

        // Uses the same offset scheme for the wifi, bluetooth and airplane spinners, but with
        // three entries: the Integer.MIN_VALUE state, 1 and 2. A state of 0 becomes key 256, which
        // is not mapped, so it shows position 0.
        tristateCodes = new SparseIntArray();
        tristateCodes.put(Integer.MIN_VALUE + 256, 0);
        tristateCodes.put(1 + 256, 1);
        tristateCodes.put(2 + 256, 2);
        tristateCodes.put(0, Integer.MIN_VALUE + 256);
        tristateCodes.put(1, 1 + 256);
        tristateCodes.put(2, 2 + 256);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ActivityExt.getResourceId(this, "editprofiledialog", "layout"));

        // get references to the input fields
        final EditText nameEditText = findViewById(ActivityExt.getResourceId(this, "name", "id"));
        final CheckBox useTimeCheckBox = findViewById(ActivityExt.getResourceId(this, "useTime", "id"));
        final TimePicker fromTimePicker = findViewById(ActivityExt.getResourceId(this, "fromTime", "id"));
        final TimePicker untilTimePicker = findViewById(ActivityExt.getResourceId(this, "untilTime", "id"));
        final CheckBox useLocationCheckBox = findViewById(ActivityExt.getResourceId(this, "useLocation", "id"));
        final EditText locationEditText = findViewById(ActivityExt.getResourceId(this, "location", "id"));
        final EditText radiusEditText = findViewById(ActivityExt.getResourceId(this, "radius", "id"));
        final Spinner ringModeSpinner = findViewById(ActivityExt.getResourceId(this, "ringmode", "id"));

        // create adapter for the spinners
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, ActivityExt.getResourceId(this, "ringmode", "array"), android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ringModeSpinner.setAdapter(adapter);

        final Spinner wifiModeSpinner = findViewById(ActivityExt.getResourceId(this, "wifimode", "id"));
        adapter = ArrayAdapter.createFromResource(this, ActivityExt.getResourceId(this, "tristate", "array"), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wifiModeSpinner.setAdapter(adapter);
        final Spinner bluetoothModeSpinner = findViewById(ActivityExt.getResourceId(this, "bluetoothmode", "id"));
        adapter = ArrayAdapter.createFromResource(this, ActivityExt.getResourceId(this, "tristate", "array"), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bluetoothModeSpinner.setAdapter(adapter);
        final Spinner cellModeSpinner = findViewById(ActivityExt.getResourceId(this, "cellmode", "id"));
        adapter = ArrayAdapter.createFromResource(this, ActivityExt.getResourceId(this, "tristate", "array"), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cellModeSpinner.setAdapter(adapter);

        // register prefix for intent extras
        final String prefix = getClass().getPackage().getName();
        // load profile settings
        final Profile profile = new Profile();
        // Holds null when the profile is new or the extra is absent. The split in the try block
        // then throws, and the catch handles it.
        final String profileString = getIntent().getStringExtra(prefix + ".profile");

        try {
            // parse profile string that contains its settings
            profile.settings.parse(profileString.split("#")[0]);
            // If the string has no '#'-separated modes part, this line throws after the settings
            // are already parsed. The profile keeps those settings, and the catch also applies the
            // location extras.
            profile.modes.parse(profileString.split("#")[1]);
        } catch (final Exception e) {
            // failed, so try to get location settings
            applyLocationExtras(profile);
        }

        // fill fields based on settings
        nameEditText.setText(profile.settings.name);
        useTimeCheckBox.setChecked(profile.settings.useTimeRange);
        fromTimePicker.setIs24HourView(true);
        fromTimePicker.setCurrentHour(profile.settings.fromHour);
        fromTimePicker.setCurrentMinute(profile.settings.fromMinute);
        untilTimePicker.setIs24HourView(true);
        untilTimePicker.setCurrentHour(profile.settings.untilHour);
        untilTimePicker.setCurrentMinute(profile.settings.untilMinute);
        useLocationCheckBox.setChecked(profile.settings.useLocation);
        // Shows the coordinates as "lat,\nlon". For a profile that has none, this shows
        // Double.MIN_VALUE twice. Saving never reads this field back.
        locationEditText.setText(profile.settings.latitude + ",\n" + profile.settings.longitude);
        radiusEditText.setText(Integer.toString(profile.settings.radius));
        // Converts each stored mode to a spinner position. On save, the same map turns the
        // position back into the mode value by subtracting 256.
        ringModeSpinner.setSelection(ringModeCodes.get(profile.modes.ringerMode + 256));
        wifiModeSpinner.setSelection(tristateCodes.get(profile.modes.wifiState + 256));
        bluetoothModeSpinner.setSelection(tristateCodes.get(profile.modes.bluetoothState + 256));
        cellModeSpinner.setSelection(tristateCodes.get(profile.modes.airplaneMode + 256));

        // disable the cell mode selection on API 18+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The spinner stays visible and its selection is still saved into airplaneMode.
            cellModeSpinner.setEnabled(false);
        }

        // hide the location specific fields if no location service is available
        if (null == getSystemService(Context.LOCATION_SERVICE)) {
            // Without a location service the location views are hidden. Unchecking the box here
            // means a later save stores useLocation as false.
            findViewById(ActivityExt.getResourceId(this, "useLocationText", "id")).setVisibility(View.GONE);
            findViewById(ActivityExt.getResourceId(this, "locationText", "id")).setVisibility(View.GONE);
            findViewById(ActivityExt.getResourceId(this, "radiusText", "id")).setVisibility(View.GONE);
            useLocationCheckBox.setChecked(false);
            useLocationCheckBox.setVisibility(View.GONE);
            locationEditText.setVisibility(View.GONE);
            radiusEditText.setVisibility(View.GONE);
        }

        // register listener for the update button
        findViewById(ActivityExt.getResourceId(this, "update", "id")).setOnClickListener(new RefreshLocationClickListener(this, profile));
    }

    /**
     * Refresh the location information in a profile
     *
     * @param profile profile for which to refresh the location information
     */
    final void refreshLocation(final Profile profile) {
        // Changes only the coordinates of the Profile built in onCreate, and the location text
        // field. Saving builds a new Profile and reads the location extras itself.
        applyLocationExtras(profile);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final boolean ok = super.onCreateOptionsMenu(menu);

        // Item id 101 is the id handled in onOptionsItemSelected, so the two values must match.
        setShowAsAction(menu.add(Menu.NONE, 101, 1, ActivityExt.getResourceString(this, "menu_save")).setIcon(ActivityExt.getResourceId(this, "menu_save", "drawable")), MenuItem.SHOW_AS_ACTION_ALWAYS);

        return ok;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 101:
                // register prefix for intent extras
                final Profile profile = new Profile();
                // The saved profile is built fresh from the views and the stored coordinates, so
                // any other field not copied here keeps its default.
                final String prefix = getClass().getPackage().getName();
                // Is -1 when the caller passed no id. The value is returned unchanged in the
                // result intent.
                final int profileId = getIntent().getIntExtra(prefix + ".id", -1);

                // get references to the input fields
                final EditText nameEditText = findViewById(ActivityExt.getResourceId(this, "name", "id"));
                final CheckBox useTimeCheckBox = findViewById(ActivityExt.getResourceId(this, "useTime", "id"));
                final TimePicker fromTimePicker = findViewById(ActivityExt.getResourceId(this, "fromTime", "id"));
                final TimePicker untilTimePicker = findViewById(ActivityExt.getResourceId(this, "untilTime", "id"));
                final CheckBox useLocationCheckBox = findViewById(ActivityExt.getResourceId(this, "useLocation", "id"));
                final EditText radiusEditText = findViewById(ActivityExt.getResourceId(this, "radius", "id"));
                final Spinner ringModeSpinner = findViewById(ActivityExt.getResourceId(this, "ringmode", "id"));
                final Spinner wifiModeSpinner = findViewById(ActivityExt.getResourceId(this, "wifimode", "id"));
                final Spinner bluetoothModeSpinner = findViewById(ActivityExt.getResourceId(this, "bluetoothmode", "id"));
                final Spinner cellModeSpinner = findViewById(ActivityExt.getResourceId(this, "cellmode", "id"));

                // copy values to the profile object
                profile.settings.name = nameEditText.getText().toString();
                profile.settings.useTimeRange = useTimeCheckBox.isChecked();
                profile.settings.fromHour = fromTimePicker.getCurrentHour();
                profile.settings.fromMinute = fromTimePicker.getCurrentMinute();
                profile.settings.untilHour = untilTimePicker.getCurrentHour();
                profile.settings.untilMinute = untilTimePicker.getCurrentMinute();
                profile.settings.useLocation = useLocationCheckBox.isChecked();

                try {
                    // Empty or non-numeric text falls back to a radius of 1. parseInt still
                    // accepts zero and negative numbers.
                    profile.settings.radius = Integer.parseInt(radiusEditText.getText().toString());
                } catch (final Exception e) {
                    // set minimal radius
                    profile.settings.radius = 1;
                }

                // Reverses the onCreate mapping. For example, position 0 gives Integer.MIN_VALUE +
                // 256, minus 256, which is Integer.MIN_VALUE.
                profile.modes.ringerMode = ringModeCodes.get(ringModeSpinner.getSelectedItemPosition()) - 256;
                profile.modes.wifiState = tristateCodes.get(wifiModeSpinner.getSelectedItemPosition()) - 256;
                profile.modes.bluetoothState = tristateCodes.get(bluetoothModeSpinner.getSelectedItemPosition()) - 256;
                profile.modes.airplaneMode = tristateCodes.get(cellModeSpinner.getSelectedItemPosition()) - 256;

                // Coordinates come from the intent extras, else they stay those of the edited
                // profile; never from the location text field.
                try {
                    // Re-parses the settings part of the original string only to recover its
                    // latitude and longitude. For a new profile the extra is null, split throws,
                    // and the defaults stay.
                    final ProfileSettings stored = new ProfileSettings(getIntent().getStringExtra(prefix + ".profile").split("#")[0]);
                    profile.settings.latitude = stored.latitude;
                    profile.settings.longitude = stored.longitude;
                } catch (final Exception e) {
                    // a new profile has no stored coordinates
                }
                // Runs after the stored coordinates are copied, so latitude and longitude extras,
                // when present, replace them.
                applyLocationExtras(profile);

                // send result to calling activity and finish this activity
                setResult(Activity.RESULT_OK, new Intent().
                        putExtra(prefix + ".profile", profile.toString()).
                        putExtra(prefix + ".id", profileId));
                // The result must be set before finish so that the caller receives the profile
                // string and the id.
                finish();

                return true;
            default:
                // Other menu items go to ActivityExt.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Apply all location settings passed as intent extras
     *
     * @param profile profile to apply all location settings to
     */
    @SuppressLint("SetTextI18n")
    private void applyLocationExtras(final Profile profile) {
        // register prefix for intent extras
        final String prefix = getClass().getPackage().getName();

        // get location parameters
        final double latitude = getIntent().getDoubleExtra(prefix + ".latitude", Double.MIN_VALUE);
        // Double.MIN_VALUE, the smallest positive double, marks an absent extra. Only latitude is
        // tested against it, so a passed latitude with a missing longitude stores Double.MIN_VALUE
        // as the longitude.
        final double longitude = getIntent().getDoubleExtra(prefix + ".longitude", Double.MIN_VALUE);

        // if location parameters were passed, enter them in the related input field
        if (latitude != Double.MIN_VALUE) {
            // Writes the coordinates to the profile and to the location text field. The field is
            // only displayed; saving never reads it.
            profile.settings.latitude = latitude;
            profile.settings.longitude = longitude;
            ((EditText) findViewById(ActivityExt.getResourceId(this, "location", "id"))).setText(profile.settings.latitude + ",\n" + profile.settings.longitude);
        }
    }

    @Override
    @NonNull
    protected final String getPreferencesName() {
        // Uses the same preferences file name that PreferencesDialog sets, so both activities use
        // the same preferences file.
        return "AutoProfilesPreferences";
    }
}
