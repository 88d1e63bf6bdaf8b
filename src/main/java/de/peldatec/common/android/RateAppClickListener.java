/*
 * Positive button of the rating dialog: opens the app's store page through a market URI built from
 * the package name, then marks rating as done.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class RateAppClickListener implements DialogInterface.OnClickListener {

    private final ActivityExt activity;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent = new Intent().setAction(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                .setData(Uri.parse("market://details?id=" + activity.getPackageName()));

        // If no activity can handle the market URI, a toast reports it; either way the finally
        // block sets RATING_DONTASK, so the prompt is not shown again.
        try {
            activity.startActivity(intent);
        } catch (final Exception e) {
            DialogUtil.showToast(activity, ActivityExt.getResourceString(activity, "msg_cantInvokeMarket"));
        } finally {
            // don't ask again
            activity.getPreferences().putBoolean(PrefKey.RATING_DONTASK.getKey(), true);
        }
    }

    RateAppClickListener(ActivityExt activity) {
        this.activity = activity;
    }
}
