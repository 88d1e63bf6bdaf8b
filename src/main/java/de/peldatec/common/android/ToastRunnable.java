/*
 * Packs an activity and a message so that running it shows a toast through
 * DialogUtil.showToastForDuration.
 */
package de.peldatec.common.android;

import android.app.Activity;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

    private final Activity activity;
    private final CharSequence message;
    private final int duration;

    ToastRunnable(Activity activity, CharSequence message) {
        this.activity = activity;
        this.message = message;
        // Duration is always Toast.LENGTH_LONG; no constructor takes another.
        this.duration = Toast.LENGTH_LONG;
    }

    @Override
    public final void run() {
        DialogUtil.showToastForDuration(activity, message, duration);
    }
}
