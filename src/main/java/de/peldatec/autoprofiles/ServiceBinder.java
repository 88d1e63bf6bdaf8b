package de.peldatec.autoprofiles;

import android.os.Binder;

/**
 * Allows to bind to our service
 */
public final class ServiceBinder extends Binder {
    /**
     * Holds the service object for which we are a binder
     */
    final AutoProfilesService service;

    /**
     * Creat a new binder for a given service object
     * @param service service object for which to create a binder
     */
    public ServiceBinder(final AutoProfilesService service) {
        // ProfilesServiceConnection reads this reference when the activity binds to the service.
        this.service = service;
    }

}
