/*
 * Exercises the chat's file, page, to-do, share, copy, delete and upload actions through
 * ChatControllerImpl and the chat fragment it creates, hosted in a plain FragmentActivity. Before
 * each test the server holds Ada, her binder "Plans" and her member; a new controller is built
 * over that binder, and showChat adds the controller's BinderFragment, keeping the activity in
 * `screen` and its ChatFragment in `chat`. Context-menu actions go through menu(), which builds a
 * menu item pointing at a feed's row. Activities the chat starts are built from Robolectric's
 * recorded intents, through chooser(). Host listeners set on the controller append to `heard`, and
 * cleanup destroys the screen, cleans up the controller and clears the global
 * ActionListenerManager.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.BotCallbackServer;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import ezvcard.VCard;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat's file, page and to-do jobs from the chat screen, over the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    /**
     * What host listeners set on the controller record, in call order.
     */
    private final List<Object> heard = new ArrayList<>();
    private UserBinder userBinder;
    private ChatControllerImpl controller;
    private String binder;
    private String ada;
    /**
     * Ada's member id; every feed made here uses it as actor.
     */
    private String member;
    /**
     * Set by each fileFeed call to the resource it made, so tests can read its public_token or
     * delete it.
     */
    private String resource;
    /**
     * Replaced by each showChat call; cleanup destroys only the latest one.
     */
    private ActivityController<FragmentActivity> screen;
    private ChatFragment chat;

    @Before
    public void openChat() {
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        server.clear();
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        member = server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        // A new controller per test, so listeners set in one test start out unset in the next.
        controller = new ChatControllerImpl(new ChatImpl(userBinder));
    }

    @After
    public void cleanup() {
        // Null when a test never showed the chat.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        controller.cleanup();
        // The listener registry is global, so it is cleared here or listeners would carry into the
        // next test.
        ActionListenerManager.getInstance().clear();
    }

    @Test
    public void theAddButtonOpensThePanelTheTipShowsOnceAndTheHostsListenerTakesOver() {
        View chat = showChat();
        View add = chat.findViewById(R.id.iv_addbutton);
        View panel = chat.findViewById(R.id.layout_chat_buttons);
        assertEquals(View.GONE, panel.getVisibility());
        chat.findViewById(R.id.et_input).requestFocus();
        add.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(((android.view.ViewGroup) panel).getChildAt(0));
        add.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // The tip shows after a delay; idling 100 ms of main-looper time lets it appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.dismiss();
        // Dismissing the tip stores false under "sharing_content_tips", the key that keeps it from
        // showing again.
        assertEquals(false, SPUtils.get(app, "sharing_content_tips", true));

        // Once a host listener is set, the add button is handed to it instead of opening the
        // panel.
        controller.setAddFilesActionListener((v, nothing) -> heard.add(v));
        screen.pause().stop().destroy();
        chat = showChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The latest popup is still the first tip, so the reopened chat showed no new one.
        assertFalse(shadowOf(app).getLatestPopupWindow() != tip);
        chat.findViewById(R.id.iv_addbutton).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.layout_chat_buttons).getVisibility());
        assertEquals(1, heard.size());
    }

    @Test
    public void aFilesPublicLinkIsSharedOrTheHostsListenerGetsItAndARefusalShowsAnError() {
        String feed = fileFeed("plan.txt");
        showChat();
        // After item 113 the chat starts a chooser whose EXTRA_INTENT carries the link as
        // EXTRA_TEXT.
        menu(feed, 113);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("https://localhost/view/" + server.getProperty(resource, "public_token"), link);

        controller.setShareActionListener((v, data) -> heard.add(data.getShareLink()));
        menu(feed, 113);
        assertEquals(link, heard.get(0));
        // With the listener set, the link goes to the host and no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the resource gone the share fails; the listener is cleared so the failure shows as
        // a toast.
        server.deleteObject(resource);
        controller.setShareActionListener(null);
        menu(feed, 113);
        assertEquals(app.getString(R.string.Resource_are_not_ready_for_sharing_Please_try_again),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareOptionsMailAFilesLinkToTheAddressTypedInTheInviteScreen() {
        String feed = fileFeed("plan.txt");
        showChat();
        menu(feed, 113);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The chooser's first extra option is the mail intent, which opens InviteMembersActivity.
        Intent mail = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        ActivityController<InviteMembersActivity> invite = Robolectric.buildActivity(InviteMembersActivity.class, mail)
                .setup();
        ((EditText) invite.get().findViewById(R.id.et_emails)).setText("bob@example.com");
        invite.get().findViewById(R.id.btn_right_text).performClick();
        assertTrue(invite.get().isFinishing());
        invite.pause().stop().destroy();
        // Sending creates a "mail" object for the typed address, whose "url" is the file's view
        // link.
        String mailed = server.findObjects("mail", "email", "bob@example.com").get(0);
        assertEquals("https://localhost/view/" + server.getProperty(resource, "public_token"),
                server.getProperty(mailed, "url"));
    }

    @Test
    public void aMeetFeedSharesTheMeetLinkAndARecordingFeedTheRecordingsPublicLink() {
        String meet = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Standup",
                "meet_url", "https://localhost/meet/42"));
        server.createObject("member", meet, props("user_id", ada, "access_type", 300));
        String recording = server.createObject(BinderResource.TYPE, meet, props("name", "rec.mp4", "sequence", 7L));
        // The meet feed points at the Standup binder, whose meet_url is what gets shared.
        String meetFeed = server.createObject("feed", binder, props("type", 800, "actor", member, "meet", meet));
        // record_sequence 7 matches the recording resource made with sequence 7, so sharing this
        // feed gives that resource's link.
        String recordFeed = server.createObject("feed", binder, props("type", 804, "actor", member, "meet", meet,
                "record_sequence", 7L));
        showChat();

        menu(meetFeed, 113);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("https://localhost/meet/42",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        controller.setShareActionListener((v, data) -> heard.add(data.getShareLink()));
        menu(recordFeed, 113);
        assertEquals(Collections.singletonList("https://localhost/view/" + server.getProperty(recording,
                "public_token")), heard);
    }

    @Test
    public void downloadAsksForTheAddressAndDownloadsIntoDownloadsUnlessTheServerRefuses() {
        String feed = fileFeed("plan.txt");
        showChat();
        menu(feed, 114);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Nothing is queued yet: the download waits for the storage permission the chat requested.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        grantStorage();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals("https://localhost/board/" + binder + "/resource/" + resource + "?download=1&t="
                + server.getProperty(resource, "public_token"), request.getUri().toString());
        // The file keeps its own name and is saved in the public Download directory.
        assertTrue(request.getDestination().toString().endsWith("/Download/plan.txt"));

        server.deleteObject(resource);
        menu(feed, 114);
        // With the resource deleted, the second attempt queues nothing, so the count stays at one.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theDownloadDialogFetchesTheFileOverHttpFromTheDomainSetAndShowsARefusal() throws Exception {
        BotCallbackServer http = new BotCallbackServer(server);
        // The callback server also serves the file here: its domain becomes the chat's domain.
        ChatClient.setupDomain(http.start(), null, null, null);
        // Flaggr gets a context whose resources read R.bool.enable_ignore_https_in_download as
        // true and leave every other boolean unchanged.
        Flaggr.getInstance().initialize(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returns itself, so a call for the application context still reaches the
                // overriding resources and not the plain application.
                return this;
            }

            @Override
            public Resources getResources() {
                return new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                        app.getResources().getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.enable_ignore_https_in_download || super.getBoolean(id);
                    }
                };
            }
        });
        try {
            String feed = fileFeed("plan.txt");
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "plan.txt");
            // Removes any earlier copy, so a file found afterwards must come from this download.
            saved.delete();
            showChat();
            menu(feed, 114);
            grantStorage();
            awaitDialogClosed();
            // fileFeed stores the name's bytes as content, so the saved file reads "plan.txt".
            assertEquals("plan.txt", FileUtils.readFileToString(saved, "UTF-8"));

            // Once the content is gone the server can no longer serve the file, and the test
            // expects a failure toast.
            server.updateObject(resource, props("content", null));
            menu(feed, 114);
            awaitDialogClosed();
            assertEquals(app.getString(R.string.Download_failed), ShadowToast.getTextOfLatestToast());
            // The failed download leaves the earlier file unchanged.
            assertEquals("plan.txt", FileUtils.readFileToString(saved, "UTF-8"));
        } finally {
            http.stop();
            Flaggr.getInstance().initialize(app);
        }
    }

    @Test
    public void textAndFilesAreCopiedToTheBinderChosenAndTheHostHearsOfTheCopy() {
        String other = otherBinder();
        String comment = server.createObject("comment", binder, props("text", "hello", "commenter", member));
        String text = server.createObject("feed", binder, props("type", 102, "actor", member, "comment", comment));
        String feed = fileFeed("plan.txt");
        controller.setCopyFileEventListener(chat -> heard.add(chat.getId()));
        showChat();

        menu(text, 103);
        // Picking "Other" forwards the message; the copy is the second type-102 feed on the
        // server.
        pick(chooser(), "Other");
        BinderFeed forwarded = EntityBase.wrap(other, server.findObjects("feed", "type", 102).get(1), BinderFeed.class);
        assertEquals(other, server.getParentId(forwarded.getId()));
        assertEquals("hello", forwarded.getBinderComment().getText());

        menu(feed, 117);
        MXStackActivity chooser = chooser();
        pick(chooser, "Other");
        // A file copy asks for "Other" twice in the same chooser before it is made.
        pick(chooser, "Other");
        assertEquals("plan.txt", server.getProperty(server.listChildren(other, BinderFile.TYPE).get(0), "name"));
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
        // Two copies were made but the host heard of one, with Other's id.
        assertEquals(Collections.singletonList(other), heard);
    }

    @Test
    public void pagesAreCopiedToTheBinderChosenAndSuccessShows() {
        String other = otherBinder();
        String file = server.createObject(BinderFile.TYPE, binder, props("name", "deck.pdf"));
        // A page of deck.pdf; copying the feed creates a new deck.pdf under Other holding one
        // page.
        String page = server.createObject(BinderPage.TYPE, file, props("type", 10));
        String feed = server.createObject("feed", binder, props("type", 260, "actor", member,
                "pages", Collections.singletonList(page)));
        showChat();

        menu(feed, 117);
        MXStackActivity chooser = chooser();
        pick(chooser, "Other");
        pick(chooser, "Other");
        String copy = server.listChildren(other, BinderFile.TYPE).get(0);
        assertEquals("deck.pdf", server.getProperty(copy, "name"));
        assertEquals(1, server.listChildren(copy, BinderPage.TYPE).size());
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toDosAreMadeFromAMessageAndAFileShowAsFeedsAndAreForwarded() {
        String other = otherBinder();
        String comment = server.createObject("comment", binder, props("text", "Buy milk", "commenter", member));
        String text = server.createObject("feed", binder, props("type", 102, "actor", member, "comment", comment));
        String file = fileFeed("plan.txt");
        showChat();

        // Item 104 on a message makes a to-do named after the message text, plus a feed for it.
        menu(text, 104);
        String todo = server.listChildren(binder, BinderTodo.TYPE).get(0);
        assertEquals("Buy milk", server.getProperty(todo, "name"));
        String todoFeed = server.findObjects("feed", "todo", todo).get(0);
        assertTrue(rowOf(todoFeed) >= 0);

        // Item 139 on a file asks for a name in a dialog; the to-do it makes holds one reference
        // to the file.
        menu(file, 139);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Review plan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String fileTodo = server.listChildren(binder, BinderTodo.TYPE).get(1);
        assertEquals("Review plan", server.getProperty(fileTodo, "name"));
        assertEquals(1, server.listChildren(fileTodo, BinderReference.TYPE).size());

        // Item 107 forwards the to-do feed; the to-do is copied to Other by name.
        menu(todoFeed, 107);
        pick(chooser(), "Other");
        assertEquals("Buy milk", server.getProperty(server.listChildren(other, BinderTodo.TYPE).get(0), "name"));
    }

    @Test
    public void aToDoTappedInTheChatOpensItsDetailUnlessTheHostsListenerTakesOver() {
        String todo = server.createObject(BinderTodo.TYPE, binder, props("name", "Review"));
        String feed = server.createObject("feed", binder, props("type", 600, "actor", member, "todo", todo));
        String soon = server.createObject("comment", todo, props("text", "soon", "commenter", member));
        // A comment feed for the same to-do, whose text closes the detail view.
        server.createObject("feed", binder, props("type", 605, "actor", member, "todo", todo, "comment", soon));
        showChat();
        BinderTodo binderTodo = row(feed).getOriginalFeed().getTodo();
        // The to-do detail opens in the parent fragment's view, starting with the name and ending
        // with ": soon".
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO, row(feed), null, binderTodo);
        String detail = ((TextView) chat.getParentFragment().getView().findViewById(R.id.binder_todo_detail))
                .getText().toString();
        assertTrue(detail, detail.startsWith("Review") && detail.endsWith(": soon"));
        // Closing reports true once, when a detail was shown, and false once none is left.
        assertTrue(controller.closeTodoDetail());
        assertNull(chat.getParentFragment().getView().findViewById(R.id.binder_todo_detail));
        assertFalse(controller.closeTodoDetail());

        controller.setOpenTodoActionListener(new ActionListener<Todo>() {
            @Override
            public void onAction(View view, Todo data) {
                heard.add(((TodoImpl) data).getTodo().getId());
            }
        });
        // With the host listener set, the tap goes to the host with the to-do's id and no detail
        // opens.
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.TODO_ACTIVITIES, row(feed), null,
                binderTodo);
        assertEquals(Collections.singletonList(todo), heard);
        assertFalse(controller.closeTodoDetail());
    }

    @Test
    public void aMessageAndAToDoThreadAndPageCommentEditedInTheChatChangeOnTheServerAndInTheirRows() {
        String comment = server.createObject("comment", binder, props("text", "Buy milk", "commenter", member));
        String text = server.createObject("feed", binder, props("type", 102, "actor", member, "comment", comment));
        String todo = server.createObject(BinderTodo.TYPE, binder, props("name", "Review"));
        String todoComment = server.createObject("comment", todo, props("text", "soon", "commenter", member));
        String todoFeed = server.createObject("feed", binder, props("type", 605, "actor", member, "todo", todo,
                "comment", todoComment));
        String flow = server.createObject(BinderFlow.TYPE, binder, props("name", "Launch"));
        String flowComment = server.createObject("comment", flow, props("text", "go", "commenter", member));
        String flowFeed = server.createObject("feed", binder, props("type", 630, "actor", member, "flow", flow,
                "comment", flowComment));
        String page = server.createObject(BinderPage.TYPE, binder, props("type", 10));
        String pageComment = server.createObject("comment", page, props("text", "nice", "commenter", member));
        String pageFeed = server.createObject("feed", binder, props("type", 260, "actor", member,
                "pages", Collections.singletonList(page), "comment", pageComment));
        View view = showChat();

        // Each entry holds the feed, the menu item id as text, the comment edited and its new
        // text.
        for (String[] edit : new String[][]{{text, "111", comment, "Buy oat milk"}, {todoFeed, "125", todoComment,
                "today"}, {flowFeed, "121", flowComment, "go now"}, {pageFeed, "123", pageComment, "very nice"}}) {
            menu(edit[0], Integer.parseInt(edit[1]));
            ((EditText) view.findViewById(R.id.et_input)).setText(edit[3]);
            view.findViewById(R.id.tv_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(edit[3], server.getProperty(edit[2], "text"));
            ListView list = (ListView) view.findViewById(R.id.lv_chat_content_list);
            ArrayList<View> found = new ArrayList<>();
            // The row is built fresh from the adapter to check that it shows the new text.
            list.getAdapter().getView(rowOf(edit[0]), null, list).findViewsWithText(found, edit[3],
                    View.FIND_VIEWS_WITH_TEXT);
            assertFalse(found.isEmpty());
        }
    }

    @Test
    public void aVideoIsHandedToThePlayerAppAndAContactCardIsSavedOrShown() throws Exception {
        File clip = File.createTempFile("clip", ".mp4");
        // Page type 70 points at the temp clip through vector_path.
        String page = server.createObject(BinderPage.TYPE, binder, props("type", 70, "vector_path", clip.getPath()));
        String video = server.createObject("feed", binder, props("type", 200, "actor", member,
                "pages", Collections.singletonList(page)));
        String card = fileFeed("ada.vcf");
        showChat();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.VIDEO, row(video), null, null);
        Intent played = shadowOf(app).getNextStartedActivity();
        assertEquals("video/*", played.getType());
        assertEquals("content://com.belrazo.binder.fileprovider/root" + clip.getCanonicalPath(),
                played.getData().toString());
        clip.delete();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.VIDEO, row(video), null, null);
        // With the clip deleted, nothing is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        VCard vCard = new VCard();
        vCard.setFormattedName("Ada Lovelace");
        vCard.addEmail("ada@example.com");
        View save = new View(app);
        // The card is read from the clicked view's tag_key_2, so the test tags a plain view with
        // it.
        save.setTag(R.id.tag_key_2, vCard);
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.SAVE_CONTACT, row(card), save, null);
        Intent saved = shadowOf(app).getNextStartedActivity();
        assertEquals("Ada Lovelace", saved.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("ada@example.com", saved.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.SHOW_CONTACT_DETAILS, row(card), null,
                null);
        // The detail screen's root view shows the card file's name.
        assertEquals("ada.vcf", ((TextView) shownIn(chooser())).getText().toString());
    }

    @Test
    public void aToDosAttachmentAMessageAPureToDoAndASignatureFileAreDeletedOnceConfirmed() {
        String file = server.createObject(BinderFile.TYPE, binder, props("name", "spec.pdf"));
        String todo = server.createObject(BinderTodo.TYPE, binder, props("name", "Review"));
        String reference = server.createObject(BinderReference.TYPE, todo,
                props("files", Collections.singletonList(file)));
        String attached = server.createObject("feed", binder, props("type", 602, "actor", member, "todo", todo,
                "reference", reference));
        String comment = server.createObject("comment", binder, props("text", "oops", "commenter", member));
        String text = server.createObject("feed", binder, props("type", 102, "actor", member, "comment", comment));
        showChat();

        // Deleting the to-do's attachment removes the referenced file only after the dialog is
        // confirmed.
        menu(attached, 127);
        confirm();
        assertFalse(server.exists(file));

        menu(text, 101);
        confirm();
        assertFalse(server.exists(comment));

        String pure = server.createObject("feed", binder, props("type", 600, "actor", member, "flow", todo));
        // Item 137 on this feed, confirmed, removes the to-do from the server.
        menu(pure, 137);
        confirm();
        assertFalse(server.exists(todo));

        String sign = server.createObject(SignatureFile.TYPE, binder, props("sign_status", 10));
        String signed = server.createObject("feed", binder, props("type", 1200, "actor", member,
                "signature_file", sign));
        menu(signed, 134);
        confirm();
        assertFalse(server.exists(sign));
        // The signature feed's row is gone from the list too.
        assertEquals(-1, rowOf(signed));
        ListView list = (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
        // Renders every remaining row, so a row that fails to render after the deletions would
        // throw here.
        for (int i = 0; i < list.getCount(); i++) {
            list.getAdapter().getView(i, null, list);
        }
    }

    @Test
    public void aThreadsAttachmentIsDeletedWithThePagesFileOnceConfirmed() {
        String file = server.createObject(BinderFile.TYPE, binder, props("name", "spec.pdf"));
        String deck = server.createObject(BinderFile.TYPE, binder, props("name", "deck.pdf"));
        String page = server.createObject(BinderPage.TYPE, deck, props("type", 10));
        String flow = server.createObject(BinderFlow.TYPE, binder, props("name", "Launch"));
        String reference = server.createObject(BinderReference.TYPE, flow,
                props("files", Arrays.asList(file, page)));
        String attached = server.createObject("feed", binder, props("type", 640, "actor", member, "flow", flow,
                "reference", reference));
        showChat();

        menu(attached, 120);
        // Nothing is deleted before the dialog is confirmed.
        assertTrue(server.exists(file));
        confirm();
        assertFalse(server.exists(file));
        // The reference's page takes its whole file with it, while the thread itself stays.
        assertFalse(server.exists(deck));
        assertTrue(server.exists(flow));
    }

    @Test
    public void aBinderCreatedInTheChooserReceivesTheCopy() {
        String feed = fileFeed("plan.txt");
        showChat();
        menu(feed, 117);
        MXStackActivity chooser = chooser();
        // Creating a binder from the chooser asks for a topic in a dialog; the new binder then
        // appears in the chooser's list.
        chooser.findViewById(R.id.btn_create_binder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Archive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(chooser, "Archive");
        String archive = server.findObjects(MxBinderSdk.TYPE_BINDER, "topic", "Archive").get(0);
        assertEquals("plan.txt", server.getProperty(server.listChildren(archive, BinderFile.TYPE).get(0), "name"));
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUploadedFileOpensAsItselfInTheViewer() throws Exception {
        String feed = fileFeed("plan.txt");
        showChat();
        chat.onItemClick(ChatListViewAdapter.ChatListViewAdapterNotificationType.PAGE, row(feed), null, null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The viewer's URI reads back the resource's content, the bytes "plan.txt".
        assertEquals("plan.txt", new String(IOUtils.toByteArray(
                app.getContentResolver().openInputStream(opened.getData())), "UTF-8"));
    }

    @Test
    public void aLinkFileAndACopiedFileAreSharedByTheirResourcesLinks() {
        String feed = fileFeed("plan.txt");
        View view = showChat();
        ((EditText) view.findViewById(R.id.et_input)).setText("https://example.com/spec");
        // Sending a URL as text makes a link file, whose feed is another type-200 feed.
        view.findViewById(R.id.btn_send).performClick();
        menu(feed, 117);
        MXStackActivity chooser = chooser();
        // Copies the file into Plans itself, again with two picks.
        pick(chooser, "Plans");
        pick(chooser, "Plans");
        List<String> made = server.findObjects("feed", "type", 200);
        // Three type-200 feeds: the original file, then the two the test reads back (the link file
        // and the copy).
        assertEquals(3, made.size());
        // The first feed is skipped; each of the others is shared by its own resource's view link.
        for (String copy : made.subList(1, 3)) {
            menu(copy, 113);
            Intent shared = (Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://localhost/view/" + server.getProperty((String) server.getProperty(copy, "resource"),
                    "public_token"), shared.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void aMeetRecordingIsSharedByItsLinkWithNoHostListener() {
        String meet = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Standup"));
        server.createObject("member", meet, props("user_id", ada, "access_type", 300));
        String recording = server.createObject(BinderResource.TYPE, meet, props("name", "rec.mp4", "sequence", 7L));
        String recordFeed = server.createObject("feed", binder, props("type", 804, "actor", member, "meet", meet,
                "record_sequence", 7L));
        showChat();
        // With no meet_url and no listener, sharing starts the chooser with the recording's view
        // link.
        menu(recordFeed, 113);
        Intent shared = (Intent) shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://localhost/view/" + server.getProperty(recording, "public_token"),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmailsResourceIsCopiedToTheBinderChosen() {
        String other = otherBinder();
        fileFeed("memo.pdf");
        // A mail feed whose attachment is the memo resource; the copy takes the attachment's name.
        String mail = server.createObject("feed", binder, props("type", 200, "actor", member, "email_subject", "Memo",
                "resource", resource, "email_attachments", Collections.singletonList(resource)));
        showChat();
        menu(mail, 117);
        MXStackActivity chooser = chooser();
        pick(chooser, "Other");
        pick(chooser, "Other");
        assertEquals("memo.pdf", server.getProperty(server.listChildren(other, BinderFile.TYPE).get(0), "name"));
        assertEquals(app.getString(R.string.Copied_Successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePanelsMoreGoesToTheHostAndToDoTurnsTheInputIntoAToDos() {
        // A default ChatConfig; the panel entries the test taps by label come with it.
        controller.setChatConfig(new ChatConfig());
        controller.setMoreFilesActionListener((v, nothing) -> heard.add("more"));
        RecyclerView panel = openPanel();
        tapEntry(panel, "More");
        assertEquals(Collections.singletonList("more"), heard);

        tapEntry(panel, "To-Do");
        EditText input = (EditText) screen.get().findViewById(R.id.et_input);
        // After To-Do is chosen, the input's hint changes, and sending makes a to-do rather than a
        // message.
        assertEquals(app.getString(R.string.Add_a_To_Do_item), input.getHint().toString());
        input.setText("Buy milk");
        screen.get().findViewById(R.id.btn_send).performClick();
        assertEquals("Buy milk", server.getProperty(server.listChildren(binder, BinderTodo.TYPE).get(0), "name"));
    }

    /** Taps the panel's entry with the label. */
    private static void tapEntry(RecyclerView panel, String label) {
        // Only laid-out children are searched, so the panel must have been laid out first; no
        // match throws.
        for (int i = 0; i < panel.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            panel.getChildAt(i).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                panel.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DecoratedFeed row(String feedId) {
        // Throws when the feed has no row, since rowOf then gives -1.
        return (DecoratedFeed) ((ListView) chat.getView().findViewById(R.id.lv_chat_content_list))
                .getItemAtPosition(rowOf(feedId));
    }

    @Test
    public void theBannersCountWhatWaitsForTheUserAndOpenTheDocumentsAndTransactions() {
        // A signature file at status 20, with Ada's member as signee, and a transaction step
        // assigned to her member give the two banners something to count.
        String sign = server.createObject(SignatureFile.TYPE, binder, props("sign_status", 20));
        server.createObject(BinderSignee.TYPE, sign, props("actor", member));
        String deal = server.createObject(BinderTransaction.TYPE, binder, props("title", "Deal"));
        server.createObject(BinderTransaction.Step.TYPE, deal, props("assignee", member));
        View chat = showChat();
        View documents = chat.findViewById(R.id.pending_documents_holder);
        View transactions = chat.findViewById(R.id.transaction_holder);
        assertEquals(View.VISIBLE, documents.getVisibility());
        assertEquals(View.VISIBLE, transactions.getVisibility());

        documents.performClick();
        // The documents banner opens a screen showing the binder's topic; the transactions banner
        // opens one showing the binder's id.
        assertEquals("Plans", ((TextView) shownIn(chooser())).getText().toString());
        transactions.performClick();
        assertEquals(binder, ((TextView) shownIn(chooser())).getText().toString());

        server.deleteObject(deal);
        // Removing the only transaction hides its banner.
        assertEquals(View.GONE, transactions.getVisibility());
    }

    private static View shownIn(MXStackActivity activity) {
        // The root view of the fragment in the stack container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.stack_container).getView();
    }

    @Test
    public void aWebLinkSharedIntoTheAppBecomesALinkFileOfTheChatItIsSharedTo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // One URL waits to be shared in; the chat given this binder as target takes it when shown.
        ApplicationDelegate.getInstance().setOpenInUris(Collections.singletonList(Uri.parse("https://example.com/spec")));
        UserBinderVO target = new UserBinderVO();
        target.copyFrom(userBinder);
        showChat(target);
        String file = server.listChildren(binder, BinderFile.TYPE).get(0);
        assertEquals("https://example.com/spec", server.getProperty(file, "name"));
        assertTrue(rowOf(server.findObjects("feed", "file", file).get(0)) >= 0);
        // Once taken, the pending list is cleared to null.
        assertNull(ApplicationDelegate.getInstance().getOpenInUris());
    }

    @Test
    public void aFilePickedFromThePanelIsUploadedAndShowsAsItsFeed() throws Exception {
        File notes = pickAgenda();
        shadowOf(Looper.getMainLooper()).idle();
        BinderFeed uploaded = EntityBase.wrap(binder, server.findObjects("feed", "type", 200).get(0), BinderFeed.class);
        assertEquals(notes.getName(), uploaded.getFile().getName());
        // The upload stores the picked file's bytes as the resource's content.
        assertEquals("agenda", new String((byte[]) server.getProperty(uploaded.getResource().getId(), "content"), "UTF-8"));
        assertTrue(rowOf(uploaded.getId()) >= 0);
    }

    @Test
    public void theMentionListAndTheHostFollowTheMembersAndTheHostHearsTheFilesUploaded() throws Exception {
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        String bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        controller.setUploadFilesDataEventListener(data -> heard.add(data.getCurrentTotalFileSize() + " "
                + data.getFilesList()));
        controller.setOnMembersChangedEventListener(changes -> {
            for (ChangedChatMemberInfo change : changes) {
                heard.add(change.getChangedStatusStatus());
            }
        });
        File notes = pickAgenda();
        // The upload report is the total size and the file list: "agenda" is 6 bytes, so "6
        // [<path>]".
        assertTrue(heard.contains("6 [" + notes.getPath() + "]"));

        String carolUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Carol"));
        server.createObject("member", binder, props("user_id", carolUser, "access_type", 200));
        // Carol's new member is reported as JOINED and Bob's deletion as LEFT.
        assertEquals(ChangedChatMemberInfo.ChangedStatus.JOINED, heard.get(heard.size() - 1));
        server.deleteObject(bob);
        assertEquals(ChangedChatMemberInfo.ChangedStatus.LEFT, heard.get(heard.size() - 1));
        List<String> offered = new ArrayList<>();
        for (Object member : ((MentionedPeopleAdapter<?>) ((AutoCompleteTextView) chat.getView()
                .findViewById(R.id.et_input)).getAdapter()).getOriginalValues()) {
            offered.add(UserNameUtil.getActorFullName((UserObject) member));
        }
        // The mention list offers only Carol: Bob has left and Ada is not listed.
        assertEquals(Collections.singletonList("Carol"), offered);
    }

    @Test
    public void aPickedFileShowsAsAPendingUploadUntilCancellingItRemovesIt() throws Exception {
        pickAgenda();
        ListView list = (ListView) screen.get().findViewById(R.id.lv_chat_content_list);
        int at = list.getCount() - 1;
        // Walks back from the last row to the last feed row, skipping rows that are not feeds.
        while (at >= 0 && !(list.getItemAtPosition(at) instanceof DecoratedFeed)) {
            at--;
        }
        DecoratedFeed pending = (DecoratedFeed) list.getItemAtPosition(at);
        assertTrue(pending.isFileUploading());
        View row = list.getAdapter().getView(at, null, list);
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.pb_uploading);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Not sent yet, so the progress bar shows at 0.
        assertEquals(0, progress.getProgress());

        row.findViewById(R.id.iv_cancel).performClick();
        // Runs pending transactions so the cancel dialog's fragment can be found by tag.
        chat.getFragmentManager().executePendingTransactions();
        // Confirms the dialog by calling the fragment's handler directly.
        chat.onClickPositive((AlertDialogFragment) chat.getFragmentManager().findFragmentByTag("cancel_uploading_dlg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, rowOf(pending.getOriginalFeed().getId()));
        assertTrue(server.listChildren(binder, BinderFile.TYPE).isEmpty());
        // The cancelled upload leaves no row, file or type-200 feed behind.
        assertTrue(server.findObjects("feed", "type", 200).isEmpty());
    }

    @Test
    public void aPhotoTakenFromThePanelsCameraIsUploadedAndShowsAsItsFeed() throws Exception {
        // The camera entry needs a device camera and read permission.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapEntry(openPanel(), app.getString(R.string.Camera));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.take_photo));
        Intent take = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // Writes the photo into the URI the chat gave, as a camera app would.
        try (OutputStream out = app.getContentResolver().openOutputStream(
                (Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("snapshot".getBytes("UTF-8"));
        }

        shadowOf(screen.get()).receiveResult(take, Activity.RESULT_OK, null);
        // The result is delivered first; pause and resume then let the chat take the photo.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        BinderFeed uploaded = EntityBase.wrap(binder, server.findObjects("feed", "type", 200).get(0), BinderFeed.class);
        assertTrue(uploaded.getFile().getName().endsWith(".jpg"));
        assertEquals("snapshot", new String((byte[]) server.getProperty(uploaded.getResource().getId(), "content"),
                "UTF-8"));
        assertTrue(rowOf(uploaded.getId()) >= 0);
    }

    /** Picks a file holding "agenda" from the panel's first entry; the chat takes it when it shows again. */
    private File pickAgenda() throws Exception {
        // Grants read access before the pick so the chat can read the file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File notes = File.createTempFile("picked", ".txt");
        FileUtils.writeStringToFile(notes, "agenda", "UTF-8");
        openPanel().getChildAt(0).performClick();
        // The first panel entry asks for content with ACTION_GET_CONTENT.
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        screen.pause().resume();
        return notes;
    }

    /** Opens the chat's add-file panel and lays out its entries. */
    private RecyclerView openPanel() {
        View chat = showChat();
        chat.findViewById(R.id.et_input).requestFocus();
        chat.findViewById(R.id.iv_addbutton).performClick();
        RecyclerView panel = (RecyclerView) ((ViewGroup) chat.findViewById(R.id.layout_chat_buttons)).getChildAt(0);
        // Measured 2000 px wide with an unspecified height, so every entry is laid out as a child
        // and tapEntry can find it.
        panel.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, 2000, panel.getMeasuredHeight());
        return panel;
    }

    /** The binder chooser the chat opened. */
    private MXStackActivity chooser() {
        // Takes the next started intent off the queue, so each call builds the screen the chat
        // started most recently.
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the row with the title in the chooser's list. */
    private static void pick(MXStackActivity chooser, String title) {
        View view = shownIn(chooser);
        // The shown root is either the list itself or a view holding android.R.id.list.
        ListView list = view instanceof ListView ? (ListView) view : (ListView) view.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Clicks with the position as the row id.
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Another binder of Ada's, "Other", to copy into. */
    private String otherBinder() {
        String other = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Other"));
        // Ada joins Other with access_type 300, as in Plans, so it is listed as a copy target.
        server.createObject("member", other, props("user_id", ada, "access_type", 300));
        return other;
    }

    /** A file feed of the binder: its file and the file's original, "content" bytes named name. */
    private String fileFeed(String name) {
        // The content is the name's own bytes, so the file reads back as its name.
        resource = server.createObject(BinderResource.TYPE, binder, props("name", name, "content", name.getBytes()));
        String file = server.createObject(BinderFile.TYPE, binder, props("name", name, "original_resource", resource));
        // The resource is linked back to its file after the file exists.
        server.updateObject(resource, props("file", file));
        return server.createObject("feed", binder, props("type", 200, "actor", member, "file", file,
                "files", Collections.singletonList(file), "resource", resource, "created_time", 1L));
    }

    /** Grants the storage permission the chat asked for. */
    private void grantStorage() {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
        // The chat must have asked for write access first; that request is answered as granted.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Waits for the download dialog shown to close. */
    private void awaitDialogClosed() throws InterruptedException {
        // Up to 500 rounds of 10 ms; each round idles the main looper so the dialog's result can
        // close it.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Picks the menu item in the feed's context menu. */
    private void menu(String feedId, int itemId) {
        ListView list = (ListView) screen.get().findViewById(R.id.lv_chat_content_list);
        // Points at the feed's row with id 0; an absent feed gives position -1.
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, rowOf(feedId), 0);
        // The chat reads the row from getMenuInfo, so the item returns the prepared info.
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        // The item is put in group 1 before it reaches the chat's handler.
        item.setGroupId(1);
        chat.onContextItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feed's row in the chat's list (after its date row); -1 when it shows none. */
    private int rowOf(String feedId) {
        ListView list = (ListView) screen.get().findViewById(R.id.lv_chat_content_list);
        // Searches from the bottom, so the lowest row with that feed wins.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof DecoratedFeed && ((DecoratedFeed) row).getOriginalFeed().getId().equals(feedId)) {
                return i;
            }
        }
        return -1;
    }

    /** The chat screen as the host shows it: the controller's fragment in an activity. */
    private View showChat() {
        return showChat(null);
    }

    /** The chat, and the binder files shared into the app go to (null: none). */
    private View showChat(UserBinderVO openIn) {
        // A new activity on each call; an earlier screen is not destroyed here.
        screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        BinderFragment binderFragment = (BinderFragment) controller.createChatFragment();
        if (openIn != null) {
            // Stored in the fragment's arguments before it is added, so the fragment finds it when
            // it is created.
            binderFragment.getArguments().putParcelable("extra_open_in_binder", Parcels.wrap(openIn));
        }
        // commitNow adds the fragment synchronously, so getChatFragment on the next line finds it.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, binderFragment).commitNow();
        chat = binderFragment.getChatFragment();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().getWindow().getDecorView();
    }
}
