package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.belrazo.binder.ui.common.AlertDialogFragment;

/**
 * A fragment driven by a presenter: the presenter hears the view go (onViewDestroy) and is cleaned up with the
 * fragment. Its dialogs ask it for their views and clicks.
 */
public class MvpFragment<P extends MvpPresenter> extends MXFragment
        implements AlertDialogFragment.OnViewProvider, AlertDialogFragment.OnButtonClickListener {

    protected P mPresenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }

    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getFragmentManager(), tag);
    }

    /** No custom view unless a subclass gives one. */
    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }
}
