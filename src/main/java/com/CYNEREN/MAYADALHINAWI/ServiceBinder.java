package com.CYNEREN.MAYADALHINAWI;

import android.app.Service;
import android.os.Binder;

/**
 * Binder that AudioService and AudioCacheService return from onBind. It only hands the bound
 * service to the screen's service connection, which casts it to the service it asked for.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
