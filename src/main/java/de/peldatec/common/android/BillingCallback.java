package de.peldatec.common.android;

/**
 * This interface is to be used with {@link de.peldatec.common.android.BillingHelper}
 *
 * @see de.peldatec.common.android.BillingHelper
 */
public interface BillingCallback {

    /**
     * called after inventory had been received
     *
     * @param inventory current inventory
     */
    void onInventoryReceived(com.android.vending.billing.util.l inventory);

    /**
     * called after a desired purchase has been received
     *
     * @param purchaseInfo information about the purchase
     */
    void onPurchaseReceived(com.android.vending.billing.util.m purchaseInfo);
}
