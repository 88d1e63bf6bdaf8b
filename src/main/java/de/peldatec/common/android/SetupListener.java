package de.peldatec.common.android;

import android.util.Log;

import com.google.diagnostics.a;

/**
 * Starts the inventory query only after setup reports through result.a().
 */
final class SetupListener implements com.android.vending.billing.util.i {

    /** owner of this listener */
    final BillingHelper owner;

    /**
     * create a new setup listener for the given owner
     *
     * @param owner owner for this setup listener
     */
    SetupListener(final BillingHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final com.android.vending.billing.util.k result) {
        // On a false result only a debug log is written, and the inventory listener is never used.
        if (!result.a()) {
            Log.d(this.getClass().getSimpleName(), "Problem setting up in-app billing: " + result);
        } else {
            try {
                this.owner.billingHelper.a(this.owner.inventoryListener);
            } catch (final IllegalStateException | com.android.vending.billing.util.f e) {
                // The caught exceptions go to a.a and are not rethrown, so no inventory callback
                // follows.
                a.a(e);
            }
        }
    }
}
