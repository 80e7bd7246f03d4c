package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The signed-in user's meets.
 */
public interface UserMeetsInteractor extends Interactor {

    /** Changes a meet: a null topic, agenda or invitee list and a time of 0 are left as they are. */
    void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                    boolean autoRecording, List<String> invitees, Interactor.Callback<UserBinder> callback);

    void cleanup();
}
