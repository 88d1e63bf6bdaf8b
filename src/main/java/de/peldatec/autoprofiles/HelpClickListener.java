package de.peldatec.autoprofiles;

import android.view.View;

/**
 * Listens to clicks on the help button
 */
final class HelpClickListener implements View.OnClickListener {
    /**
     * Host activity
     */
    private final AutoProfiles profiles;

    /**
     * Creat a new listener
     *
     * @param profiles activity that holds all profiles
     */
    HelpClickListener(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onClick(final View view) {
        // Every click goes to the host activity's help handler; the clicked view is ignored.
        profiles.onHelpClicked();
    }
}
