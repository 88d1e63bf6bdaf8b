package de.peldatec.common.android;

import android.content.Intent;

/**
 * Helper class for in-app billing
 */
public final class BillingHelper {

    /** listener to call back on purchases */
    final BillingCallback callback;
    /** activity we're dealing with */
    final ActivityExt activity;
    /** the public key for the in-app billing */
    private final String publicKey;
    /** billing helper that deals with in-app payments */
    com.android.vending.billing.util.b billingHelper = null;
    /** inventory listener */
    com.android.vending.billing.util.j inventoryListener;
    /** listener to intercept a purchase to consume an item */
    private com.android.vending.billing.util.g consumeListener;
    /** listener to intercept a purchase to buy subscriptions, items, etc. */
    private com.android.vending.billing.util.h purchaseListener;

    /**
     * Initialize a new billing helper
     *
     * @param activity  activity we're dealing with
     * @param callback  listener to call back on purchases
     * @param publicKey API key for the in-app purchases
     */
    public BillingHelper(final ActivityExt activity, final BillingCallback callback, final String publicKey) {
        // Nothing is started here; setUp() must run before handleActivityResult, which otherwise
        // hits a null billingHelper.
        this.activity = activity;
        this.callback = callback;
        this.publicKey = publicKey;
    }

    /**
     * Handle the return from an activity, e.g. to give control back to the billing module
     *
     * @param request Request code used in startActivityForResult
     * @param resp    Result code returned from the other activity
     * @param data    Data returned from the other activity
     * @return true if the activity result was handled by the billing helper
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean handleActivityResult(final int request, final int resp, final Intent data) {
        return billingHelper.a(request, resp, data);
    }

    /**
     * Start purchasing of an item
     *
     * @param sku product ID
     */
    public void purchaseItem(final String sku) {
        try {
            // Any exception is swallowed, including the NullPointerException when setUp() has not
            // run, so the caller gets no sign of failure.
            this.billingHelper.a(
                    this.activity,
                    sku,
                    "inapp",
                    this.purchaseListener,
                    ""
            );
        } catch (final Exception e) {
            // ignore
        }
    }

    /**
     * Initialize the helper class  and call back on the billing listener
     */
    public void setUp() {
        // initialize the billing helper
        this.billingHelper = new com.android.vending.billing.util.b(this.activity, this.publicKey);
        // SetupListener reads owner.inventoryListener, so it is assigned before the SetupListener
        // is handed to billingHelper.a.
        this.inventoryListener = new InventoryListener(this);
        // The callback and purchase listeners are package-visible fields because the listener
        // classes read them through their owner.
        this.billingHelper.a(
                new SetupListener(this)
        );

        // setup consume listener
        this.consumeListener = new ConsumeListener(this);

        // setup purchase listener
        this.purchaseListener = new PurchaseListener(this);
    }
}
