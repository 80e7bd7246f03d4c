package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up an action bar: title and buttons.
 */
public abstract class SimpleBarConfiguration {

    public abstract void configure(ActionBarView actionBarView);
}
