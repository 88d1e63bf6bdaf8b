/*
 * Collects listeners and notifies them only after setPending(true); each notifyListeners call
 * delivers the argument to all listeners once and clears the flag, so repeated calls without a new
 * setPending do nothing.
 */
package de.peldatec.common.observer;

import java.util.HashSet;
import java.util.Set;

/**
 * Dispatcher that notifies its listeners in case a notification is pending
 *
 *
 */
public final class Dispatcher implements Observable {

    /**
     * Being a HashSet, it notifies listeners in no defined order.
     */
    private final Set<Listener> listeners = new HashSet<>();

    private boolean pending = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void addListener(final Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void notifyListeners(final Object argument) {
        if (pending) {
            for (Listener listener : listeners) {
                listener.onNotify(argument);
            }

            pending = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setPending(final boolean pending) {
        this.pending = pending;
    }
}
