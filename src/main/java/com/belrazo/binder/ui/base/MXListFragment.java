package com.belrazo.binder.ui.base;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.MXProgressHUD;

/**
 * Base of the SDK's list fragments: the root view (holding the list, android.R.id.list), progress and errors.
 */
public class MXListFragment extends ListFragment {

    protected View mRootView;

    public void showProgress() {
        MXProgressHUD.show(getActivity(), null);
    }

    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    public void showError(String message) {
        if (getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
