package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;

/**
 * The one event bus of the process; events are posted and heard on the main thread.
 */
public class BusProvider {

    private static final Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }
}
