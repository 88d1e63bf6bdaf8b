package de.peldatec.common.android;

/**
 * Either shows a toast or forwards the purchase to the owner's callback, never both.
 */
final class PurchaseListener implements com.android.vending.billing.util.h {

    /** owner of this listener */
    final BillingHelper owner;

    /**
     * create a new purchase listener for the given owner
     *
     * @param owner owner for this purchase listener
     */
    PurchaseListener(final BillingHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final com.android.vending.billing.util.k result, final com.android.vending.billing.util.m info) {
        if (result.b()) {
            // showToast switches to the UI thread itself when called from elsewhere.
            DialogUtil.showToast(this.owner.activity, ActivityExt.getStringByName(this.owner.activity, "msg_purchaseNotFinished"));
        } else {
            this.owner.callback.onPurchaseReceived(info);
        }
    }
}
