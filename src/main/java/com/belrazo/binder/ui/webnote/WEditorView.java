package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web editor's screen.
 */
public interface WEditorView extends MvpView {
}
