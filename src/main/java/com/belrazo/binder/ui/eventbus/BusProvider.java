package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;

/**
 * The app's one event bus (posts are made and heard on the main thread).
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
