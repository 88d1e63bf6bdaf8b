package de.peldatec.autoprofiles;

import de.peldatec.common.android.ActivityExt;

/**
 * Implements the actions performed for entering the Started state
 */
final class StartedStateRunnable implements Runnable {
    /**
     * Host activity
     */
    private final AutoProfiles profiles;

    /**
     * Creat a new runnable object
     *
     * @param profiles activity that holds all profiles
     */
    StartedStateRunnable(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void run() {
        // Started state: start is disabled and stop is enabled. The buttons are looked up by
        // resource name, and this must run on the UI thread.
        profiles.findViewById(ActivityExt.getResourceId(profiles, "startButton", "id")).setEnabled(false);
        profiles.findViewById(ActivityExt.getResourceId(profiles, "stopButton", "id")).setEnabled(true);
    }
}
