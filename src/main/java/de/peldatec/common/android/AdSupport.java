package de.peldatec.common.android;

/**
 * Interface for checking if a version of the app is supported by ads.<br/>
 * The application class can implement this interface.
 */
public interface AdSupport {

    /**
     * Checks if the application is supported by ads.
     *
     * @return <code>true</code>, if the app is ad-supported, <code>false</code> otherwise
     */
    boolean isAdSupported();
}
