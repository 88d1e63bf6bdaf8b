package de.peldatec.common.android;

/**
 * Only keeps a reference to its owner; it declares no methods of its own.
 */
final class ConsumeListener implements com.android.vending.billing.util.g {

    /** owner of this listener */
    final BillingHelper owner;

    /**
     * create a new consume listener for the given owner
     *
     * @param owner owner for this consume listener
     */
    ConsumeListener(final BillingHelper owner) {
        this.owner = owner;
    }
}
