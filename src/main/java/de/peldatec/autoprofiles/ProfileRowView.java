package de.peldatec.autoprofiles;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldatec.autoprofiles.free.R;

import java.util.List;

/**
 * View for the rows of the profile list
 */
final class ProfileRowView extends LinearLayout {
    /**
     * Holds all profiles
     */
    final AutoProfiles profiles;

    /**
     * Create a new row view
     *
     * @param profiles    parent activity
     * @param context     context in which this view is shown
     * @param index       row index
     * @param profile     profile to show
     */
    public ProfileRowView(final AutoProfiles profiles, @NonNull final Context context, final int index, final Profile profile) {
        super(context);

        this.profiles = profiles;

        // layout the row nicely
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // size of one dp in pixels
        final float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final ImageView buttonImage = new ImageView(context);
        buttonImage.setImageResource(profile.settings.enabled ? R.drawable.button_on : R.drawable.button_off);
        buttonImage.setPadding(0, 0, 5, 0);

        // Scales the toggle image to 40 dp in height. For example, px1 = 2 and an intrinsic height
        // of 100 px give 0.8. The layout size below is the scaled size plus the right padding.
        final float scale = 40 * px1 / buttonImage.getDrawable().getIntrinsicHeight();
        final Matrix matrix = new Matrix();

        matrix.setScale(scale, scale);
        buttonImage.setScaleType(ImageView.ScaleType.MATRIX);
        buttonImage.setImageMatrix(matrix);

        setPadding(0, (int) (4 * px1), 0, (int) (4 * px1));
        addView(buttonImage, new LinearLayout.LayoutParams((int) (scale * buttonImage.getDrawable().getIntrinsicWidth()) + 5, (int) (40 * px1)));

        final TextView textPane = new TextView(context);

        textPane.setText(profile.settings.name);
        textPane.setTextSize(20);
        if (profiles.service != null) {
            // contains runs while holding the lock of the active-profile collection.
            // Profile.equals compares the whole parameters string, name included.
            synchronized (profiles.service.getActiveProfiles()) {
                if (profiles.service.getActiveProfiles().contains(profile)) {
                    // Opaque blue marks a profile that is currently active.
                    textPane.setTextColor(Color.BLUE);
                }
            }
        }
        addView(textPane, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // add click listener to handle clicks on the row
        buttonImage.setOnClickListener(new ToggleClickListener(this, index));
        textPane.setOnClickListener(new ProfileClickListener(this, profile, index));
    }

    /**
     * Toggle the profile when the user clicks on a row
     *
     * @param index row index
     */
    final void toggleProfile(final int index) {
        // load the profiles afresh
        final List<Profile> profiles = this.profiles.loadProfiles();
        // The list is reloaded from storage rather than taken from this row, so the index must
        // match the stored order. The whole list is then saved back.
        final Profile p = profiles.get(index);

        // toggle the enabled state
        p.settings.enabled = !p.settings.enabled;

        // save the updated profile list
        this.profiles.saveProfiles(profiles);
    }

    /**
     * Called when the user clicks on a row containing a profile
     *
     * @param profile profile to manipulate
     * @param index   row index
     */
    final void onProfileClicked(final Profile profile, final int index) {
        this.profiles.editProfile(profile, index);
    }
}
