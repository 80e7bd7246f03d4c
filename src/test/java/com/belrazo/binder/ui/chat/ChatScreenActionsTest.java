/*
 * Exercises the chat screen through a ChatControllerImpl built on Ada's binder. Each test seeds
 * server objects, calls show() to host the controller's fragment in a new FragmentActivity, and
 * then drives it with synthetic touches, clicks or onItemClick. It checks messages written to the
 * server, started intents, dialogs, toasts and meet state, idling the main looper to move
 * recording timers, playback and posted work forward. appUserAgent swaps the biz server factory
 * between the SDK and the full-app caller, and that choice decides whether a meet row joins by
 * itself or leaves joining to the host's listener.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.inWindow;
import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.calendar.MeetJoinFragment;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTest;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.isdk.BotCallbackServer;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen's voice, emoji, bot, conversation-start, member-request and meet jobs, used as a user does, over
 * the server and meet engine stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenActionsTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects what the host listeners set in tests receive, so a test can assert on it.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Built on the same server; start() hands back the URL the app must call for bot postbacks to
     * reach it.
     */
    private final BotCallbackServer botServer = new BotCallbackServer(server);
    private String ada;
    private String bobUser;
    private String binder;
    private String bob;
    private ChatControllerImpl controller;
    private FragmentActivity activity;
    private ChatFragment chat;

    @Before
    public void openChat() {
        // The client is initialized with the application before anything else touches the SDK.
        ChatClient.initialize(app);
        // Each test begins as the SDK caller; tests that need full-app meet handling switch to
        // "Belrazo Android".
        appUserAgent("Belrazo SDK");
        server.clear();
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        // A single controller serves the whole test; tests that change its ChatConfig do so before
        // show().
        controller = new ChatControllerImpl(new ChatImpl(EntityBase.wrap(ada, binder, UserBinder.class)));
    }

    @After
    public void cleanup() {
        // The bot server is stopped, the controller released and any meet left, so the next test
        // starts without a running meet.
        botServer.stop();
        controller.cleanup();
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }

    @Test
    public void holdToTalkAsksForTheMicrophoneThenSendsTheVoiceWithItsLengthAndAReleaseAboveDiscardsIt() {
        // Every recording must report 1500 ms, and this is set before the screen exists.
        recordingsLast(1500);
        show();
        View hold = chat.getView().findViewById(R.id.btn_hold_talk);
        // The first press has no microphone permission, so it only requests it. The code is masked
        // to its low 16 bits because the support library puts the fragment's index in the upper
        // bits of a fragment request.
        touch(hold, MotionEvent.ACTION_DOWN, 0, 10);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(136, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
        assertEquals("nothing records before the answer", "Hold to Talk", ((TextView) hold).getText().toString());

        // The press is repeated once the permission is granted, and this time recording starts and
        // a progress dialog appears.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(hold, MotionEvent.ACTION_DOWN, 0, 10);
        Dialog progress = ShadowDialog.getLatestDialog();
        // 1500 ms of main-looper time shows as "00:01", whole seconds only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00:01", ((TextView) progress.findViewById(R.id.message)).getText().toString());
        // Releasing at y=10, over the button, sends the voice with the 1500 ms length reported by
        // the retriever.
        touch(hold, MotionEvent.ACTION_UP, 0, 10);
        assertFalse(progress.isShowing());
        assertEquals(1, voiceMessages().size());
        BinderComment sent = voiceMessages().get(0);
        assertEquals(1500, sent.getMediaDuration());
        assertEquals("Audio", sent.getText());
        assertEquals(AudioRecorder.getInstance().getRecordAbsPath(), sent.getMediaPath());

        // A second recording released at y=-40, above the button, is discarded: the count stays 1
        // and the recorded file is deleted.
        touch(hold, MotionEvent.ACTION_DOWN, 0, 10);
        touch(hold, MotionEvent.ACTION_UP, 0, -40);
        assertEquals(1, voiceMessages().size());
        assertFalse(new File(AudioRecorder.getInstance().getRecordAbsPath()).exists());
    }

    @Test
    public void theChatOpensWithTheHoldButtonBesideTheTextFieldAndAPressThereStartsTalking() {
        show();
        View hold = chat.getView().findViewById(R.id.btn_hold_talk);
        View control = chat.getView().findViewById(R.id.layout_chat_control);
        Rect holdBounds = inWindow(hold);
        assertEquals(View.VISIBLE, hold.getVisibility());
        assertFalse(Rect.intersects(holdBounds, inWindow(chat.getView().findViewById(R.id.et_input))));
        // The press goes to the parent control at the hold button's place. Window coordinates are
        // turned into the control's own coordinates: with hold at left 300 and control at left 0,
        // x is 310.
        touchAt(control, MotionEvent.ACTION_DOWN, 0, holdBounds.left - inWindow(control).left + 10,
                holdBounds.top - inWindow(control).top + 10);
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theClassicVoiceButtonRecordsWhileHeldLocksOnADoubleTapAndADragCancels() {
        // Permission is granted up front, so touches record at once; each recording reports 2000
        // ms.
        recordingsLast(2000);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatConfig config = new ChatConfig();
        config.setInputLayout(ChatConfig.InputLayout.STYLE_CLASSIC);
        controller.setChatConfig(config);
        show();
        View voice = chat.getView().findViewById(R.id.iv_voice);

        // The returned down time is reused by the matching up, so both events form one gesture.
        long down = touch(voice, MotionEvent.ACTION_DOWN, 0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(voice, MotionEvent.ACTION_UP, down, 10);
        // After a 1000 ms hold, the release and 400 ms of idle time produce one voice message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, voiceMessages().size());

        // A double tap locks recording, and after 1500 ms with the finger up nothing has been sent
        // yet; a second double tap stops it and sends.
        doubleTap(voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("recording stays locked with the finger up", 1, voiceMessages().size());
        doubleTap(voice);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, voiceMessages().size());

        down = touch(voice, MotionEvent.ACTION_DOWN, 0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Dragging to x=2000, far outside the button, and releasing there cancels: no new message,
        // and the file is gone.
        touchAt(voice, MotionEvent.ACTION_MOVE, down, 2000, 10);
        touchAt(voice, MotionEvent.ACTION_UP, down, 2000, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, voiceMessages().size());
        assertFalse(new File(AudioRecorder.getInstance().getRecordAbsPath()).exists());
    }

    @Test
    public void aTapPlaysAVoiceRowAndTheNextVoiceOfTheSameMemberPlaysAfterIt() {
        // Two clips from Bob and one from Ada, ordered by created_time 2, 3, 4; each plays for
        // 1000 ms.
        String first = voiceFeed(bob, "/voice/1.m4a", 2L);
        String second = voiceFeed(bob, "/voice/2.m4a", 3L);
        String other = voiceFeed(ada, "/voice/3.m4a", 4L);
        show();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.AUDIO, row(first), null, null);
        assertEquals(AudioFeedState.PLAYING, row(first).getTag());
        // After 1100 ms the first clip has ended and Bob's next clip plays; after another 1100 ms
        // it has stopped too. Ada's clip is never touched, so its tag stays null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(AudioFeedState.PLAYING, row(second).getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(AudioFeedState.STOPPED, row(second).getTag());
        assertNull(row(other).getTag());
    }

    @Test
    public void theEmojiButtonSwapsThePanelForTheKeyboardAndAPickedEmojiIsTypedAndDeleted() {
        ChatConfig config = new ChatConfig();
        config.setEmojiEnabled(true);
        controller.setChatConfig(config);
        show();
        View panel = chat.getView().findViewById(R.id.layout_emojicon);
        TextView input = (TextView) chat.getView().findViewById(R.id.et_input);
        chat.getView().findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The code point lies outside the Basic Multilingual Plane, so it is typed as two chars,
        // and a single backspace removes both and leaves "".
        chat.onEmojiconClicked(io.github.rockerhieu.emojicon.emoji.Emojicon.fromCodePoint(0x1F600));
        assertEquals(new String(Character.toChars(0x1F600)), input.getText().toString());
        chat.onEmojiconBackspaceClicked(null);
        assertEquals("", input.getText().toString());
        chat.getView().findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void botButtonsOfAChatRowPostBackAndOpenTheBotsLinkAndAMissingLinkShowsTheError() throws Exception {
        // The bot server's URL becomes the app's server URL, so postbacks from bot buttons reach
        // it.
        String domain = botServer.start();
        appUserAgent("Belrazo SDK", domain);
        // Two button markups give two clickable spans: index 0 posts back payload "yes", index 1
        // asks for the account link.
        String buttons = "Sign in? [button=bot_postback|yes|u1]Yes[/button] [button=bot_account_link||u1]Link[/button]";
        String linked = botMessage(buttons, 7L, "https://bot.example/link");
        String unlinked = botMessage(buttons, 8L, null);
        show();
        TextView message = (TextView) rowView(linked).findViewById(R.id.tv_talk_content_flex);
        button(message, 0).onClick(message);
        // Waits up to 500 × 10 ms, five seconds, for a postback to arrive at the bot server.
        for (int i = 0; i < 500 && botServer.getPostbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // The postback carries the feed's sequence, 7, and a body with the button's text and
        // payload.
        assertEquals(7L, botServer.getPostbacks().get(0).sequence);
        assertTrue(botServer.getPostbacks().get(0).body.contains("\"postback\":{\"text\":\"Yes\",\"payload\":\"yes\"}"));

        button(message, 1).onClick(message);
        // With an account link set, the link opens with a token query appended.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://bot.example/link?token="));

        message = (TextView) rowView(unlinked).findViewById(R.id.tv_talk_content_flex);
        button(message, 1).onClick(message);
        // The looper is idled so the failed link request can post its toast and dismiss the
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the bot has no link", ShadowToast.getTextOfLatestToast());
        assertFalse("the progress went", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theBeginningRowAddsMembersAndAServiceShowsTheAddressAndEditsTheDescription() {
        server.updateObject(binder, props("email", "plans@example.com", "description", "Q3 plans"));
        voiceFeed(bob, "/voice/1.m4a", 2L);
        show();
        // rowView(null) returns the view at adapter index 0, the chat's beginning row.
        View beginning = rowView(null);
        beginning.findViewById(R.id.tv_add_members).performClick();
        assertEquals(Navigator.getActivity(Navigator.ACTIVITY_INVITE).getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        beginning.findViewById(R.id.tv_add_service).performClick();
        assertEquals("http://www.vendor.example", shadowOf(app).getNextStartedActivity().getDataString());
        beginning.findViewById(R.id.tv_email_to_binder).performClick();
        Intent address = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderEmailFragment.class.getName(), address.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("plans@example.com",
                address.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getString("binder_email"));

        // The description opens an editor dialog under the tag "descriptionEditor", filled with
        // the current description.
        beginning.findViewById(R.id.tv_description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment editor = (DialogFragment) chat.getFragmentManager().findFragmentByTag("descriptionEditor");
        assertEquals("Q3 plans", ((TextView) editor.getDialog().findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void inviteOnTheBeginningRowAddsTheTypedAddressesToTheChat() {
        server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Eve", "email", "eve@example.com"));
        voiceFeed(bob, "/voice/1.m4a", 2L);
        show();
        rowView(null).findViewById(R.id.tv_add_members).performClick();
        ActivityController<InviteMembersActivity> invite = Robolectric.buildActivity(InviteMembersActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((EditText) invite.get().findViewById(R.id.et_emails)).setText("eve@example.com, new@example.com");
        invite.get().findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invite.get().isFinishing());
        invite.pause().stop().destroy();
        // Ada and Bob plus the two typed addresses: 2 + 2 = 4 members.
        assertEquals("4 members", ((TextView) rowView(null).findViewById(R.id.tv_member_count)).getText().toString());
        // The invitation is recorded as a type 500 feed whose text begins with the inviter and the
        // first invitee.
        String added = server.findObjects("feed", "type", 500).get(0);
        assertTrue(((TextView) rowView(added).findViewById(R.id.tv_text_info)).getText().toString()
                .startsWith("Ada invited Eve, "));
    }

    @Test
    public void aDescriptionSavedInTheEditorShowsInTheOpenChatsBeginningRow() {
        server.updateObject(binder, props("description", "Q3 plans"));
        voiceFeed(bob, "/voice/1.m4a", 2L);
        show();
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        // Clicks the live child of the list rather than a view built through the adapter, so the
        // saved text is read from the row on screen.
        list.getChildAt(0).findViewById(R.id.tv_description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog editor = (AlertDialog) ((DialogFragment) chat.getFragmentManager()
                .findFragmentByTag("descriptionEditor")).getDialog();
        ((TextView) editor.findViewById(R.id.editText)).setText("Q4 plans");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Q4 plans",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void theOwnerSeesPendingRequestsOnTheBannerAndItOpensThem() {
        // A pending request feed from Bob; the banner should show it with a count containing "1".
        server.createObject("feed", binder, props("type", 1100, "status", 10, "actor", bob, "created_time", 5L));
        show();
        View banner = chat.getView().findViewById(R.id.pending_invites_holder);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(((TextView) chat.getView().findViewById(R.id.tv_pending_invites)).getText().toString().contains("1"));
        banner.performClick();
        Intent requests = shadowOf(app).getNextStartedActivity();
        assertEquals(MemberRequestsFragment.class.getName(), requests.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void joiningAMeetFromItsRowTakesTheHostsListenerOrJoinsItAndShowsItsScreen() {
        // Bob owns this meet and Ada is the invitee.
        UserBinder standup = meet(bobUser, false);
        DecoratedFeed row = meetRow(standup);
        show();
        // As the SDK caller with no listener set, a tap neither joins nor starts an activity.
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, row, null, null);
        assertFalse("the SDK leaves joining to the host", LiveMeetManager.isMeetInProgress());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With a listener set, the tap hands the meet to it, and the meet's id is its session key.
        controller.setJoinMeetActionListener((view, meet) -> heard.add(meet.getID()));
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, row, null, null);
        assertEquals(standup.getSessionKey(), heard.get(0));
        controller.setJoinMeetActionListener(null);

        appUserAgent("Belrazo Android");
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, row, null, null);
        // As the full app, the tap starts an MXStackActivity; setting it up runs the join, which
        // is refused with a toast while the host has not started.
        Robolectric.buildActivity(MXStackActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue("a meet not running is refused", ShadowToast.getTextOfLatestToast().endsWith("does not run"));
        assertFalse(LiveMeetManager.isMeetInProgress());

        // Once the host has started, the tap opens the join screen, and setting it up joins the
        // meet and moves on to the live meet screen.
        MeetTest.hostStarts(standup, bobUser);
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, row, null, null);
        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetJoinFragment.class.getName(), join.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        Robolectric.buildActivity(MXStackActivity.class, join).setup();
        assertTrue(LiveMeetManager.isMeetRunning(standup.getSessionKey()));
        assertEquals(LiveMeetFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));

        // Tapping the row of a meet already running goes straight to the live meet screen.
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, row, null, null);
        assertEquals("a running meet goes full screen", LiveMeetFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void joiningAnAudioCallFromItsRowStartsTheCallWithTheOwnerAsPeer() {
        appUserAgent("Belrazo Android");
        // The flag makes this meet an audio call, started by its host Bob before the screen opens.
        UserBinder call = meet(bobUser, true);
        MeetTest.hostStarts(call, bobUser);
        show();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.JOIN_MEET, meetRow(call), null, null);
        assertTrue(LiveMeetManager.isMeetRunning(call.getSessionKey()));
        assertEquals(call.getSessionKey(), MXAudioCallManager.getInstance().getCallSession().getMeetSession().getMeet().getID());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCallFragment.class.getName(), shown.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        // The call screen gets the meet's owner, Bob, as its peer user.
        UserImpl peer = shown.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getParcelable("call_peer_user");
        assertEquals("Bob", peer.getName());
    }

    @Test
    public void aScheduledMeetIsStartedFromTheChatOrJoinedWhenItRuns() {
        UserBinder mine = meet(ada, false);
        show();
        // Ada owns this meet, so starting it from the chat starts the meet and opens the live meet
        // screen.
        chat.startScheduledMeet(mine);
        assertTrue(mine.isMeetStarted());
        assertTrue(LiveMeetManager.isMeetRunning(mine.getSessionKey()));
        assertEquals(LiveMeetFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));

        // The first meet is left before Bob's meet is tried.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        UserBinder bobs = meet(bobUser, false);
        MeetTest.hostStarts(bobs, bobUser);
        chat.startScheduledMeet(bobs);
        // Bob's meet is already running, so starting it from the chat joins Ada to it.
        assertEquals(MxMeetSdk.JOINED, MxMeetSdk.getInstance().getState(bobs.getSessionKey(), ada));
    }

    @Test
    public void aMeetRecordingPlaysFromItsRowAndOneWithNoAddressSendsNothingToThePlayer() {
        String meet = meet(bobUser, false).getBinderId();
        // Both recording feeds point to the same meet, but only the second has a record_url.
        String none = server.createObject("feed", binder, props("type", 804, "actor", bob, "meet", meet));
        String played = server.createObject("feed", binder, props("type", 804, "actor", bob, "meet", meet,
                "record_url", "https://localhost/rec.mp4"));
        show();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING,
                new DecoratedFeed(EntityBase.wrap(binder, none, BinderFeed.class)), null, null);
        // A row with no address starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.PLAY_MEET_RECORDING,
                new DecoratedFeed(EntityBase.wrap(binder, played, BinderFeed.class)), null, null);
        assertEquals("https://localhost/rec.mp4", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void callingBackAMissedCallAsksFirstThenCallsTheMember() {
        appUserAgent("Belrazo Android");
        UserBinder missed = meet(bobUser, true);
        show();
        // The missed-call row first shows a confirmation dialog tagged "dial_missed_call_dlg"; the
        // call starts only after its positive button.
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.INITIATE_AUDIO_CALL, meetRow(missed),
                null, null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) chat.getFragmentManager().findFragmentByTag("dial_missed_call_dlg");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Meet call = MXAudioCallManager.getInstance().getCallSession().getMeetSession().getMeet();
        // The second member of the new call's binder is Bob.
        assertEquals(bobUser, ((MeetImpl) call).getUserBinder().getInnerBinder().getMembers().get(1).getUserId());
        assertEquals(AudioCallFragment.class.getName(),
                shadowOf(app).getNextStartedActivity().getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void anAudioCallNobodyAnsweredShowsAsAMissedCallWhoseTapGoesToTheHostsListener() {
        // Missed-call taps go to this listener, which records "call back" followed by the user's
        // name.
        controller.setOnMissedCallClickedActionListener(
                (v, user) -> heard.add("call back " + ((UserImpl) user).getName()));
        // Bob gets token "b" and logs in, so he places the call to the first listed member.
        server.updateObject(bobUser, props("access_token", "b"));
        server.loginWithAccessToken("b");
        List<CallSession> calls = new ArrayList<>();
        LiveMeetManager.getInst().startAudioCall(EntityBase.wrap(binder, server.listChildren(binder, "member").get(0),
                BinderMember.class), new com.belrazo.sdk.common.ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession call) {
                        calls.add(call);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
        // The call binder's id is kept for the feed below, and the call is hung up with nobody
        // having answered.
        String call = ((MeetImpl) calls.get(0).getMeetSession().getMeet()).getUserBinder().getBinderId();
        calls.get(0).hangup(null);
        calls.get(0).setListener(null);
        // Logged back in as Ada before the missed-call feed is created and the screen opens.
        server.loginWithAccessToken("t");
        String feed = server.createObject("feed", binder, props("type", 803, "actor", bob, "meet", call,
                "created_time", 6L));
        show();
        // The 803 feed about the unanswered call is decorated as row type 30.
        assertEquals(30, row(feed).getFeedType());
        rowView(feed).findViewById(R.id.layout_missed_call).performClick();
        assertEquals("[call back Bob]", heard.toString());
    }

    private void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BinderFragment screen = (BinderFragment) controller.createChatFragment();
        // commitNow creates the fragment's views synchronously, so getChatFragment and the later
        // findViewById calls find them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        chat = screen.getChatFragment();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void appUserAgent(String userAgent) {
        // The default server URL, for tests that do not run the bot server.
        appUserAgent(userAgent, "https://localhost");
    }

    /** The server and who calls it: the SDK or the full app (which joins meets itself). */
    private static void appUserAgent(final String userAgent, final String serverUrl) {
        ApplicationDelegate.getInstance().setBizServerFactory(
                new SDKBizServerFactory("localhost") {
                    @Override
                    public String getServerUrl() {
                        return serverUrl;
                    }

                    @Override
                    public BizServerFactory.Provider getProvider() {
                        // The provider returns the chosen user agent string.
                        return () -> userAgent;
                    }
                });
    }

    /** Robolectric's recorder writes no sound: the length a recording would have is told to the retriever. */
    private static void recordingsLast(long millis) {
        AudioRecorder.getInstance().setRecordPath(null);
        // Every file descriptor the retriever opens maps to the key "recording", so any recorded
        // file reports the length set below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        ShadowMediaMetadataRetriever.addMetadata("recording", MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(millis));
    }

    private void doubleTap(View view) {
        for (int tap = 0; tap < 2; tap++) {
            // The down's time becomes the up's down time; two tap pairs 100 ms apart make the
            // double tap.
            touch(view, MotionEvent.ACTION_UP, touch(view, MotionEvent.ACTION_DOWN, 0, 10), 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private long touch(View view, int action, long downTime, float y) {
        return touchAt(view, action, downTime, 10, y);
    }

    private long touchAt(View view, int action, long downTime, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down time of 0 starts a new gesture at the current time; any other value continues
        // that gesture.
        MotionEvent event = MotionEvent.obtain(downTime == 0 ? now : downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        return event.getDownTime();
    }

    private List<BinderComment> voiceMessages() {
        List<BinderComment> sent = new ArrayList<>();
        // Only comments with a media_duration count as voice messages, which keeps text comments
        // out of the count.
        for (String id : server.listChildren(binder, BinderComment.TYPE)) {
            if (server.getProperty(id, "media_duration") != null) {
                sent.add(EntityBase.wrap(binder, id, BinderComment.class));
            }
        }
        return sent;
    }

    private String voiceFeed(String actor, String path, long time) {
        // Registers the path with ShadowMediaPlayer as 1000 ms long with no preparation delay, so
        // playback ends after one second of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        String comment = server.createObject(BinderComment.TYPE, binder, props("media_path", path,
                "media_duration", 1000L, "commenter", actor));
        return server.createObject("feed", binder, props("type", 102, "actor", actor, "comment", comment,
                "created_time", time));
    }

    /** A bot's message with buttons; the bot can be reached (board view tokens). */
    private String botMessage(String text, long sequence, String accountLink) {
        String botUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Helper", "login_type", 100));
        String bot = server.createObject("member", binder, props("user_id", botUser, "access_type", 200));
        String comment = server.createObject(BinderComment.TYPE, binder, props("text", text, "commenter", bot));
        // created_time equals the sequence, which orders bot rows by it.
        return server.createObject("feed", binder, props("type", 102, "actor", bot, "comment", comment, "sequence",
                sequence, "created_time", sequence, "board_view_tokens", "bot", "account_link", accountLink));
    }

    private static ClickableSpan button(TextView message, int index) {
        Spanned text = (Spanned) message.getText();
        // Spans come back from getSpans in position order, so index 0 is the first button in the
        // text.
        return text.getSpans(0, text.length(), ClickableSpan.class)[index];
    }

    private View rowView(String feedId) {
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        int i = 0;
        // With a null id the loop does not run and index 0 is used. Otherwise items are compared
        // by identity with the decorated row, and the search runs past the end if the feed has no
        // row.
        while (feedId != null && list.getAdapter().getItem(i) != row(feedId)) {
            i++;
        }
        return list.getAdapter().getView(i, null, list);
    }

    /** The message row of the feed (not the chat's beginning row above the first). */
    private DecoratedFeed row(String feedId) {
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Items of feed type 14 are skipped, so a feed id is never matched against them.
            if (item instanceof DecoratedFeed && ((DecoratedFeed) item).getFeedType() != 14
                    && feedId.equals(((DecoratedFeed) item).getOriginalFeed().getId())) {
                return (DecoratedFeed) item;
            }
        }
        return null;
    }

    private UserBinder meet(String owner, boolean uc) {
        // The invitee is the other of the two users: Bob when Ada owns the meet, otherwise Ada.
        return MeetTest.meet(owner, owner.equals(ada) ? bobUser : ada, uc);
    }

    private DecoratedFeed meetRow(UserBinder meet) {
        // The row's feed always names Bob as actor with created_time 6, whoever owns the meet.
        String feed = server.createObject("feed", binder, props("type", 802, "actor", bob, "meet", meet.getBinderId(),
                "created_time", 6L));
        return new DecoratedFeed(EntityBase.wrap(binder, feed,
                BinderFeed.class));
    }
}
