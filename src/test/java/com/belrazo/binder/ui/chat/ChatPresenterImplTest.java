/*
 * Drives ChatPresenterImpl against the SDK from SdkFactory and a proxy ChatView that files the
 * arguments of every call under the method's name in `told`, then asserts on those records and on
 * server properties. openChat seeds two users, a binder with two members, a join feed and a
 * comment feed, and logs in as Ada. It then initializes the presenter, marks it front and only
 * then attaches the view, so the initial load is recorded. Tests read the latest recorded
 * arguments through lastList and compare feeds by id through ids.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat presenter over the model and the server stand-in, with a view that records what it is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPresenterImplTest {

    /**
     * clear() in openChat empties this before each test, so objects left by an earlier test cannot
     * show up in the presenter's lists.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    /**
     * Maps a view method name to one argument array per call, in call order. A missing key means
     * the method was never called, which the tests check with containsKey and assertNull.
     */
    private final Map<String, List<Object[]>> told = new HashMap<>();
    /**
     * Field initializers run in declaration order, so `told` already exists when the proxy
     * captures it here.
     */
    private final ChatView view = recordingView(told);
    private final ChatPresenterImpl presenter = new ChatPresenterImpl();
    private String binder;
    /**
     * Holds Bob's member id, not his user id; tests that need the user read it from the member's
     * user_id property.
     */
    private String bob;
    private String joined;
    private String hello;

    @Before
    public void openChat() {
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server.clear();
        // Only Ada carries the access token "t", so the login below makes her the current user.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        server.loginWithAccessToken("t");
        // The unread count starts at 2 so the opening test can see the presenter reset it to 0.
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans", "unread_feed_count", 2));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        joined = server.createObject("feed", binder, props("type", 500, "actor", bob, "created_time", 1L));
        // The text lives in its own comment object, which the hello feed refers to by id.
        String text = server.createObject("comment", binder, props("text", "hello", "commenter", bob));
        hello = server.createObject("feed", binder, props("type", 102, "actor", bob, "comment", text));

        // The binder is wrapped under Ada, the parent it was created with.
        UserBinder userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        presenter.initialize(userBinder);
        presenter.setFront(true);
        // The view is attached last, after initialize and setFront, so the progress and list calls
        // of the first load reach the recorder.
        presenter.onViewCreate(view);
    }

    @After
    public void cleanup() {
        presenter.cleanup();
    }

    @Test
    public void openingShowsTheFeedsOldestFirstAndMarksTheChatRead() {
        // Exactly one show/hide progress pair surrounds the initial load.
        assertEquals(1, told.get("showProgress").size());
        assertEquals(1, told.get("hideProgress").size());
        // Argument 1 of setListItems is the list and argument 0 a flag; the test expects the flag
        // to be true.
        List<BinderFeed> feeds = lastList("setListItems", 1);
        assertEquals(Arrays.asList(joined, hello), ids(feeds));
        assertEquals(true, told.get("setListItems").get(0)[0]);
        assertEquals("Bob joined", presenter.getFeedContentText(feeds.get(0)));
        // Both members, Ada and Bob, reach the view.
        assertEquals(2, lastList("reloadBinderMembers", 0).size());
        assertEquals(true, told.get("refreshSendChatUI").get(0)[0]);
        // Opening the chat wrote the unread count back from 2 to 0.
        assertEquals(0, server.getProperty(binder, "unread_feed_count"));
    }

    @Test
    public void feedsAndTypingOfOtherMembersReachTheView() {
        // A feed created after the view is attached arrives as a one-element notifyItemsAdded
        // list; the update and delete below follow the same path.
        String news = server.createObject("feed", binder, props("type", 102, "actor", bob));
        assertEquals(Collections.singletonList(news), ids(lastList("notifyItemsAdded", 0)));
        server.updateObject(news, props("is_favorite", true));
        assertEquals(Collections.singletonList(news), ids(lastList("notifyItemsUpdated", 0)));
        server.deleteObject(news);
        assertEquals(Collections.singletonList(news), ids(lastList("notifyItemsDeleted", 0)));

        // Changing typing_time on Bob's member reaches the view with the member and the new time,
        // 42.
        server.updateObject(bob, props("typing_time", 42L));
        Object[] typing = told.get("updateTypingIndicator").get(0);
        assertEquals(bob, ((BinderMember) typing[0]).getId());
        assertEquals(42L, typing[1]);
    }

    @Test
    public void sendingPostsTheFilteredTextWithItsMentionsAndNothingWhenEmpty() {
        // Text of only spaces sends nothing, so no notifyItemsAdded key is ever created.
        presenter.createCommentOffline("  ", null, 0, null, null);
        assertFalse(told.containsKey("notifyItemsAdded"));

        String bobUser = (String) server.getProperty(bob, "user_id");
        // "**hi**" is stored as text "[b]hi[/b]" while the raw input is kept as rich text, and the
        // mentioned user id is written to the comment's mentions.
        presenter.createCommentOffline("**hi** @Bob", null, 0, null, Collections.singletonList(bobUser));
        BinderFeed sent = lastList("notifyItemsAdded", 0).get(0);
        assertTrue(sent.isSentFromMyself());
        assertEquals(102, sent.getType());
        assertEquals("[b]hi[/b] @Bob", sent.getBinderComment().getText());
        assertEquals("**hi** @Bob", sent.getBinderComment().getRichText());
        assertEquals(Collections.singletonList(bobUser), server.getProperty(sent.getBinderComment().getId(), "mentions"));
    }

    @Test
    public void editingWithTheSameTextChangesNothingAndANewTextUpdatesTheMessage() {
        presenter.createCommentOffline("plan A", null, 0, null, null);
        BinderFeed mine = lastList("notifyItemsAdded", 0).get(0);

        // Resubmitting the unchanged text fires no update and leaves the comment unmodified.
        presenter.updateCommentOffline(mine, "plan A", null);
        assertNull(told.get("notifyItemsUpdated"));
        assertFalse(mine.getBinderComment().isModified());

        presenter.updateCommentOffline(mine, "plan B", null);
        assertEquals(Collections.singletonList(mine.getId()), ids(lastList("notifyItemsUpdated", 0)));
        assertEquals("plan B", mine.getBinderComment().getText());
        assertTrue(mine.getBinderComment().isModified());

        // Index 1 of the first list is the hello feed, posted by Bob; editing another member's
        // message leaves its text as it was.
        BinderFeed others = lastList("setListItems", 1).get(1);
        presenter.updateCommentOffline(others, "not mine", null);
        assertEquals("hello", others.getBinderComment().getText());
    }

    /** A chat view that records what it is told: the arguments of each call, under the method's name. */
    static ChatView recordingView(Map<String, List<Object[]>> told) {
        // The handler returns null for every method, so any ChatView method that returns a value
        // gives the presenter null.
        return (ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(), new Class<?>[]{ChatView.class},
                (proxy, method, args) -> {
                    // Proxy passes null as args for methods with no parameters, so such calls are
                    // stored as null entries.
                    told.computeIfAbsent(method.getName(), name -> new ArrayList<>()).add(args);
                    return null;
                });
    }

    /** The list the view was last handed by the method, as the argument at the index. */
    @SuppressWarnings("unchecked")
    private List<BinderFeed> lastList(String method, int arg) {
        // Throws NullPointerException if the method was never called; callers only ask for methods
        // the test has already triggered.
        List<Object[]> calls = told.get(method);
        return (List<BinderFeed>) calls.get(calls.size() - 1)[arg];
    }

    /**
     * Keeps list order, so comparisons against Arrays.asList also check the order of the feeds.
     */
    private static List<String> ids(List<BinderFeed> feeds) {
        List<String> ids = new ArrayList<>();
        for (BinderFeed feed : feeds) {
            ids.add(feed.getId());
        }
        return ids;
    }
}
