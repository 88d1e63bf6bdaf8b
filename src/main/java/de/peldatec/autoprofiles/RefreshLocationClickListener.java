package de.peldatec.autoprofiles;

import android.view.View;

/**
 * Listens to clicks on the update button
 */
final class RefreshLocationClickListener implements View.OnClickListener {
    /**
     * Host activity
     */
    private final EditProfileDialog dialog;
    /**
     * Profile to modify
     */
    private final Profile profile;

    /**
     * Creat a new listener
     *
     * @param dialog  host activity
     * @param profile profile to modify
     */
    RefreshLocationClickListener(final EditProfileDialog dialog, final Profile profile) {
        this.dialog = dialog;
        this.profile = profile;
    }

    @Override
    public final void onClick(final View view) {
        // Only refreshes the location from the intent extras into the profile and text field; it
        // neither saves nor finishes.
        dialog.refreshLocation(profile);
    }
}
