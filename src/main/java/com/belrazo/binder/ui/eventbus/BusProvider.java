package com.belrazo.binder.ui.eventbus;

import com.squareup.otto.Bus;

/**
 * The bus the screens' events travel on, on the main thread.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
