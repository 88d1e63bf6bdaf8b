/*
 * Handles the "never" button of the rating dialog by storing RATING_DONTASK as true, which
 * ActivityExt checks before offering the rating dialog again.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class NeverRateClickListener implements DialogInterface.OnClickListener {

    private final ActivityExt activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getPreferences().putBoolean(PrefKey.RATING_DONTASK.getKey(), true);
    }

    NeverRateClickListener(ActivityExt activity) {
        this.activity = activity;
    }
}
