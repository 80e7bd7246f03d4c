/*
 * Writes changes onto a meet's binder object in one updateObject call. The change map holds only
 * the fields the caller set, plus auto_recording. The callback gets back the same meet instance it
 * was given, or a not-found error.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's meets, kept by the core engine.
 */
public class UserMeetsInteractorImpl implements UserMeetsInteractor {

    @Override
    public void updateMeet(UserBinder meet, String topic, long startTime, long endTime, String agenda,
                           boolean autoRecording, List<String> invitees, Interactor.Callback<UserBinder> callback) {
        // For example, topic "Plan", both times 0 and null agenda and invitees give the map
        // {topic, auto_recording}.
        Map<String, Object> changes = new HashMap<>();
        if (topic != null) {
            changes.put("topic", topic);
        }
        if (agenda != null) {
            changes.put("agenda", agenda);
        }
        if (startTime != 0) {
            changes.put("start_time", startTime);
        }
        if (endTime != 0) {
            changes.put("end_time", endTime);
        }
        if (invitees != null) {
            changes.put("invitees", invitees);
        }
        // Always written, because a boolean has no value that means "leave as it is".
        changes.put("auto_recording", autoRecording);
        // A null meet counts as a failed update; with a null callback the update still goes
        // through and nobody is told.
        boolean updated = meet != null && SdkFactory.getBinderSdk().updateObject(meet.getBinderId(), changes);
        if (callback == null) {
            return;
        }
        if (updated) {
            callback.onCompleted(meet);
        } else {
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "meet not found");
        }
    }

    /**
     * Nothing to release, since this class holds no state or listener.
     */
    @Override
    public void cleanup() {
    }
}
