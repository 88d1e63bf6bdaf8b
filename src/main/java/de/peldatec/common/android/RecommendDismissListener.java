/*
 * The "later" button of the recommendation dialog; it stores nothing, so RECOMMEND_DONTASK stays
 * unset and a later start may ask again.
 */
package de.peldatec.common.android;

import android.content.DialogInterface;

final class RecommendDismissListener implements DialogInterface.OnClickListener {

    static final DialogInterface.OnClickListener INSTANCE = new RecommendDismissListener();

    private RecommendDismissListener() {
        // just ask again next time
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ActivityExt.noopRecommend();
    }
}
