package com.belrazo.binder.ui.page;

/**
 * Makes the containers that pages are shown in.
 */
public interface PageContainerFactory {
}
