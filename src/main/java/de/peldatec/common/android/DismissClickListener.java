/*
 * Shared, stateless dialog button listener that passes the clicked dialog to
 * DialogUtil.dismissDialog; use INSTANCE, since the constructor is private.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener INSTANCE = new DismissClickListener();

    private DismissClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which) {
        DialogUtil.dismissDialog(dialog);
    }
}
