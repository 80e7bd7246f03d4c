package com.belrazo.binder.ui.vo;

/**
 * Where the playing of a voice or audio feed stands; a {@link DecoratedFeed} holds it as its tag.
 */
public enum AudioFeedState {
    NORMAL,
    STOPPED,
    PLAYING,
    PAUSED
}
