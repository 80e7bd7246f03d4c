package com.belrazo.sdk.meet.impl;

import com.belrazo.sdk.meet.repo.MeetRepo;

/**
 * The SDK's repository of the linked user's meetings.
 */
public class MeetRepoImpl implements MeetRepo {
}
