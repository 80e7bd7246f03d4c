package com.belrazo.sdk.meet.model;

/**
 * A meeting.
 */
public interface Meet {
    String getID();
}
