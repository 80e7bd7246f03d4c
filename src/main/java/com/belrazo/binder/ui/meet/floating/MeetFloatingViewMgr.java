package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * The small view of the running meet shown over the other screens, and going back to the full meet screen.
 */
public class MeetFloatingViewMgr {

    private static final MeetFloatingViewMgr INSTANCE = new MeetFloatingViewMgr();

    public static MeetFloatingViewMgr getInstance() {
        return INSTANCE;
    }

    /** Shows the running meet in its full screen. */
    public void switchToFullScreen() {
        UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), MXStackActivity.class, LiveMeetFragment.class, null);
    }
}
