package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.page.PageContainerFactory;

/**
 * The page container factory that goes with the Google Maps location service.
 */
public class PageContainerFactoryImpl implements PageContainerFactory {

    public PageContainerFactoryImpl() {
    }
}
