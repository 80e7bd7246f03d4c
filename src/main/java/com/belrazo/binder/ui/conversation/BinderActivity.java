package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The app's own activity for a chat: shows the chat of the binder its extras name; a chat that closes inside it opens
 * the timeline.
 */
public class BinderActivity extends MXStackActivity {

    @Override
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            BinderFragment chat = new BinderFragment();
            chat.setArguments(getIntent().getExtras());
            push(chat, BinderFragment.class.getName());
        }
    }
}
