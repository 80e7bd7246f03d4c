package com.belrazo.sdk.meet.repo;

/**
 * Access to the linked user's meetings.
 */
public interface MeetRepo {
}
