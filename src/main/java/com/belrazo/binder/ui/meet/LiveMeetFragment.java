package com.belrazo.binder.ui.meet;

import android.support.v4.app.Fragment;

/**
 * The screen of the live meet.
 */
public class LiveMeetFragment extends Fragment {

    public LiveMeetFragment() {
    }
}
