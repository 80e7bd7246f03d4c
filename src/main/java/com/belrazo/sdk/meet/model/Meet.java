package com.belrazo.sdk.meet.model;

/**
 * A meeting.
 */
public interface Meet {
    String getID();

    /** Edits the meet's details; cleanup() it when done. */
    MeetDetail getMeetDetail();
}
