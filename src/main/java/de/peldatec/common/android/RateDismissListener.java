/*
 * The "later" button of the rating dialog; its click does nothing, so no flag is stored and the
 * usage-count check may prompt again.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class RateDismissListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener INSTANCE = new RateDismissListener();

    private RateDismissListener() {
        // just ask again next time
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityExt.noopRate();
    }
}
