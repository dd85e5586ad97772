/*
 * A client that binds receives this binder and casts getService's result to the concrete service
 * type to call it directly.
 */
package com.weldenia.kitablhob2017;

import android.app.Service;
import android.os.Binder;

/**
 * The binder of the app's local services: it hands out the service itself.
 */
public final class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
