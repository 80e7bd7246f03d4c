/*
 * Robolectric tests that drive the chat screen built by ChatControllerImpl against the SDK object
 * store from SdkFactory, acting through views, long-press menus and back presses and checking both
 * the list and the stored objects. openChat seeds two users, a binder, two memberships and one
 * comment feed before every test, and cleanup releases the controller after it. show attaches the
 * controller's BinderFragment to a fresh FragmentActivity and keeps its inner ChatFragment in
 * chat. Server changes reach the views only after idle drains the main looper, so most checks come
 * after it. menu, pick and longPress rebuild a row's context menu by hand, the way a long press
 * would.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.inWindow;
import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.meet.MeetFlowEditFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The chat screen as the host shows it: ChatController's fragment over the server stand-in, used as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    /**
     * Cleared at the start of openChat and then reseeded, so each test begins from the same
     * objects.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private String binder;
    /**
     * Bob's member object id in the binder, not his user id; the mention check reads the user id
     * back through this member's user_id property.
     */
    private String bob;
    /**
     * Ada's member object id. Several tests use it as actor, assignee or signee so that objects
     * count as the signed-in user's.
     */
    private String me;
    private UserBinder userBinder;
    /**
     * Id of Bob's "hello" feed. With created_time 1 it shows at list position 1, and later feeds
     * with times 2 or 5 sort after it.
     */
    private String hello;
    private ChatControllerImpl controller;
    private FragmentActivity activity;
    private ChatFragment chat;

    @Before
    public void openChat() {
        // Sets up the application-wide delegate, biz server factory and Flaggr before any chat
        // object is created.
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ApplicationDelegate.getInstance().setBizServerFactory(new SDKBizServerFactory("localhost"));
        Flaggr.getInstance().initialize(RuntimeEnvironment.getApplication());
        server.clear();
        // Ada's access_token is the value passed to loginWithAccessToken two lines down, which
        // makes her the current user that later tests read back through getCurrentUserId.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        me = server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        String text = server.createObject("comment", binder, props("text", "hello", "commenter", bob));
        hello = server.createObject("feed", binder, props("type", 102, "actor", bob, "comment", text, "created_time", 1L));
        // Wraps Ada's view of the binder; the controller and the model-level tests both start from
        // this object.
        userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        controller = new ChatControllerImpl(new ChatImpl(userBinder));
    }

    @After
    public void cleanup() {
        // Runs after every test, including ones that already called cleanup themselves, as
        // theHostsControllerConfiguresTheChatHearsItsMembersAndScrolls does.
        controller.cleanup();
    }

    /**
     * Builds a new activity on each call, so calling show twice puts a second fragment from the
     * same controller on screen.
     */
    private void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BinderFragment screen = (BinderFragment) controller.createChatFragment();
        // commitNow attaches the fragment synchronously, so getChatFragment and its view are ready
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        chat = screen.getChatFragment();
        idle();
    }

    private void idle() {
        // Runs every task queued on the main looper so far; without it, rows and indicators driven
        // by server changes are not yet visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        // Looked up on each call, because chat is replaced whenever show runs again.
        return (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
    }

    private DecoratedFeed row(int i) {
        return (DecoratedFeed) list().getAdapter().getItem(i);
    }

    @Test
    public void openingTheChatShowsItsFeeds() {
        show();
        // Footer views are counted by the adapter, so they are subtracted to count only feed rows:
        // 2 here.
        assertEquals(2, list().getAdapter().getCount() - list().getFooterViewsCount());
        assertEquals(hello, row(1).getOriginalFeed().getId());
        // getFeedType is the row's display kind, not the server type; the server type 102 comment
        // shows as kind 1.
        assertEquals(1, row(1).getFeedType());
    }

    @Test
    public void feedsOfOtherMembersAndTheirTypingShowLive() {
        show();
        // Created after the screen is open, so this checks live updates; created_time 2 places it
        // after hello, at position 2.
        String news = server.createObject("feed", binder, props("type", 102, "actor", bob, "created_time", 2L));
        idle();
        assertEquals(3, rows());
        assertEquals(news, row(2).getOriginalFeed().getId());
        // No explicit idle is needed because rows() idles before it counts.
        server.deleteObject(news);
        assertEquals(2, rows());

        // Setting Bob's member typing_time to now makes the indicator appear, labelled with his
        // first name and a trailing ellipsis character.
        server.updateObject(bob, props("typing_time", System.currentTimeMillis()));
        idle();
        View typing = chat.getView().findViewById(R.id.typing_indicator_layout);
        assertEquals(View.VISIBLE, typing.getVisibility());
        assertEquals("Bob is typing\u2026",
                ((TextView) chat.getView().findViewById(R.id.typing_indicator_text)).getText().toString());
    }

    @Test
    public void sendPostsTheFilteredTextWithMentionsALinkAsALinkAndNothingWhenEmpty() {
        // The filter is set before show so the fragment picks it up; here "darn" becomes "d**n".
        controller.setChatMessageTextFilter(text -> text.replace("darn", "d**n"));
        show();
        EditText input = (EditText) chat.getView().findViewById(R.id.et_input);
        View send = chat.getView().findViewById(R.id.btn_send);
        // Whitespace-only input posts nothing, so the row count stays at 2.
        input.setText("  ");
        send.performClick();
        assertEquals(2, rows());

        input.setText("darn, @Bob");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // After a send the input is cleared and the send button goes INVISIBLE, not GONE.
        assertEquals("", input.getText().toString());
        assertEquals(View.INVISIBLE, send.getVisibility());
        BinderFeed sent = row(2).getOriginalFeed();
        assertEquals("d**n, @Bob", sent.getBinderComment().getText());
        // "@Bob" in the text is stored on the comment as a mentions list holding Bob's user id.
        assertEquals(Collections.singletonList(server.getProperty(bob, "user_id")),
                server.getProperty(sent.getBinderComment().getId(), "mentions"));
        // A plain click sends with notifications on; the long click further down sends with
        // suppress_notification true.
        assertEquals(false, server.getProperty(sent.getId(), "suppress_notification"));

        input.setText("https://www.example.com/plans");
        send.performClick();
        // A text that is only a URL posts as a link row, display kind 7.
        assertEquals(7, row(3).getFeedType());

        input.setText("quietly");
        send.performLongClick();
        assertEquals(true, server.getProperty(row(4).getOriginalFeed().getId(), "suppress_notification"));
    }

    @Test
    public void editingMyMessageSavesChangedTextOnlyAndDeletingAsksFirst() {
        show();
        EditText input = (EditText) chat.getView().findViewById(R.id.et_input);
        input.setText("plan A");
        chat.getView().findViewById(R.id.btn_send).performClick();
        BinderFeed mine = row(2).getOriginalFeed();

        // Edit loads the message text back into the input and shows the save bar.
        pick(2, "Edit");
        assertEquals("plan A", input.getText().toString());
        View hold = chat.getView().findViewById(R.id.btn_hold_talk);
        // Passes when the hold-to-talk button is hidden, or shown without covering the input.
        assertFalse("the hold button leaves the text being edited free",
                hold.isShown() && Rect.intersects(inWindow(hold), inWindow(input)));
        // Saving unchanged text writes nothing, so the comment is not marked modified.
        chat.getView().findViewById(R.id.tv_save).performClick();
        assertFalse(mine.getBinderComment().isModified());

        pick(2, "Edit");
        input.setText("plan B");
        chat.getView().findViewById(R.id.tv_save).performClick();
        assertEquals("plan B", mine.getBinderComment().getText());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layout_edit_chat).getVisibility());

        // Recall only opens a confirmation dialog; the feed keeps type 102 until the positive
        // button is clicked and the looper idles, then it becomes 104 and loses its comment.
        pick(2, "Recall");
        assertEquals(102, mine.getType());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(104, mine.getType());
        assertNull(row(2).getOriginalFeed().getBinderComment());
    }

    @Test
    public void theLongPressMenuOffersWhatTheFeedAndTheMemberAllow() {
        show();
        // Bob's message offers four items in this order; Edit and Recall appear only for the
        // user's own message, as the list for row 2 shows below.
        assertEquals(Arrays.asList("Bookmark", "Copy to", "Copy", "Add a To-Do"), menu(1));
        pick(1, "Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Bookmarking sets is_favorite on the feed, and the first item then reads "Remove
        // bookmark".
        pick(1, "Bookmark");
        assertEquals(true, server.getProperty(hello, "is_favorite"));
        assertEquals("Remove bookmark", menu(1).get(0));

        EditText input = (EditText) chat.getView().findViewById(R.id.et_input);
        input.setText("mine");
        chat.getView().findViewById(R.id.btn_send).performClick();
        assertEquals(Arrays.asList("Bookmark", "Copy to", "Copy", "Edit", "Add a To-Do", "Recall"), menu(2));
    }

    @Test
    public void aPureToDoShowsAsAFlowRowWhoseMenuOffersDelete() {
        String flow = server.createObject(BinderFlow.TYPE, binder, props("name", "Launch"));
        // A feed of type 740 that refers to a flow shows as display kind 27, and its menu includes
        // Delete.
        server.createObject("feed", binder, props("type", 740, "actor", me, "flow", flow, "created_time", 2L));
        show();
        assertEquals(27, row(2).getFeedType());
        assertTrue(menu(2).contains("Delete"));
    }

    @Test
    public void editOnTheFeedOfMyUnstartedMeetOpensItsEditor() {
        // A separate meet binder in which the current user is a member; the flow points at it as
        // base_object, and the chat's type 800 feed refers to both.
        String meet = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Standup", "is_meet", true));
        server.createObject("member", meet, props("user_id", server.getCurrentUserId(), "access_type", 300));
        String flow = server.createObject(BinderFlow.TYPE, binder, props("base_object", meet, "base_object_type", 60));
        server.createObject("feed", binder, props("type", 800, "actor", me, "meet", meet, "flow", flow, "created_time", 2L));
        show();
        pick(2, "Edit");
        // Edit starts an MXStackActivity-style intent naming MeetFlowEditFragment. Its argument
        // bundle carries a Parcels-wrapped UserBinderVO under "UserBinderVO" whose binder is the
        // meet.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetFlowEditFragment.class.getName(), edit.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        UserBinderVO vo = Parcels.unwrap(edit.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS).getParcelable("UserBinderVO"));
        assertEquals(meet, vo.toUserBinder().getBinderId());
    }

    @Test
    public void theDraftIsKeptAndTheBackKeyClosesTheOpenPanelFirst() {
        show();
        ((EditText) chat.getView().findViewById(R.id.et_input)).setText("half a thought");
        // Removing the fragment and showing a new one from the same controller checks that the
        // draft text is kept by the controller.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        show();
        assertEquals("half a thought", ((EditText) chat.getView().findViewById(R.id.et_input)).getText().toString());

        View panel = chat.getView().findViewById(R.id.layout_emojicon);
        chat.getView().findViewById(R.id.iv_emoji).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // onBackPressed returns true when it closed an open panel and false when there was nothing
        // to close.
        assertTrue(chat.onBackPressed());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(chat.onBackPressed());
    }

    @Test
    public void backClosesTheOpenEmojiPanelBeforeTheChatGoesInTheAppAndForTheHost() {
        UserBinderVO vo = new UserBinderVO();
        vo.objectId = server.getCurrentUserId();
        vo.itemId = binder;
        // The app's own BinderActivity opens the chat from a UserBinderVO extra holding the
        // current user id and the binder id.
        BinderActivity chatActivity = Robolectric.buildActivity(BinderActivity.class,
                new Intent().putExtra("UserBinderVO", Parcels.wrap(vo))).setup().get();
        idle();
        View shown = ((BinderFragment) chatActivity.findFragmentByTag(BinderFragment.class.getName()))
                .getChatFragment().getView();
        shown.findViewById(R.id.iv_emoji).performClick();
        // The first back only closes the emoji panel; the activity finishes only on the second
        // back.
        chatActivity.onBackPressed();
        assertEquals(View.GONE, shown.findViewById(R.id.layout_emojicon).getVisibility());
        assertFalse(chatActivity.isFinishing());
        chatActivity.onBackPressed();
        assertTrue(chatActivity.isFinishing());

        show();
        chat.getView().findViewById(R.id.iv_emoji).performClick();
        // A host without an activity back key uses closeTodoDetail, which also closes the emoji
        // panel and reports true.
        assertTrue(controller.closeTodoDetail());
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layout_emojicon).getVisibility());
    }

    @Test
    public void theHostsControllerConfiguresTheChatHearsItsMembersAndScrolls() {
        ChatConfig config = new ChatConfig();
        // ARGB colour, checked against the chat view's ColorDrawable background; the disabled feed
        // menu makes every long-press menu empty.
        config.setChatBackgroundColor(0xFF336699);
        config.setMessageFeedMenuEnabled(false);
        controller.setChatConfig(config);
        List<String> heard = new ArrayList<>();
        // Listeners receive the member as a UserImpl; the clicks below are sent straight to
        // onItemClick for Bob's row 1.
        controller.setMemberAvatarClickedActionListener((v, user) -> heard.add("profile " + ((UserImpl) user).getName()));
        controller.setMemberAvatarLongClickedActionListener((v, user) -> heard.add("mention " + ((UserImpl) user).getName()));
        show();
        assertEquals(0xFF336699, ((ColorDrawable) chat.getView().getBackground()).getColor());
        assertEquals(Collections.emptyList(), menu(1));
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.AVATAR, row(1), list(), null);
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.AVATAR_LONG, row(1), list(), null);
        assertEquals(Arrays.asList("profile Bob", "mention Bob"), heard);

        // The test advances the main looper clock two seconds before checking that hello, position
        // 1, is selected.
        controller.scrollToFeed(hello);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, list().getSelectedItemPosition());
        // closeTodoDetail returns true once for the opened to-do and false once nothing is open.
        controller.openTodo("t1");
        assertTrue(controller.closeTodoDetail());
        assertFalse(controller.closeTodoDetail());

        controller.cleanup();
        // After cleanup the controller is no longer registered for the binder under
        // "ChatController", and closeTodoDetail still returns false.
        assertNull(ActionListenerManager.getInstance().getObject(binder, "ChatController"));
        assertFalse(controller.closeTodoDetail());
    }

    @Test
    public void removingTheUserClosesTheChatAndOpensTheTimeline() {
        UserBinderVO vo = new UserBinderVO();
        vo.objectId = server.getCurrentUserId();
        vo.itemId = binder;
        Intent intent = new Intent().putExtra("UserBinderVO", Parcels.wrap(vo));
        BinderActivity chatActivity = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        idle();
        // Deleting Ada's membership removes her from the binder; the chat activity then finishes
        // and starts a stack activity for TimelineFragment.
        server.deleteObject(me);
        idle();
        assertTrue(chatActivity.isFinishing());
        assertEquals("com.belrazo.binder.ui.timeline.TimelineFragment", shadowOf(chatActivity).getNextStartedActivity()
                .getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void theChatModelAnswersFromTheServer() {
        // Model-level checks, with no UI involved.
        Chat chat = new ChatImpl(userBinder);
        assertNotNull(chat.getChatDetail());
        assertEquals("Ada", ((UserImpl) chat.getOwner()).getName());
        // Bob is the last feed's member because hello is the newest feed.
        assertEquals("Bob", ((UserImpl) chat.getLastFeedMember()).getName());
        assertNull(chat.getCategory());

        String work = server.createObject(UserCategory.TYPE, server.getCurrentUserId(), props("name", "Work"));
        UserCategory category = EntityBase.wrap(server.getCurrentUserId(), work, UserCategory.class);
        // CategoryImpl is compared by value, so a new wrapper over the same category equals the
        // one the chat reports. Moving to null takes the chat out of its category.
        chat.moveToCategory(new CategoryImpl(category), null);
        assertEquals(new CategoryImpl(category), chat.getCategory());
        chat.moveToCategory(null, null);
        assertNull(chat.getCategory());

        List<List<Chat>> listed = new ArrayList<>();
        new ChatRepoImpl().getChatList(new ApiCallback<List<Chat>>() {
            @Override
            public void onCompleted(List<Chat> chats) {
                listed.add(chats);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        // listed is read straight after the call with no idle, so the test relies on onCompleted
        // running before getChatList returns; if onError ran instead, listed would stay empty and
        // get(0) would throw.
        assertEquals(binder, listed.get(0).get(0).getId());
    }

    @Test
    public void theChatsCountsAnswerFromItsObjectsForTheSignedInUser() {
        Chat model = new ChatImpl(userBinder);
        // Two to-dos: the one without is_completed is open and assigned to Ada, which gives 2
        // total, 1 open and 1 assigned to her.
        server.createObject(BinderTodo.TYPE, binder, props("name", "Draft", "assignee", me));
        server.createObject(BinderTodo.TYPE, binder, props("name", "Sent", "is_completed", true));
        // One signature file with Ada as signee counts once among sign files and once as her turn.
        String contract = server.createObject(SignatureFile.TYPE, binder, props("sign_status", 20));
        server.createObject(BinderSignee.TYPE, contract, props("actor", me));
        assertEquals(2, model.getTotalTodosCount());
        assertEquals(1, model.getOpenTodosCount());
        assertEquals(1, model.getAssignToMeTodosCount());
        assertEquals(1, model.getSignFilesCount());
        assertEquals(1, model.getMyTurnSignFilesCount());

        // Starts at 1, from Bob's hello. A newer Bob feed at time 5 raises it to 2 and becomes the
        // last content and timestamp, and markAsRead brings it back to 0.
        assertEquals(1, model.getUnreadFeedCount());
        String text = server.createObject("comment", binder, props("text", "news", "commenter", bob));
        server.createObject("feed", binder, props("type", 102, "actor", bob, "comment", text, "created_time", 5L));
        assertEquals(2, model.getUnreadFeedCount());
        assertEquals("news", model.getLastFeedContent());
        assertEquals(5L, model.getLastFeedTimeStamp());
        model.markAsRead(null);
        assertEquals(0, model.getUnreadFeedCount());
    }

    private int rows() {
        idle();
        // Idles first, so the count includes server changes that are still pending.
        return list().getAdapter().getCount() - list().getFooterViewsCount();
    }

    /** The long-press menu of the row. */
    private List<String> menu(int position) {
        // Titles come back in menu order; an empty list means no menu items.
        List<String> titles = new ArrayList<>();
        for (MenuItem item : longPress(position)) {
            titles.add(item.getTitle().toString());
        }
        return titles;
    }

    /** Long-presses the row and picks the item of its menu. */
    private void pick(int position, String title) {
        // Picks the first item whose title matches exactly, then idles so the action's effects
        // show; a missing title fails with an AssertionError that names it.
        for (MenuItem item : longPress(position)) {
            if (title.equals(item.getTitle().toString())) {
                chat.onContextItemSelected(item);
                idle();
                return;
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    private List<MenuItem> longPress(int position) {
        idle();
        // getChildAt indexes only visible children, so the adapter position is shifted by the
        // first visible position. The row must be on screen.
        View rowView = list().getChildAt(position - list().getFirstVisiblePosition());
        // Reports the long press on this feed to the fragment, as the adapter would, before the
        // menu is built.
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.CONTAINER_LONG, row(position), rowView, null);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the builder through the row's registered context-menu creation, the same path a
        // real long press takes.
        rowView.createContextMenu(menu);
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
        }
        return items;
    }
}
