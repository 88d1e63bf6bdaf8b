package de.peldatec.autoprofiles;

import de.peldatec.autoprofiles.free.R;

/**
 * Implements the actions performed for entering the Stopped state
 */
final class StoppedStateRunnable implements Runnable {
    /**
     * Host activity
     */
    private final AutoProfiles profiles;

    /**
     * Creat a new runnable object
     *
     * @param profiles activity that holds all profiles
     */
    StoppedStateRunnable(final AutoProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public final void run() {
        // Stopped state: start is enabled and stop is disabled. This must run on the UI thread
        // since it changes views.
        profiles.findViewById(R.id.startButton).setEnabled(true);
        profiles.findViewById(R.id.stopButton).setEnabled(false);
    }
}
