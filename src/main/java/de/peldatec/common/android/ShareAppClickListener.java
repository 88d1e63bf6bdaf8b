package de.peldatec.common.android;

import android.content.DialogInterface;
import android.content.Intent;

final class ShareAppClickListener implements DialogInterface.OnClickListener {

    private final ActivityExt activity;

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final ActivityExt act = this.activity;

        // NEW_DOCUMENT lets the chosen share target open as its own task entry.
        final Intent intent =
                new Intent().setAction(Intent.ACTION_SEND).setType("text/plain").addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        .putExtra(Intent.EXTRA_SUBJECT, ActivityExt.getResourceString(act, "msg_coolApp") + " " + ActivityExt.getResourceString(act, "app_name"))
                        .putExtra(Intent.EXTRA_TEXT, ActivityExt.getResourceString(act, "msg_youCanFindItOnGooglePlay") + " http://play.google.com/store/apps/details?id=" + act.getPackageName());

        try {
            // The chooser lists all apps accepting text/plain; when it cannot be started, an error
            // dialog is shown instead.
            act.startActivity(Intent.createChooser(intent, ActivityExt.getResourceString(act, "title_shareVia")));
        } catch (final Exception e) {
            DialogUtil.showDialog(act, ActivityExt.getResourceString(act, "title_error"), ActivityExt.getResourceString(act, "msg_errorOpeningSharingDialog"));
        }
        // Set after either outcome, including the error, so Ok always means never ask again.
        act.getPreferences().putBoolean(PrefKey.RECOMMEND_DONTASK.getKey(), true);
    }

    ShareAppClickListener(ActivityExt activity) {
        this.activity = activity;
    }
}
