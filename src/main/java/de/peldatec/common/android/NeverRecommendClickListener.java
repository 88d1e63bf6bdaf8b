/*
 * Handles the "never" button of the recommendation dialog: stores RECOMMEND_DONTASK as true in the
 * activity's preferences, which suppresses later recommendation prompts in ActivityExt.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class NeverRecommendClickListener implements DialogInterface.OnClickListener {

    private final ActivityExt activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getPreferences().putBoolean(PrefKey.RECOMMEND_DONTASK.getKey(), true);
    }

    NeverRecommendClickListener(ActivityExt activity) {
        this.activity = activity;
    }
}
