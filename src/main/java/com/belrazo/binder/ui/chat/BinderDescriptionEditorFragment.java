/*
 * Shows an edit dialog with a multi-line text field filled with the description passed to
 * newInstance. Done sends the edited text to the presenter given through setChatPresenter. Both
 * buttons hide the soft keyboard.
 */
package com.belrazo.binder.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.UIDevice;

public class BinderDescriptionEditorFragment extends DialogFragment {

    public static final String ARG_DESCRIPTION = "description";

    /**
     * The old text goes into the arguments bundle, so onCreateDialog can read it again when the
     * fragment is recreated.
     */
    public static BinderDescriptionEditorFragment newInstance(String oldText) {
        BinderDescriptionEditorFragment frag = new BinderDescriptionEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, oldText);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Kept only in this field and not in the arguments. When it is null, Done just hides the
     * keyboard.
     */
    private ChatPresenter chatPresenter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Edit);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editView = (EditText) contentView.findViewById(R.id.editText);
        editView.setMinLines(6);
        // A missing or null description reads as an empty string, so setText and the length check
        // below never see null.
        String content = super.getArguments().getString(ARG_DESCRIPTION, "");
        editView.setText(content);
        // Puts the cursor after the existing text so typing appends to it.
        if (!TextUtils.isEmpty(content)) {
            editView.setSelection(content.length());
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends the whole field text, even when empty or unchanged.
                if (chatPresenter != null) {
                    chatPresenter.updateDescription(editView.getText().toString());
                }
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editView);
            }
        });
        return builder.create();
    }

    public void setChatPresenter(ChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }
}
