package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;

/**
 * The location service factory backed by Google Maps.
 */
public class LocationServiceFactoryImpl implements LocationServiceFactory {

    public LocationServiceFactoryImpl() {
    }
}
