package de.peldatec.common.android;

/**
 * Forwards an inventory result to the owner's callback, or shows an error dialog instead.
 */
final class InventoryListener implements com.android.vending.billing.util.j {

    /** owner of this listener */
    final BillingHelper owner;

    /**
     * create a new inventory listener for the given owner
     *
     * @param owner owner for this inventory listener
     */
    InventoryListener(final BillingHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final com.android.vending.billing.util.k result, final com.android.vending.billing.util.l inventory) {
        // showDialogOnUiThread works from any thread. The dialog title is looked up by resource
        // name.
        if (result.b()) {
            // handle error
            DialogUtil.showDialogOnUiThread(this.owner.activity, ActivityExt.getStringByName(this.owner.activity, "title_error"), "Failed to query inventory: " + result);
        } else {
            this.owner.callback.onInventoryReceived(inventory);
        }
    }
}
