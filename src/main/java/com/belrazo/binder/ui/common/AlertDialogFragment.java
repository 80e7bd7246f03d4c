/*
 * Builds a support-library AlertDialog when the fragment creates its dialog, from fields that the
 * nested Builder writes straight into one fragment instance before it is shown. A title or button
 * text can be given as a resource id or as text. Text wins over an id in both cases: a title
 * string is set after the id title and overrides it, and a button id is resolved only while the
 * button's text is still null. The content view is requested from the provider each time a dialog
 * is created, and the provider receives the fragment itself.
 */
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
 * An alert with a title, a message or a view its provider gives and two buttons, and the extras the caller reads back
 * from its arguments; the buttons' listener hears the clicks while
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
    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The builder is themed from the hosting activity, so the dialog follows that activity's
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A zero id means no title resource. A title string is applied just below and replaces
        // this one.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // The resolved text is stored in the field, so a later onCreateDialog on the same instance
        // skips getString and reuses it.
        if (positiveText == null && positiveTextId != 0) {
            positiveText = getString(positiveTextId);
        }
        if (negativeText == null && negativeTextId != 0) {
            negativeText = getString(negativeTextId);
        }
        // The provider can call getArguments() on the fragment it receives to read the caller's
        // extras. A null provider or a null view leaves only the title and message.
        View view = viewProvider == null ? null : viewProvider.getView(this);
        if (view != null) {
            builder.setView(view);
        }
        // A button is added only when it has text, so a listener set without any text is never
        // called. A button whose listener is null still appears, and clicking it simply closes the
        // dialog.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The soft keyboard is forced visible only when requested and only if the dialog already
        // has a window.
        if (showSoftKeyboard && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        return dialog;
    }

    /** Collects what the alert shows. */
    public static class Builder {

        /**
         * Every setter writes into this one fragment, and create returns it, so calling create
         * twice yields the same instance.
         */
        private final AlertDialogFragment fragment = new AlertDialogFragment();

        /**
         * The context is not stored or used.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(int titleId) {
            fragment.titleId = titleId;
            return this;
        }

        public Builder setTitle(String title) {
            fragment.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            fragment.message = message;
            return this;
        }

        /** Extras the dialog's listener reads back from its arguments. */
        public Builder setExtras(Bundle extras) {
            // This replaces the fragment's whole argument bundle rather than merging into it.
            fragment.setArguments(extras);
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

        public Builder setPositiveButton(String text, OnButtonClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnButtonClickListener listener) {
            fragment.negativeText = text;
            fragment.negativeListener = listener;
            return this;
        }

        /** A button that only closes the alert. */
        public Builder setNegativeButton(int textId) {
            return setNegativeButton(textId, null);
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

        /**
         * Nothing is checked here. A builder with no title, message, view or button text produces
         * an empty dialog.
         */
        public AlertDialogFragment create() {
            return fragment;
        }
    }
}
