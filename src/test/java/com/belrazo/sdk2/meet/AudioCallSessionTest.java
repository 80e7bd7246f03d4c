/*
 * Tests how an audio call from the signed-in user to a chat member reacts to a timeout, the peer
 * joining and leaving, and reconnecting. Before each test the server is cleared, two users and a
 * binder are created, the call is started, and the listener's "started" and "ended" events are
 * recorded in order in heard. The meet's id is the key used to drive the meet engine and query it.
 * After each test the meet is left or ended.
 */
package com.belrazo.sdk2.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTest;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxMeetSdk;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The audio call's rules: no answer in time hangs up, the peer in starts the call, left alone ends it, and a start
 * while reconnecting waits for the reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallSessionTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final MxMeetSdk engine = MxMeetSdk.getInstance();
    private final List<String> heard = new ArrayList<>();
    private AudioCallSession call;
    private String bob;
    private String key;

    @Before
    public void callBob() {
        server.clear();
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, Collections.singletonMap("access_token", "t"));
        bob = server.createObject(MxBinderSdk.TYPE_USER, null, Collections.singletonMap("first_name", "Bob"));
        server.loginWithAccessToken("t");
        String chat = server.createObject(MxBinderSdk.TYPE_BINDER, null, Collections.singletonMap("owner_id", ada));
        String member = server.createObject(MxBinderSdk.TYPE_MEMBER, chat, Collections.singletonMap("user_id", bob));
        // The callback must run before startAudioCall returns, because the next lines read call
        // right away and would get null otherwise.
        LiveMeetManager.getInst().startAudioCall(EntityBase.wrap(chat, member, BinderMember.class),
                new ApiCallback<CallSession>() {
                    @Override
                    public void onCompleted(CallSession session) {
                        call = (AudioCallSession) session;
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // A failed start throws here, so setup fails before any test runs.
                        throw new AssertionError(errorMsg);
                    }
                });
        // Registering the session lets the timeout test check that ending the call clears it from
        // the manager.
        MXAudioCallManager.getInstance().setCallSession(call);
        key = call.getMeetSession().getMeet().getID();
        call.setListener(new CallSession.Listener() {
            @Override
            public void onMeetStarted() {
                heard.add("started");
            }

            @Override
            public void onMeetEnded() {
                heard.add("ended");
            }
        });
    }

    @After
    public void hangUp() {
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }

    @Test
    public void nobodyAnsweringInTimeHangsUp() {
        assertTrue(call.isInCall());
        // Nobody has joined yet, so this timeout ends the meet.
        call.onTimeout();
        // Runs the tasks queued on the main looper, so any work the timeout posted there finishes
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ended"), heard);
        assertFalse(engine.isRunning(key));
        assertFalse(call.isInCall());
        assertNull(MXAudioCallManager.getInstance().getCallSession());
    }

    @Test
    public void thePeerInStartsTheCallAndLeavingHimAloneEndsIt() {
        engine.joinMeet(key, bob, MeetTest.noop());
        assertEquals(Arrays.asList("started"), heard);
        // In these tests isInCall is true only while the call waits for the peer; once the peer
        // joins, it turns false.
        assertFalse(call.isInCall());
        // A timeout after the peer has joined leaves the meet running.
        call.onTimeout();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.isRunning(key));

        // Once the peer leaves, the caller is alone, which ends the call and stops the engine.
        engine.leaveMeet(key, bob, MeetTest.noop());
        assertEquals(Arrays.asList("started", "ended"), heard);
        assertFalse(engine.isRunning(key));
    }

    @Test
    public void aStartWhileReconnectingWaitsForTheReconnect() {
        String me = server.getCurrentUserId();
        // While the current user is marked as reconnecting, the peer's join neither starts the
        // call nor stops the wait.
        engine.setReconnecting(key, me, true);
        engine.joinMeet(key, bob, MeetTest.noop());
        assertTrue(heard.isEmpty());
        assertTrue(call.isInCall());
        // Clearing the reconnect lets the held-back join take effect, so "started" arrives only
        // now.
        engine.setReconnecting(key, me, false);
        assertEquals(Arrays.asList("started"), heard);
    }
}
