/*
 * Tests ChatClient's static entry points against the in-process binder SDK. It covers domain and
 * certificate setup, linking by access token or by unique id, unlinking, language, and the linked
 * delegate's audit callback, factories and controllers. setUp wipes the shared server,
 * re-initializes the client and clears any domain left by an earlier test. It then seeds one org
 * with a client key and secret plus two of its users with tokens, and sets localhost as the base
 * domain. Each test therefore starts unlinked but with a domain, and reads its Answer right after
 * the call returns.
 */
package com.belrazo.sdk;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTest;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

    /**
     * One shared SDK object is both the backend ChatClient talks to and the tests' tool for
     * creating objects and reading state.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    /**
     * Id of the org created in setUp; profiles and audit events are checked against it.
     */
    private String org;

    /** What an ApiCallback was answered with. */
    private static class Answer<T> implements ApiCallback<T> {
        /**
         * Set only by onCompleted. onError leaves it false, so failure tests check completed
         * together with errorCode.
         */
        boolean completed;
        T result;
        /**
         * Stays 0 unless onError is called.
         */
        int errorCode;
        String errorMsg;

        @Override
        public void onCompleted(T result) {
            completed = true;
            this.result = result;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }
    }

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize((Application) RuntimeEnvironment.getApplication());
        // Clears both the base domain and the split https/wss domains, so no domain carries over
        // between tests before setupDomain sets localhost again.
        ChatClientDelegateImpl.getInstance().setBaseDomain(null);
        ChatClientDelegateImpl.getInstance().setDomain(null, null);
        // The client key and secret stored on the org are what linkWithUniqueId must match later.
        org = server.createObject(MxBinderSdk.TYPE_ORG, null, props("client_key", "key", "client_secret", "secret"));
        server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "last_name", "Lovelace",
                "unique_id", "ada", "org_id", org, "access_token", "token-ada"));
        server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob", "last_name", "Stone",
                "unique_id", "bob", "org_id", org, "access_token", "token-bob"));
        ChatClient.setupDomain("localhost", null, null, null);
    }

    /**
     * Starts a token link and returns the collector. Callers inspect it at once, so the callback
     * must already have run.
     */
    private Answer<ChatClientDelegate> link(String token) {
        Answer<ChatClientDelegate> answer = new Answer<>();
        ChatClient.linkWithAccessToken(token, answer);
        return answer;
    }

    @Test
    public void initializeKeepsTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ApplicationDelegate.getContext());
        assertEquals(app.getPackageName(), CameraUtil.APPLICATION_ID);
        assertEquals("5.0.53", ChatClient.getVersion());
    }

    @Test
    public void setupDomainStartsTheEngineWithTheDomainAndCertificateSettings() {
        LinkConfig config = new LinkConfig();
        config.setCertCommonName("cn.localhost");
        config.setCertOrganization("Example Org");
        config.setIgnoreBadCert(true);
        ChatClient.setupDomain("base.localhost", null, null, config);
        assertEquals("base.localhost", ChatClientDelegateImpl.getInstance().getBaseDomain());
        assertEquals("https://base.localhost", server.getServerUrl());
        assertEquals("cn.localhost", server.getCertConfig().certCommonName);
        assertEquals("Example Org", server.getCertConfig().certOrgnization);
        assertTrue(server.getCertConfig().ignorBadCert);

        // With only https and wss domains and no config, the URL comes from the https domain and
        // the cert config is cleared to null.
        ChatClient.setupDomain(null, "api.localhost", "ws.localhost", null);
        assertEquals("api.localhost", ChatClientDelegateImpl.getInstance().getHttpsDomain());
        assertEquals("ws.localhost", ChatClientDelegateImpl.getInstance().getWssDomain());
        assertEquals("https://api.localhost", server.getServerUrl());
        assertNull(server.getCertConfig());
    }

    @Test
    public void linkingBeforeAnyDomainIsSetThrows() {
        // Removing the base domain set in setUp leaves no domain at all, so linking throws before
        // any callback is called.
        ChatClientDelegateImpl.getInstance().setBaseDomain(null);
        try {
            link("token-ada");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Please call setupDomain() first!", e.getMessage());
        }
    }

    @Test
    public void linkWithAccessTokenGivesTheDelegateAndTheProfile() {
        Answer<ChatClientDelegate> answer = link("token-ada");
        assertTrue(answer.completed);
        assertSame(ChatClientDelegateImpl.getInstance(), answer.result);
        assertTrue(ChatClient.isLinked());
        assertSame(answer.result, ChatClient.getClientDelegate());
        MyProfile profile = ChatClient.getMyProfile();
        assertEquals("Ada Lovelace", profile.getName());
        assertEquals("ada", profile.getUniqueId());
        assertEquals(org, profile.getOrgId());
    }

    @Test
    public void refusedSignInReachesOnErrorWithTheSdkCode() {
        // Both an unknown token and an empty one are refused with the same SDK code and message,
        // and neither leaves a link, a delegate or a profile behind.
        for (String token : new String[]{"no-such-token", ""}) {
            Answer<ChatClientDelegate> answer = link(token);
            assertFalse(answer.completed);
            assertEquals(ErrorCodeUtils.SDK_ERROR_AUTHENTICATION_FAILED, answer.errorCode);
            assertEquals("Authentication failed", answer.errorMsg);
            assertFalse(ChatClient.isLinked());
            assertNull(ChatClient.getClientDelegate());
            assertNull(ChatClient.getMyProfile());
        }
    }

    @Test
    public void linkWithUniqueIdSignsInTheUserOfTheOrg() {
        Answer<ChatClientDelegate> wrong = new Answer<>();
        // A wrong secret is refused with the authentication-failure code even though the org id is
        // given explicitly.
        ChatClient.linkWithUniqueId("bob", "key", "wrong-secret", org, wrong);
        assertEquals(ErrorCodeUtils.SDK_ERROR_AUTHENTICATION_FAILED, wrong.errorCode);

        Answer<ChatClientDelegate> answer = new Answer<>();
        // The right key and secret with a null org id still sign in bob; setUp creates only this
        // one org.
        ChatClient.linkWithUniqueId("bob", "key", "secret", null, answer);
        assertTrue(answer.completed);
        assertEquals("bob", ChatClient.getMyProfile().getUniqueId());
    }

    @Test
    public void linkingWhileLinkedUnlinksFirst() {
        // A second link made while Ada is linked still succeeds, and the profile switches to Bob.
        link("token-ada");
        assertTrue(link("token-bob").completed);
        assertEquals("Bob Stone", ChatClient.getMyProfile().getName());
    }

    @Test
    public void unlinkLogsOutAndClearsTheLink() {
        link("token-ada");
        Answer<Void> answer = new Answer<>();
        ChatClient.unlink(answer);
        assertTrue(answer.completed);
        assertFalse(ChatClient.isLinked());
        assertNull(ChatClient.getClientDelegate());

        // Unlinking when nothing is linked is not completed; it reports the authentication-failure
        // code instead.
        Answer<Void> again = new Answer<>();
        ChatClient.unlink(again);
        assertFalse(again.completed);
        assertEquals(ErrorCodeUtils.SDK_ERROR_AUTHENTICATION_FAILED, again.errorCode);
    }

    @Test
    public void setLanguageAppliesTheLocaleAndTellsBrandingOfANonEmptyOne() {
        Application app = RuntimeEnvironment.getApplication();
        // "fr" with "CA" makes Locale.CANADA_FRENCH the default and passes "fr" to branding. The
        // empty language below leaves branding's language unchanged.
        ChatClient.setLanguage(app, "fr", "CA");
        assertEquals(Locale.CANADA_FRENCH, Locale.getDefault());
        assertEquals("fr", OrgBranding.getInstance().getLanguage());
        ChatClient.setLanguage(app, "");
        assertEquals("fr", OrgBranding.getInstance().getLanguage());
    }

    @Test
    public void auditEventsReachTheListenerSetAfterLinking() {
        ChatClientDelegate delegate = link("token-ada").result;
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Plans"));
        // This feed is created before the listener is set, so it must not be reported; only the
        // feed created afterwards counts, giving one event.
        server.createObject("feed", binder, props("text", "before the listener"));

        List<AuditEvent> events = new ArrayList<>();
        delegate.setAuditCallback(events::add);
        String feed = server.createObject("feed", binder, props("text", "hello"));
        assertEquals(1, events.size());
        AuditEvent event = events.get(0);
        assertEquals(org, event.getOrgId());
        assertEquals("ada", event.getUniqueId());
        assertEquals(binder, event.getBinderId());
        assertEquals(feed, event.getFeedId());
        // Each event carries the org and unique id of the linked user, the binder and feed ids,
        // and the action id "feed_created".
        assertEquals("feed_created", event.getActionId());
    }

    @Test
    public void delegateHandsBackItsObjects() {
        ChatClientDelegateImpl delegate = (ChatClientDelegateImpl) link("token-ada").result;
        ChatImpl chat = new ChatImpl(userBinder());
        assertNotNull(delegate.createChatRepo());
        assertNotNull(delegate.createFileRepo(chat));
        assertNotNull(delegate.createUserRepo());
        assertNotNull(delegate.createGlobalSearchController());
        assertNotNull(delegate.getMyTodosController());
        assertNotNull(delegate.createMeetRingController());
        // The appearance manager is handed out as the same instance on each call.
        assertSame(delegate.getAppearanceManager(), delegate.getAppearanceManager());

        NotificationManagerImpl notifications = (NotificationManagerImpl) delegate.getNotificationManager();
        assertEquals("localhost", notifications.getBaseDomain());
        // After switching the delegate from a base domain to split domains, another
        // getNotificationManager call must push the new domains into the notifications object
        // fetched earlier.
        delegate.setBaseDomain(null);
        delegate.setDomain("api.localhost", "ws.localhost");
        delegate.getNotificationManager();
        assertEquals("api.localhost", notifications.getHttpsDomain());
        assertEquals("ws.localhost", notifications.getWssDomain());
    }

    @Test
    public void theLiveMeetsSessionControllerIsNotHandedOutForAnotherMeet() {
        ChatClientDelegate delegate = link("token-ada").result;
        // After linking, the current user is Ada; Bob is looked up by his unique id.
        String ada = server.getCurrentUserId();
        String bob = server.findObjects(MxBinderSdk.TYPE_USER, "unique_id", "bob").get(0);
        // Any failure to start a meet fails the test with the SDK's message.
        LiveMeetManager.OnMeetStartCallback started = new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
            }

            @Override
            public void onMeetStartFailed(int errCode, String errMsg) {
                fail(errMsg);
            }
        };
        LiveMeetManager.getInst().startScheduledMeet(MeetTest.meet(ada, bob, false), null, started, null);
        // Keeps the first meet's session, ends that meet, and starts a second one to be the live
        // meet.
        MeetSession earlier = LiveMeetManager.getInst().getMeetSession();
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        LiveMeetManager.getInst().startScheduledMeet(MeetTest.meet(ada, bob, false), null, started, null);
        // Both the live session and null map to the same controller. The ended earlier session
        // gets a controller holding that earlier session, and null still returns the live
        // controller afterwards.
        MeetSessionController live = delegate.createMeetSessionController(LiveMeetManager.getInst().getMeetSession());
        assertSame(live, delegate.createMeetSessionController(null));
        assertSame(earlier, delegate.createMeetSessionController(earlier).getMeetSession());
        assertSame(live, delegate.createMeetSessionController(null));
        // Leaves the second meet so the LiveMeetManager singleton is not left in a meet for later
        // tests.
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }

    /**
     * Creates a binder as the current user and wraps the user id and binder id as a UserBinder. It
     * must run after linking, so the current user is set.
     */
    private UserBinder userBinder() {
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Plans"));
        return EntityBase.wrap(server.getCurrentUserId(), binder, UserBinder.class);
    }

    @Test
    public void chatControllerRegistersHoldsItsListenersAndBuildsTheChatScreen() {
        ChatClientDelegate delegate = link("token-ada").result;
        UserBinder binder = userBinder();
        ChatControllerImpl controller = (ChatControllerImpl) delegate.createChatController(new ChatImpl(binder));
        // Creating the controller registers it in ActionListenerManager under the binder id and
        // the key "ChatController".
        assertSame(controller, ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController"));

        ChatController.ChatMessageTextFilter filter = text -> text.trim();
        controller.setChatMessageTextFilter(filter);
        assertSame(filter, controller.getChatMessageFilter());
        // The chosen tab is passed to the chat fragment as its "arg_jump_to_tab" argument.
        controller.switchTab(2);
        BinderFragment fragment = (BinderFragment) controller.createChatFragment();
        Bundle args = fragment.getArguments();
        assertEquals(2, args.getInt("arg_jump_to_tab"));
        // The binder travels as a parceled UserBinderVO; unwrapping it must give back a UserBinder
        // equal to the one the chat was built from.
        UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        assertEquals(binder, vo.toUserBinder());

        // cleanup drops the text filter and the registration, while the delegate still hands out a
        // meet session controller for null.
        controller.cleanup();
        assertNull(controller.getChatMessageFilter());
        assertNull(ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController"));
        assertNotNull(delegate.createMeetSessionController(null));
    }
}
