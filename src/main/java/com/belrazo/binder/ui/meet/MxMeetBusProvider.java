package com.belrazo.binder.ui.meet;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The bus meet events travel on; posts are allowed from any thread.
 */
public class MxMeetBusProvider {

    private static final Bus BUS = new Bus(ThreadEnforcer.ANY, "meet");

    public static Bus getInstance() {
        return BUS;
    }

    /** An event about the user's own part in the meet, named by its id (257 = self joined, 263-266 = reconnect states). */
    public static class MeetSelfEvent {

        private final int id;

        public MeetSelfEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
