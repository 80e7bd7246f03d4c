/*
 * On view creation it takes the live session from LiveMeetManager, closes at once if there is
 * none, and otherwise fills in the topic, the leave or end label and the participant list, then
 * listens to MxMeetSdk until onDestroyView. Participant changes for this meet either rebuild the
 * list or close the screen. Each tap first looks up the host app's controller and the listener for
 * that action; where one is set, it alone handles the tap. Leaving and sharing files have their
 * own fallbacks; inviting and profiles do nothing without a listener.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen of the live meet: its topic and who is in it, kept up as participants join and leave; the host ends
 * the meet, the others leave it, and the screen closes once the user is out. The host app's meet session controller
 * takes over inviting, member profiles, switching views, sharing files and ending or leaving where it set a listener;
 * with no listener for sharing files, the add-file panel for the meet opens and the files picked there go up into
 * the meet's binder.
 */
public class LiveMeetFragment extends MXFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, MxMeetSdk.Listener {

    /**
     * Marks the picker's result; onActivityResult ignores any other request code.
     */
    private static final int REQUEST_PICK_FILES = 140;

    /**
     * Rosters of the joined participants in the same order as the adapter rows, so a row's
     * position indexes straight into this list.
     */
    private final List<SessionRoster> joined = new ArrayList<>();
    private MeetSession meetSession;
    private ArrayAdapter<String> adapter;
    private Button switchButton;
    /**
     * Starts false, the normal view, and is flipped by each tap on the switch button.
     */
    private boolean floating;

    public LiveMeetFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        meetSession = LiveMeetManager.getInst().getMeetSession();
        // With no live meet the screen closes and returns before the SDK listener is added, so
        // onParticipantsChanged never runs with a null session.
        if (meetSession == null) {
            UIDevice.destroyAdaptiveUI(getActivity());
            return;
        }
        UserBinder meet = meet();
        ((TextView) view.findViewById(R.id.meet_topic)).setText(meet.getTopic());
        Button leave = (Button) view.findViewById(R.id.btn_leave_meet);
        leave.setText(meet.isOwner() ? R.string.End_Meet : R.string.Leave_Meet);
        leave.setOnClickListener(this);
        switchButton = (Button) view.findViewById(R.id.btn_switch_view);
        switchButton.setOnClickListener(this);
        view.findViewById(R.id.btn_invite).setOnClickListener(this);
        view.findViewById(R.id.btn_share_files).setOnClickListener(this);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.meet_participants);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // Registered here and removed in onDestroyView.
        MxMeetSdk.getInstance().addListener(this);
        showParticipants();
    }

    @Override
    public void onDestroyView() {
        MxMeetSdk.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onParticipantsChanged(String meetId) {
        // Changes to other meets are ignored; once LiveMeetManager no longer holds this meet as
        // running, the screen closes instead of redrawing.
        if (!meetId.equals(meetSession.getMeet().getID())) {
            return;
        }
        if (LiveMeetManager.isMeetRunning(meetId)) {
            showParticipants();
        } else {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    private void showParticipants() {
        // Both are cleared together to keep positions aligned; only JOINED participants are
        // listed, so five participants of whom two have not joined give three rows.
        joined.clear();
        adapter.clear();
        for (MeetParticipant participant : meetSession.getParticipants()) {
            if (participant.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                joined.add(roster);
                adapter.add(roster.getName());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MeetSessionControllerImpl controller = controller();
        // With no controller or no profile listener, a tap on a row does nothing.
        ActionListener<User> listener = controller == null ? null : controller.getMemberProfileActionListener();
        if (listener != null) {
            listener.onAction(view, new UserImpl(joined.get(position)));
        }
    }

    @Override
    public void onClick(View v) {
        MeetSessionControllerImpl controller = controller();
        // Stays null for an unknown id or a missing listener; the single call at the end runs
        // whichever listener was chosen.
        ActionListener<Void> listener = null;
        int id = v.getId();
        if (id == R.id.btn_leave_meet) {
            listener = controller == null ? null : controller.getEndOrLeaveMeetActionListener();
            if (listener == null) {
                // Without a listener the session ends or leaves itself with no callback; the
                // screen closes later through onParticipantsChanged.
                meetSession.endOrLeaveMeet(null);
            }
        } else if (id == R.id.btn_invite) {
            listener = controller == null ? null : controller.getInviteMemberActionListener();
        } else if (id == R.id.btn_share_files) {
            listener = controller == null ? null : controller.getAddSharingFilesActionListener();
            if (listener == null) {
                // The panel gets pickFiles as its entry handler and the meet's binder id;
                // "REQUEST_FROM" set to "MEET" tells it the request comes from the meet.
                FileImportFragment panel = FileImportFragment.newInstance(this::pickFiles, meet().getBinderId(), true);
                panel.getArguments().putString("REQUEST_FROM", "MEET");
                panel.show(getChildFragmentManager(), FileImportFragment.class.getName());
            }
        } else if (id == R.id.btn_switch_view) {
            // The flag and label change even without a controller; the label names the view the
            // next tap goes to, so floating shows "Full Screen".
            floating = !floating;
            switchButton.setText(floating ? R.string.Full_Screen : R.string.Minimize);
            if (controller != null) {
                listener = floating ? controller.getSwitchToFloatingViewActionListener()
                        : controller.getSwitchToNormalViewActionListener();
            }
        }
        if (listener != null) {
            listener.onAction(v, null);
        }
    }

    /** The panel's files (0), photos (16) and videos (17) entries pick files of the device to share into the meet. */
    private void pickFiles(int id, View view, Bundle args) {
        // A null intent means the entry picks no device files, so nothing is started.
        Intent pick = FileUriParser.pickFilesIntent(id);
        if (pick != null) {
            startActivityForResult(pick, REQUEST_PICK_FILES);
        }
    }

    /** The files picked are copied into the app's cache and go up into the meet's binder. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and empty results end here.
        if (requestCode != REQUEST_PICK_FILES || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        BinderFeedsInteractor feeds = new BinderFeedsInteractorImpl();
        // Bound to the meet's inner binder once, before any upload; cleanup follows after the loop
        // has requested every upload.
        feeds.init(meet().getInnerBinder(), null);
        for (Uri uri : FileUriParser.pickedUris(data)) {
            // Each copy goes into the cache directory under the URI's last path segment.
            File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
            try {
                FileUtils.copyInputStreamToFile(getContext().getContentResolver().openInputStream(uri), file);
            } catch (IOException e) {
                showError(e.getMessage());
                continue;
            }
            // Uploads from the cached copy with no callback, so this screen hears nothing of the
            // result.
            feeds.uploadFile(file.getPath(), null);
        }
        feeds.cleanup();
    }

    private UserBinder meet() {
        // Assumes the session's meet is a MeetImpl, as LiveMeetManager builds it.
        return ((MeetImpl) meetSession.getMeet()).getUserBinder();
    }

    /** The controller the host app made for the live meet, or null. */
    public static MeetSessionControllerImpl controller() {
        // Looked up under the live meet's id and the key "MeetSessionController"; null when the
        // host app registered none, which every caller checks.
        return (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
    }
}
