package de.peldatec.autoprofiles;

import android.view.View;

/**
 * Listens to clicks on the start button
 */
final class StartClickListener implements View.OnClickListener {
    /**
     * Host activity
     */
    private final AutoProfiles profiles;

    /**
     * Creat a new listener
     *
     * @param profiles activity that holds all profiles
     */
    StartClickListener(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void onClick(final View view) {
        // Every click goes to the host activity's start handler; the clicked view is ignored.
        profiles.onStartClicked();
    }
}
