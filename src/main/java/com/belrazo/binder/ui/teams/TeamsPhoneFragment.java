/*
 * Phone variant of the teams list whose back action closes the whole adaptive UI rather than
 * popping one page.
 */
package com.belrazo.binder.ui.teams;

import com.belrazo.binder.ui.util.UIDevice;

public class TeamsPhoneFragment extends TeamsFragment {

    private static final String TAG = TeamsPhoneFragment.class.getSimpleName();

    @Override
    protected void onBack() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }
}
