package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.meet.controller.MeetRingController;

/**
 * The SDK's ringer for incoming meetings and calls.
 */
public class MeetRingControllerImpl implements MeetRingController {
}
