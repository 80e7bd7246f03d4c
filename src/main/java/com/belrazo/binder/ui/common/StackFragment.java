package com.belrazo.binder.ui.common;

import android.support.v4.app.Fragment;

/**
 * A screen that stacks its own child screens; pop goes back one of them.
 */
public class StackFragment extends Fragment {

    public void pop() {
        getChildFragmentManager().popBackStack();
    }
}
