package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Edits the details of one meeting.
 */
public interface MeetDetail {
    void updateMeetTopic(String newTopic, ApiCallback<Meet> apiCallback);

    void updateMeetAgenda(String newAgenda, ApiCallback<Meet> apiCallback);

    void cleanup();
}
