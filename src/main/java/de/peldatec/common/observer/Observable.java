package de.peldatec.common.observer;

/**
 * Observable component with listener support
 *
 *
 */
public interface Observable {

    /**
     * Add an observer to this dispatcher
     *
     * @param listener  listener to add
     */
    void addListener(Listener listener);

    /**
     * Notify all listeners, in case a notify operation is pending
     *
     * @param argument  an optional argument to be passed to the listeners
     */
    void notifyListeners(Object argument);

    /**
     * Mark this dispatcher as needing to notify its listeners
     *
     * @param pending   <code>true</code>=mark as pending, <code>false</code>=clear the pending mark
     */
    void setPending(boolean pending);
}
