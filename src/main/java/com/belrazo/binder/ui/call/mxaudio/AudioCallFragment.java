package com.belrazo.binder.ui.call.mxaudio;

import android.support.v4.app.Fragment;

/**
 * The screen of an audio call.
 */
public class AudioCallFragment extends Fragment {

    public AudioCallFragment() {
    }
}
