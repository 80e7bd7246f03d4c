/*
 * Covers meets and audio calls end to end. The chat presenter, LiveMeetManager, MXAudioCallManager
 * and the host-facing ChatClientDelegateImpl are driven against the binder server and the
 * MxMeetSdk engine, and their screens are opened in MXStackActivity and read through view ids.
 * signIn empties the server and signs in the user holding token "t". meet builds a meet binder
 * with two members, and hostStarts marks a meet started on both the engine and the server, which
 * the join paths need before they succeed. Callback outcomes, ChatView calls and listener names
 * are appended to heard in order, and leave ends any live meet after each test.
 */
package com.belrazo.binder.ui.meet;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.chat.ChatPresenterImpl;
import com.belrazo.binder.ui.chat.ChatView;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditFragment;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.CallSession;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Meets and audio calls as the chat screen and a host app start them, over the server and meet engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final MxMeetSdk engine = MxMeetSdk.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Asserted as exact ordered lists, so tests clear it before the part they check.
     */
    private final List<String> heard = new ArrayList<>();
    private String ada;
    private String bob;

    @Before
    public void signIn() {
        server.clear();
        ChatClient.initialize(app);
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        bob = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob", "last_name", "Stone"));
        // Only ada holds a token, so the binders that meet() wraps are seen as ada's, whoever owns
        // them.
        server.loginWithAccessToken("t");
    }

    @After
    public void leave() {
        // Ends any meet a test left running, so each test starts with no meet in progress.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }

    @Test
    public void joiningAnAudioCallFromTheChatShowsTheCallAndARefusedJoinShowsNothing() {
        // Joining before the host has started fails with SDK_ERROR_NOT_FOUND and leaves no meet in
        // progress.
        UserBinder call = meet(bob, true);
        Meet meet = new MeetImpl(call);
        LiveMeetManager.getInst().joinAudioCall(meet, callback());
        assertEquals(Arrays.asList("error " + ErrorCodeUtils.SDK_ERROR_NOT_FOUND), heard);
        assertFalse(LiveMeetManager.isMeetInProgress());

        // Once the host has started the meet on the engine and the binder is marked started, the
        // same join succeeds and the callback stores the session.
        hostStarts(call, bob);
        heard.clear();
        LiveMeetManager.getInst().joinAudioCall(meet, callback());
        assertEquals(Arrays.asList("call"), heard);
        assertTrue(LiveMeetManager.isMeetRunning(call.getSessionKey()));
        // The joined session is not in call yet, and its peer is the call's owner, named from
        // first and last name.
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        assertFalse(session.isInCall());
        assertEquals("Bob Stone", ((UserImpl) session.getPeerUser()).getName());

        Bundle data = new Bundle();
        data.putParcelable("call_peer_user", new UserImpl(call.getOwner()));
        // Navigator starts MXStackActivity naming AudioCallFragment, with the peer carried in the
        // bundle.
        Navigator.navigateToAudioCall(app, meet, data);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCallFragment.class.getName(), shown.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void aScheduledMeetIsStartedByItsOwnerAndJoinedOnceItRuns() {
        ChatPresenterImpl presenter = chatPresenter();
        // Starting a meet that another user owns does nothing: there is no navigation, and the
        // meet stays not started.
        UserBinder bobs = meet(bob, false);
        presenter.startScheduledMeet(bobs);
        assertFalse(heard.contains("navigateToMeet " + bobs.getSessionKey()));
        assertFalse(bobs.isMeetStarted());

        // The owner's start navigates to the meet by session key and puts the signed-in user on
        // the engine as JOINED.
        UserBinder mine = meet(ada, false);
        presenter.startScheduledMeet(mine);
        assertTrue(heard.contains("navigateToMeet " + mine.getSessionKey()));
        assertTrue(mine.isMeetStarted());
        assertEquals(MxMeetSdk.JOINED, engine.getState(mine.getSessionKey(), ada));

        // Leaving clears the owner's started flag. Once bob has started his meet, joinMeet
        // navigates there and joins.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        assertFalse(mine.isMeetStarted());
        hostStarts(bobs, bob);
        presenter.joinMeet(bobs);
        assertTrue(heard.contains("navigateToMeet " + bobs.getSessionKey()));
        assertEquals(MxMeetSdk.JOINED, engine.getState(bobs.getSessionKey(), ada));
    }

    @Test
    public void callingBackAMissedCallStartsAVoiceCallToTheMember() {
        UserBinder chat = meet(bob, false);
        // The chat binder is used here only for its owner, the user to be called.
        new ChatPresenterImpl().initateVoiceCall(chat.getOwner());

        // The call makes a new UC meet binder owned and started by the caller, with the callee as
        // the second member. Only the caller is on the engine, and the session counts as in call.
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        String key = session.getMeetSession().getMeet().getID();
        UserBinder call = ((MeetImpl) session.getMeetSession().getMeet()).getUserBinder();
        assertTrue(call.isUCMeet() && call.isMeetStarted() && call.isOwner());
        assertEquals(bob, call.getInnerBinder().getMembers().get(1).getUserId());
        assertEquals(Arrays.asList(ada), engine.getParticipants(key));
        assertTrue(session.isInCall());
        // The call screen is started with the peer passed as call_peer_user in the fragment
        // arguments.
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCallFragment.class.getName(), shown.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        UserImpl peer = shown.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getParcelable("call_peer_user");
        assertEquals("Bob Stone", peer.getName());
    }

    @Test
    public void theMeetScreenShowsTheTopicAndWhoIsInAndTheHostEndsTheMeet() {
        UserBinder mine = meet(ada, false);
        // The owner starts the meet directly, and the screen shows the topic and lists the
        // signed-in user by first name alone, since no last name was set.
        LiveMeetManager.getInst().startScheduledMeet(mine, null, started(), null);
        Activity screen = open(LiveMeetFragment.class, null);
        assertEquals("Standup", text(screen, R.id.meet_topic));
        assertEquals(Arrays.asList("Ada"), names(screen));

        // The participant list follows the engine: another user joining and then leaving adds and
        // removes their row without the screen being reopened.
        engine.joinMeet(mine.getSessionKey(), bob, noop());
        assertEquals(Arrays.asList("Ada", "Bob Stone"), names(screen));
        engine.leaveMeet(mine.getSessionKey(), bob, noop());
        assertEquals(Arrays.asList("Ada"), names(screen));

        // For the host the leave button reads End Meet. Pressing it stops the meet on the engine,
        // clears the started flag and finishes the screen.
        assertEquals("End Meet", text(screen, R.id.btn_leave_meet));
        click(screen, R.id.btn_leave_meet);
        assertFalse(engine.isRunning(mine.getSessionKey()));
        assertFalse(mine.isMeetStarted());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theAudioCallScreenShowsThePeerAndTheCallTimeAndHangsUp() {
        new ChatPresenterImpl().initateVoiceCall(meet(bob, false).getOwner());
        CallSession session = MXAudioCallManager.getInstance().getCallSession();
        String key = session.getMeetSession().getMeet().getID();
        // The call screen is opened with the same arguments the voice call started it with. Until
        // the callee joins, the time field reads Calling….
        Activity screen = open(AudioCallFragment.class, shadowOf(app).getNextStartedActivity()
                .getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS));
        assertEquals("Bob Stone", text(screen, R.id.call_peer_name));
        assertEquals("Calling…", text(screen, R.id.call_time));

        // After the callee joins, 65500 ms of main-looper time is 65.5 seconds, shown as 01:05
        // with the half second dropped.
        engine.joinMeet(key, bob, noop());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(65500));
        assertEquals("01:05", text(screen, R.id.call_time));

        // Hanging up stops the meet, clears the stored call session and finishes the screen.
        click(screen, R.id.btn_hang_up);
        assertFalse(engine.isRunning(key));
        assertNull(MXAudioCallManager.getInstance().getCallSession());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theHostsMeetSessionControllerGivesTheScreenAndItsListenersTakeOver() {
        UserBinder mine = meet(ada, false);
        LiveMeetManager.getInst().startScheduledMeet(mine, null, started(), null);
        heard.clear();
        ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
        // The delegate's meet repo returns the live session, and its controller supplies
        // LiveMeetFragment. Asking with null gives back that same controller.
        MeetSession session = delegate.createMeetRepo().getLiveMeetSession();
        MeetSessionController controller = delegate.createMeetSessionController(session);
        assertTrue(controller.createMeetFragment() instanceof LiveMeetFragment);
        assertSame(controller, delegate.createMeetSessionController(null));
        // With host listeners set, invite, switch view and leave reach them in click order, and
        // the meet keeps running, so the leave listener replaces ending the meet.
        controller.setEndOrLeaveMeetActionListener(listener("end"));
        controller.setInviteMemberActionListener(listener("invite"));
        controller.setSwitchToFloatingViewActionListener(listener("floating"));

        Activity screen = open(LiveMeetFragment.class, null);
        click(screen, R.id.btn_invite);
        click(screen, R.id.btn_switch_view);
        click(screen, R.id.btn_leave_meet);
        assertEquals(Arrays.asList("invite", "floating", "end"), heard);
        assertTrue(engine.isRunning(mine.getSessionKey()));

        controller.cleanup();
        // After cleanup, with an audio call session stored, the controller supplies
        // AudioCallFragment instead.
        MXAudioCallManager.getInstance().setCallSession(new com.belrazo.sdk2.meet.AudioCallSession(session));
        assertTrue(controller.createMeetFragment() instanceof AudioCallFragment);
        // Ending the meet and then running checkup leaves the session with no participants.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        ((com.belrazo.sdk.meet.impl.MeetSessionControllerImpl) controller).checkup();
        assertTrue(session.getParticipants().isEmpty());
        // After a second cleanup the delegate builds a new controller even for the same session.
        controller.cleanup();
        assertNotSame(controller, delegate.createMeetSessionController(session));
    }

    @Test
    public void shareFilesWithNoHostListenerOpensTheMeetsAddFilePanelAndItsFilesGoUpIntoTheMeet() throws Exception {
        ChatClient.setupDomain("localhost", null, null, null);
        UserBinder mine = meet(ada, false);
        LiveMeetManager.getInst().startScheduledMeet(mine, null, started(), null);
        MeetSessionConfig config = new MeetSessionConfig();
        // One host entry with a null click handler, attached through the controller of the live
        // session.
        config.setExtraAddFileEntries(Collections.singletonList(
                new ChatConfig.AddFileEntry(R.string.Select_File, R.drawable.ic_import_more, null)));
        ChatClientDelegateImpl.getInstance().createMeetSessionController(LiveMeetManager.getInst().getMeetSession())
                .setMeetSessionConfig(config);
        MXStackActivity screen = open(LiveMeetFragment.class, null);
        // Share files opens the add-file panel as a child fragment of the meet screen, found by
        // its class-name tag.
        click(screen, R.id.btn_share_files);
        RecyclerView panel = (RecyclerView) ((FileImportFragment) screen.getSupportFragmentManager().getFragments()
                .get(0).getChildFragmentManager().findFragmentByTag(FileImportFragment.class.getName())).getView();
        // Laid out as in the chat panel test; the meet offers Files, Photos and the host entry.
        panel.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, 2000, panel.getMeasuredHeight());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            labels.add(((TextView) panel.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        assertEquals(Arrays.asList("Files", "Photos", "Select File"), labels);

        // A temporary text file is returned as the result of the picker activity that the Files
        // row started.
        File notes = File.createTempFile("notes", ".txt");
        FileUtils.writeStringToFile(notes, "agenda", "UTF-8");
        panel.getChildAt(0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // Once the main looper has run, the meet binder's first feed item is the shared file,
        // named like the temporary file.
        shadowOf(Looper.getMainLooper()).idle();
        BinderFeed shared = EntityBase.wrap(mine.getBinderId(), server.listChildren(mine.getBinderId(), "feed").get(0),
                BinderFeed.class);
        assertEquals(notes.getName(), shared.getFile().getName());
    }

    @Test
    public void meetDetailChangesTheMeetOnTheServerAndMapsErrors() {
        UserBinder mine = meet(ada, false);
        Meet meet = new MeetImpl(mine);
        // Each update reports the meet id, which is the session key, and writes the topic or
        // agenda to the binder.
        meet.getMeetDetail().updateMeetTopic("Retro", meetCallback());
        meet.getMeetDetail().updateMeetAgenda("Wins", meetCallback());
        assertEquals(Arrays.asList(mine.getSessionKey(), mine.getSessionKey()), heard);
        assertEquals("Retro", mine.getTopic());
        assertEquals("Wins", mine.getAgenda());

        // With the binder deleted, the update fails with SDK_ERROR_NOT_FOUND and the message "Not
        // found".
        server.deleteObject(mine.getBinderId());
        meet.getMeetDetail().updateMeetTopic("Gone", meetCallback());
        assertEquals("error " + ErrorCodeUtils.SDK_ERROR_NOT_FOUND + " Not found", heard.get(2));
    }

    @Test
    public void unlinkingLeavesTheRunningMeetFirst() {
        UserBinder bobs = meet(bob, false);
        hostStarts(bobs, bob);
        LiveMeetManager.getInst().joinAudioCall(new MeetImpl(bobs), callback());
        // Unlinking leaves the running call before it reports, so the order is call then unlinked.
        // The signed-in user ends up LEFT on the engine while the host's meet keeps running, and
        // the server is logged out.
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                heard.add("unlinked");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                heard.add("error " + errorCode);
            }
        });
        assertEquals(Arrays.asList("call", "unlinked"), heard);
        assertFalse(LiveMeetManager.isMeetInProgress());
        assertEquals(MxMeetSdk.LEFT, engine.getState(bobs.getSessionKey(), ada));
        assertTrue(engine.isRunning(bobs.getSessionKey()));
        assertFalse(server.isLoggedIn());
    }

    @Test
    public void editingAMeetFromItsFeedSavesTopicAndAgenda() {
        UserBinder mine = meet(ada, false);
        // The edit screen receives the meet as a Parcels-wrapped UserBinderVO copied from the
        // binder, under the key "UserBinderVO".
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(mine);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Activity screen = open(MeetFlowEditFragment.class, args);
        assertEquals("Standup", ((EditText) screen.findViewById(R.id.et_meet_topic)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_meet_topic)).setText("Planning");
        ((EditText) screen.findViewById(R.id.et_meet_agenda)).setText("Q3");
        // Saving writes the edited topic and agenda to the binder and finishes the screen.
        click(screen, R.id.btn_save);
        assertEquals("Planning", mine.getTopic());
        assertEquals("Q3", mine.getAgenda());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMeetRecordingPlaysInThePlayerApp() {
        UIDevice.playVideo(app, "https://localhost/recording.mp4");
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("https://localhost/recording.mp4", played.getDataString());
        assertEquals("video/*", played.getType());
    }

    private UserBinder meet(String owner, boolean uc) {
        // The other member is whichever of the two fixture users does not own the meet.
        return meet(owner, owner.equals(ada) ? bob : ada, uc);
    }

    /** A meet the owner holds with the other user, an audio call when uc, as the signed-in user's binder. */
    public static UserBinder meet(String owner, String other, boolean uc) {
        MxBinderSdk server = SdkFactory.getBinderSdk();
        // A random session key keeps each meet distinct on the engine. Owner and other join as
        // members with access types 300 and 200, and the binder is wrapped for the signed-in user,
        // who may not be the owner.
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Standup", "owner_id", owner,
                "is_meet", true, "is_uc_meet", uc, "session_key", UUID.randomUUID().toString()));
        server.createObject(MxBinderSdk.TYPE_MEMBER, binder, props("user_id", owner, "access_type", 300));
        server.createObject(MxBinderSdk.TYPE_MEMBER, binder, props("user_id", other, "access_type", 200));
        return EntityBase.wrap(server.getCurrentUserId(), binder, UserBinder.class);
    }

    /** The host starts the meet, on the engine and on the server. */
    public static void hostStarts(UserBinder meet, String host) {
        // The engine start and the binder's meet_started flag are set together, so the meet counts
        // as running on both sides.
        MxMeetSdk.getInstance().startMeet(meet.getSessionKey(), host, noop());
        SdkFactory.getBinderSdk().updateObject(meet.getBinderId(), props("meet_started", true));
    }

    private ChatPresenterImpl chatPresenter() {
        // Logs each ChatView call's method name, plus its argument when there is exactly one, for
        // example navigateToMeet followed by the session key.
        ChatView view = (ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(),
                new Class<?>[]{ChatView.class}, (proxy, method, args) -> {
                    heard.add(method.getName() + (args != null && args.length == 1 ? " " + args[0] : ""));
                    return null;
                });
        // A separate chat binder owned by the signed-in user, so the presenter belongs to a chat
        // and not to the meets it starts.
        String chat = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        server.createObject(MxBinderSdk.TYPE_MEMBER, chat, props("user_id", ada, "access_type", 300));
        ChatPresenterImpl presenter = new ChatPresenterImpl();
        presenter.initialize(EntityBase.wrap(ada, chat, UserBinder.class));
        presenter.onViewCreate(view);
        return presenter;
    }

    private com.belrazo.sdk.common.ApiCallback<CallSession> callback() {
        return new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                // Stores the session in MXAudioCallManager, where later assertions read it.
                MXAudioCallManager.getInstance().setCallSession(result);
                heard.add("call");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                heard.add("error " + errorCode);
            }
        };
    }

    private ApiCallback<Meet> meetCallback() {
        return new ApiCallback<Meet>() {
            @Override
            public void onCompleted(Meet result) {
                // Records the meet id on success, or the error code and message on failure.
                heard.add(result.getID());
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                heard.add("error " + errorCode + " " + errorMsg);
            }
        };
    }

    /** Hears the meet engine's answer; it must succeed. */
    public static com.belrazo.meetsdk.ApiCallback<Void> noop() {
        return new com.belrazo.meetsdk.ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onFailed(SessionError error) {
                // Throws inside the engine call, so the test fails at the step that caused the
                // failure.
                throw new AssertionError(error.toString());
            }
        };
    }

    private LiveMeetManager.OnMeetStartCallback started() {
        return new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                heard.add("started");
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                heard.add("error " + errCode);
            }
        };
    }

    private ActionListener<Void> listener(final String name) {
        return new ActionListener<Void>() {
            @Override
            public void onAction(View view, Void data) {
                heard.add(name);
            }
        };
    }

    /**
     * The fragment class and args travel as extras. setup() runs the activity up to resumed, so
     * its views exist when the test reads them.
     */
    private MXStackActivity open(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    /**
     * Reads names from the adapter, not from laid-out rows, so rows that are not yet laid out are
     * counted too.
     */
    private static List<String> names(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.meet_participants);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper after the click, so posted work such as finishing or list updates
        // is done before assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
