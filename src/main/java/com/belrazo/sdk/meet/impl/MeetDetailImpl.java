/*
 * Edits the topic or the agenda of one meet in two asynchronous steps: it first loads the meet's
 * binder through the binder interactor, and only after that load succeeds asks the user-meets
 * interactor to update the meet. Both update methods follow the same steps and differ only in
 * which text argument they fill. Each outcome reaches the caller's ApiCallback either as a new
 * Meet built from the updated binder or as an error code converted to the SDK's codes. The two
 * interactors are created per instance and released by cleanup.
 */
package com.belrazo.sdk.meet.impl;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;
import com.belrazo.util.Log;

public class MeetDetailImpl implements MeetDetail {
    private static final String logTag = MeetDetailImpl.class.getSimpleName();

    private final Meet meet;
    private final BinderInteractor binderInteractor;
    private final UserMeetsInteractor userMeetsInteractor;

    /**
     * Each instance asks the shared factory for its own pair of interactors, so each
     * MeetDetailImpl has its own interactors for cleanup to release.
     */
    public MeetDetailImpl(Meet meet) {
        this.meet = meet;
        this.userMeetsInteractor = InteractorFactory.getInstance().makeUserMeetsInteractor();
        this.binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
    }

    @Override
    public void updateMeetTopic(String newTopic, @NonNull final ApiCallback<Meet> apiCallback) {
        Log.i(logTag, "updateMeetTopic() called with: meetID = {}, new topic = {}, apiCallback = {}", meet.getID(), newTopic, apiCallback);

        // The meet must be a MeetImpl, since its user binder supplies the binder id; any other
        // Meet implementation fails this cast. The update is sent only from the success branch of
        // this load.
        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "updateMeetTopic() loadBinder() success!");

                if (userMeetsInteractor != null) {
                    // Only the topic slot carries a value here and the agenda slot is null; the
                    // auto-recording flag is read from the binder interactor at the moment the
                    // update is sent.
                    userMeetsInteractor.updateMeet(((MeetImpl)meet).getUserBinder(), newTopic, 0, 0, null, binderInteractor.isMeetAutoRecordingEnabled(), null,new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(logTag, "updateMeetTopic() success!");
                            // The caller gets a fresh MeetImpl wrapping the binder returned by the
                            // update, not the meet this object was built with.
                            apiCallback.onCompleted(new MeetImpl(userBinder));
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "updateMeetTopic() failed with errorCode = {}, error message = {}", errorCode, message);
                            // The message given to the caller is derived from the converted SDK
                            // code, so the raw message from the interactor appears only in the
                            // log.
                            int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                            apiCallback.onError(errCode, errMsg);

                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "updateMeetTopic() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                // A failed binder load ends the call here and no update is attempted; the error
                // goes through the same code conversion as an update failure.
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);

                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void updateMeetAgenda(String newAgenda, @NonNull final ApiCallback<Meet> apiCallback) {
        Log.i(logTag, "updateMeetAgenda() called with: meetID = {}, new agenda = {}, apiCallback = {}", meet.getID(), newAgenda, apiCallback);

        UserBinderUtils.loadBinder(binderInteractor, ((MeetImpl) meet).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject result) {
                Log.i(logTag, "updateMeetAgenda() loadBinder() success!");

                if (userMeetsInteractor != null) {
                    // Same steps as the topic update, but here the agenda fills its own slot and
                    // the topic slot is null.
                    userMeetsInteractor.updateMeet(((MeetImpl)meet).getUserBinder(), null, 0, 0, newAgenda, binderInteractor.isMeetAutoRecordingEnabled(), null,new Interactor.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(UserBinder userBinder) {
                            Log.i(logTag, "updateMeetAgenda() success!");
                            apiCallback.onCompleted(new MeetImpl(userBinder));
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(logTag, "updateMeetAgenda() failed with errorCode = {}, error message = {}", errorCode, message);
                            int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                            apiCallback.onError(errCode, errMsg);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "updateMeetAgenda() loadBinder() failed, errorCode={}, message={}", errorCode, errorMsg);
                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);

                apiCallback.onError(errCode, errMsg);
            }
        });
    }

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
        }
        if (userMeetsInteractor != null) {
            userMeetsInteractor.cleanup();
        }
    }
}
