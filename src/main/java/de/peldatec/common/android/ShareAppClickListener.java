/*
 * Positive button of the recommendation dialog: builds a plain-text share intent whose subject and
 * text come from string resources plus a store link made from the package name, shows it through a
 * chooser, and then stops further recommendation prompts.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;
import android.content.Intent;

final class ShareAppClickListener implements DialogInterface.OnClickListener {

    private final ActivityExt activity;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final Intent intent =
                new Intent().setAction(Intent.ACTION_SEND).setType("text/plain").addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        .putExtra(Intent.EXTRA_SUBJECT, ActivityExt.getResourceString(activity, "msg_coolApp") + " " + ActivityExt.getResourceString(activity, "app_name"))
                        .putExtra(Intent.EXTRA_TEXT, ActivityExt.getResourceString(activity, "msg_youCanFindItOnGooglePlay") + " http://play.google.com/store/apps/details?id=" + activity.getPackageName());

        // A chooser that cannot be started shows an error dialog instead of crashing the click.
        try {
            activity.startActivity(Intent.createChooser(intent, ActivityExt.getResourceString(activity, "title_shareVia")));
        } catch (final Exception e) {
            DialogUtil.showDialog(activity, ActivityExt.getResourceString(activity, "title_error"), ActivityExt.getResourceString(activity, "msg_errorOpeningSharingDialog"));
        }
        // Runs after the try block whether or not sharing succeeded, so one attempt ends the
        // prompts.
        activity.getPreferences().putBoolean(PrefKey.RECOMMEND_DONTASK.getKey(), true);
    }

    ShareAppClickListener(ActivityExt activity) {
        this.activity = activity;
    }
}
