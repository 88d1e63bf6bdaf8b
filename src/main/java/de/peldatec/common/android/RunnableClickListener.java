/*
 * Adapts a Runnable to a dialog button: the click runs the action synchronously on the calling
 * thread through ActivityExt.runAction.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {

    private final Runnable action;

    RunnableClickListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityExt.runAction(this.action);
    }
}
