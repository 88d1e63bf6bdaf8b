package de.peldatec.common.observer;

/**
 * Listener to registered dispatchers
 *
 *
 */
public interface Listener {

    /**
     * Will be called when the dispatcher notifies its listeners
     *
     * @param argument  an optional argument as passed by the dispatcher
     */
    void onNotify(Object argument);
}
