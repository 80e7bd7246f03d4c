package com.belrazo.binder.ui.chat;

/**
 * A mark of the chat list's row holders; the chat screen keeps a field of this type and sets none.
 */
public class ChatAdapterHolderFlag {
}
