package com.belrazo.binder.ui.page;

/**
 * Holds the factory of the page containers for the whole app.
 */
public class PageContainerProvider {

    private static PageContainerFactory pageContainerFactory;

    public static void setPageContainerFactory(PageContainerFactory factory) {
        pageContainerFactory = factory;
    }
}
