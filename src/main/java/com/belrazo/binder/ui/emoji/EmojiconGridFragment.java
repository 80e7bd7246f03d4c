package com.belrazo.binder.ui.emoji;

/**
 * One page of the emoji panel: the emojicon library's grid. The fragment that hosts the panel hears the emoji picked.
 */
public class EmojiconGridFragment extends io.github.rockerhieu.emojicon.EmojiconGridFragment {

    /** Hears the emoji picked. */
    public interface OnEmojiconClickedListener
            extends io.github.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener {
    }
}
