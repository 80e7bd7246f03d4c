package com.belrazo.binder.ui.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;

/**
 * Joining a meet by its id, opened for a meet of a chat: shows the meet id it was handed, joins that meet and
 * hands over to the meet screen once in; a refused join shows the error.
 */
public class MeetJoinFragment extends MXFragment implements LiveMeetManager.OnMeetJoinCallback {
    public static final String TAG = "MeetJoinFragment";
    public static final String ARG_MEET_TYPE = "arg_meet_type";
    public static final String ARG_MEET_ID_EDIT_ENALBE = "arg_meet_id_edit_enable";
    public static final String ARG_JOIN_MEET_ID = "arg_join_meet_id";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setText(getArguments().getString(ARG_JOIN_MEET_ID));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
        LiveMeetManager.getInst().joinMeet(getArguments().getString(ARG_JOIN_MEET_ID), this, null);
    }

    @Override
    public void onMeetJoined(String meetId) {
        hideProgress();
        Navigator.navigateToMeet(getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onMeetJoinFailed(int errCode, String errMsg) {
        hideProgress();
        showError(errMsg);
    }

    @Override
    public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {
    }
}
