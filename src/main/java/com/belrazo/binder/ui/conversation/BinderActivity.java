package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.ui.base.MXActivity;

/**
 * The app's own activity for a chat; a chat that closes inside it opens the timeline.
 */
public class BinderActivity extends MXActivity {
}
