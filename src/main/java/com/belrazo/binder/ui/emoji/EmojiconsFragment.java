package com.belrazo.binder.ui.emoji;

/**
 * The chat's emoji panel: the emojicon library's panel (tabs of emoji pages and a backspace key), with its static
 * input(EditText, Emojicon) and backspace(EditText). Its host, the activity or the parent fragment, hears backspace.
 */
public class EmojiconsFragment extends io.github.rockerhieu.emojicon.EmojiconsFragment {

    /** Hears the panel's backspace key. */
    public interface OnEmojiconBackspaceClickedListener
            extends io.github.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    }
}
