package de.peldatec.autoprofiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the notification policy access settings when the dialog button is clicked
 */
final class NotificationPolicyClickListener implements DialogInterface.OnClickListener {
    /**
     * Host activity
     */
    private final AutoProfiles profiles;

    /**
     * Creat a new listener
     *
     * @param profiles activity that holds all profiles
     */
    NotificationPolicyClickListener(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int code) {
        // Any dialog button opens the notification policy access settings. Request code 501 is
        // what the host activity receives in onActivityResult.
        profiles.startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 501);
    }
}
