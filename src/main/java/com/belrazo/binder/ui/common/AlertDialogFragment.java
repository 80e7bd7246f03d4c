package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * An alert with a title, a view its provider gives and two buttons; the buttons' listener hears the clicks while
 * the dialog is still shown.
 */
public class AlertDialogFragment extends DialogFragment {

    /** Gives the alert's content view, or null for none. */
    public interface OnViewProvider {
        View getView(AlertDialogFragment dialog);
    }

    /** Hears the alert's buttons. */
    public interface OnButtonClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);
    }

    private int titleId;
    private OnViewProvider viewProvider;
    private int positiveTextId;
    private OnButtonClickListener positiveListener;
    private int negativeTextId;
    private OnButtonClickListener negativeListener;
    private boolean showSoftKeyboard;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        View view = viewProvider == null ? null : viewProvider.getView(this);
        if (view != null) {
            builder.setView(view);
        }
        if (positiveTextId != 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeTextId != 0) {
            builder.setNegativeButton(negativeTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        if (showSoftKeyboard && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    /** Collects what the alert shows. */
    public static class Builder {

        private final AlertDialogFragment fragment = new AlertDialogFragment();

        public Builder(Context context) {
        }

        public Builder setTitle(int titleId) {
            fragment.titleId = titleId;
            return this;
        }

        public Builder setView(OnViewProvider provider) {
            fragment.viewProvider = provider;
            return this;
        }

        public Builder setPositiveButton(int textId, OnButtonClickListener listener) {
            fragment.positiveTextId = textId;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnButtonClickListener listener) {
            fragment.negativeTextId = textId;
            fragment.negativeListener = listener;
            return this;
        }

        public Builder setShowSoftKeyboard(boolean show) {
            fragment.showSoftKeyboard = show;
            return this;
        }

        public AlertDialogFragment create() {
            return fragment;
        }
    }
}
