/*
 * Reads the meet from the wrapped "UserBinderVO" argument and fills the two fields with its topic
 * and agenda. On save it sends the topic, and only after that succeeds, the agenda. Each step uses
 * a Saved callback whose error path releases the MeetDetail and shows the message. The final
 * success releases it and closes the adaptive UI.
 */
package com.belrazo.binder.ui.flow.meet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetDetail;

import org.parceler.Parcels;

/**
 * Edits the meet of a feed (the "UserBinderVO" argument): its topic and agenda, saved on the server; the screen
 * closes once both are saved and shows the error otherwise.
 */
public class MeetFlowEditFragment extends MXFragment implements View.OnClickListener {

    public static final String TAG = "MeetFlowEditFragment";

    private UserBinder meet;
    private EditText topicEdit;
    private EditText agendaEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_flow_edit, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument must be present, since vo is dereferenced right away; the fields are found
        // here because the view exists now.
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        meet = vo.toUserBinder();
        topicEdit = (EditText) view.findViewById(R.id.et_meet_topic);
        agendaEdit = (EditText) view.findViewById(R.id.et_meet_agenda);
        topicEdit.setText(meet.getTopic());
        agendaEdit.setText(meet.getAgenda());
        view.findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap makes a new MeetDetail, which the success or error path of that tap's chain
        // releases.
        final MeetDetail detail = new MeetImpl(meet).getMeetDetail();
        // The agenda is read at tap time, so edits made while the topic saves don't change what is
        // sent.
        final String agenda = agendaEdit.getText().toString();
        detail.updateMeetTopic(topicEdit.getText().toString(), new Saved(detail) {
            @Override
            public void onCompleted(Meet result) {
                // Nested inside the topic's success, so a topic error ends the chain before the
                // agenda is sent.
                detail.updateMeetAgenda(agenda, new Saved(detail) {
                    @Override
                    public void onCompleted(Meet result) {
                        // Released before the screen closes; nothing uses the detail after this.
                        detail.cleanup();
                        UIDevice.destroyAdaptiveUI(getActivity());
                    }
                });
            }
        });
    }

    /** A save step: its failure lets go of the meet detail and shows the error. */
    private abstract class Saved implements ApiCallback<Meet> {
        private final MeetDetail detail;

        Saved(MeetDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // An error in either step ends the chain here; the screen stays open and shows
            // errorMsg.
            detail.cleanup();
            showError(errorMsg);
        }
    }
}
