package com.belrazo.sdk.meet.controller;

/**
 * Rings the linked user for incoming meetings and calls.
 */
public interface MeetRingController {
}
