/*
 * Robolectric tests that seed the binder SDK from SdkFactory with users, a binder and feed
 * objects. They wrap the feed ids as BinderFeed entities and load them through ChatPresenterImpl
 * into a ChatAdapter. Rows are then inflated with getView and their text and spans checked. Each
 * test starts from chatOfAdaAndBob, which clears the server and signs Ada in. After each test,
 * @After cleans up the presenter.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The chat's rows over a binder's feeds from the server stand-in, as the chat screen builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final ChatPresenterImpl presenter = new ChatPresenterImpl();
    /**
     * Each feed() call takes the next created_time, so feeds are ordered by creation. JUnit makes
     * a new instance per test, so it restarts at 1000.
     */
    private long time = 1000L;

    /**
     * Type, actor and created_time are put after the kv pairs, so they override same-named pairs.
     * The result is the new feed's id under the binder. kv must come in key/value pairs.
     */
    private String feed(String binder, String actor, int type, Object... kv) {
        Map<String, Object> p = props(kv);
        p.put("type", type);
        p.put("actor", actor);
        p.put("created_time", time++);
        return server.createObject("feed", binder, p);
    }

    /**
     * Throws if the id is missing from the row or isn't a TextView, which fails the test.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Ada signed in, in the chat "Plans" with Bob: answers Ada's user id, the chat's id and Bob's member id. */
    private String[] chatOfAdaAndBob() {
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        // Drops objects from earlier tests, so member counts start fresh.
        server.clear();
        // The access_token property is the token that loginWithAccessToken("t") below passes,
        // which signs Ada in.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        server.loginWithAccessToken("t");
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        // Ada and Bob are the binder's two members, which the owner row later counts as "2
        // members".
        String bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        // Index 2 is Bob's member id, not his user id. Feeds use it as actor and commenter.
        return new String[]{ada, binder, bob};
    }

    @After
    public void cleanup() {
        presenter.cleanup();
    }

    @Test
    public void eachFeedKindGetsItsRowAndShowsItsData() {
        String[] chat = chatOfAdaAndBob();
        String ada = chat[0], binder = chat[1], bob = chat[2];
        String file = server.createObject("file", binder, props("name", "report.pdf"));
        String picture = server.createObject("file", binder, props("name", "view.png"));
        // The page belongs to the picture file, and the pages feed below refers to it.
        String page = server.createObject("page", picture, props("type", 10, "width", 40, "height", 30));
        String todo = server.createObject("todo", binder, props("name", "Buy milk", "is_completed", true));
        // A separate binder marked is_meet, which the meet feed points at.
        String meet = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Standup", "is_meet", true));
        String hello = server.createObject("comment", binder, props("text", "hello [b]world[/b]", "commenter", bob));
        String reply = server.createObject("comment", binder, props("text", "done", "commenter", bob));

        // Seven feeds, in created_time order: Bob's first feed, a comment, Ada's file, Bob's page,
        // a to-do, a meet, and a comment on the to-do.
        List<String> ids = Arrays.asList(
                feed(binder, bob, 500),
                feed(binder, bob, 102, "comment", hello),
                feed(binder, ada, 200, "file", file),
                feed(binder, bob, 200, "pages", Arrays.asList(page)),
                feed(binder, bob, 600, "todo", todo),
                feed(binder, ada, 800, "meet", meet),
                feed(binder, bob, 605, "todo", todo, "comment", reply));
        List<BinderFeed> feeds = new ArrayList<>();
        for (String id : ids) {
            feeds.add(EntityBase.wrap(binder, id, BinderFeed.class));
        }
        // The binder as seen by Ada, so owner-only parts of the rows are shown.
        UserBinder userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        presenter.initialize(userBinder);
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), presenter);
        adapter.initOriginalFeeds(feeds, 0);

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Eight row kinds for seven feeds. rows[0] is the opening row the adapter puts first, and
        // rows[1] to rows[7] follow the feeds in order.
        int[] kinds = {14, 3, 1, 8, 5, 11, 9, 25};
        View[] rows = new View[kinds.length];
        // Checked before the loop, so a wrong count fails here rather than inside getItem.
        assertEquals(kinds.length, adapter.getCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], adapter.getItem(i).getFeedType());
            // A null convertView makes every row a fresh inflation, so the eight rows stay
            // distinct.
            rows[i] = adapter.getView(i, null, parent);
        }
        // the beginning of the chat: topic, members, and the Invite of the owner when inviting is not for all
        assertEquals("Plans", text(rows[0], R.id.tv_binder_topic));
        assertEquals("2 members", text(rows[0], R.id.tv_member_count));
        assertEquals(View.VISIBLE, rows[0].findViewById(R.id.tv_add_members).getVisibility());
        assertTrue(text(rows[1], R.id.tv_text_info).startsWith("Bob joined - "));
        // The [b] markers do not appear in the shown text.
        assertEquals("hello world", text(rows[2], R.id.tv_talk_content_flex));
        assertEquals("report.pdf", text(rows[3], R.id.tv_title));
        assertEquals("view.png", text(rows[4], R.id.tv_title));
        assertEquals("Buy milk", text(rows[5], R.id.tv_todo_title));
        assertEquals("Standup", text(rows[6], R.id.tv_meet_topic));
        // a comment on a completed to-do: its name struck through, exactly, and the comment quoted
        Spanned title = (Spanned) ((TextView) rows[7].findViewById(R.id.tv_reply_title)).getText();
        // [0] throws if no strikethrough is set, which fails the test.
        StrikethroughSpan strike = title.getSpans(0, title.length(), StrikethroughSpan.class)[0];
        assertEquals("Buy milk", title.subSequence(title.getSpanStart(strike), title.getSpanEnd(strike)).toString());
        // endsWith, because the comment text carries a prefix before "done".
        assertTrue(text(rows[7], R.id.tv_comment).endsWith("done"));
    }

    @Test
    public void theNewestPageGroupsItsFirstRowsAndEachCardRowShowsItsOwnCard() throws Exception {
        String[] chat = chatOfAdaAndBob();
        String ada = chat[0], binder = chat[1], bob = chat[2];
        String hello = server.createObject("comment", binder, props("text", "hello", "commenter", bob));
        String card = server.createObject("resource", binder, props("name", "grace.vcf",
                "content", "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Grace Hopper\r\nEND:VCARD\r\n".getBytes()));
        String blank = server.createObject("resource", binder, props("name", "blank.vcf"));
        List<String> ids = new ArrayList<>();
        // PAGE_SIZE - 1 comments plus two card feeds gives PAGE_SIZE + 1 feeds, one more than a
        // page holds.
        for (int i = 0; i < ChatAdapter.PAGE_SIZE - 1; i++) {
            ids.add(feed(binder, bob, 102, "comment", hello));
        }
        ids.add(feed(binder, bob, 200, "resource", card,
                "file", server.createObject("file", binder, props("name", "grace.vcf"))));
        ids.add(feed(binder, bob, 200, "resource", blank,
                "file", server.createObject("file", binder, props("name", "blank.vcf"))));
        List<BinderFeed> feeds = new ArrayList<>();
        for (String id : ids) {
            feeds.add(EntityBase.wrap(binder, id, BinderFeed.class));
        }
        presenter.initialize(EntityBase.wrap(ada, binder, UserBinder.class));
        ChatAdapter adapter = new ChatAdapter(RuntimeEnvironment.getApplication(), presenter);
        adapter.initOriginalFeeds(feeds, 0);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // the oldest feed is not shown, so the first row is Bob's message and the second goes on under it
        assertEquals(1, adapter.getItem(0).getFeedType());
        assertTrue(text(adapter.getView(0, null, parent), R.id.tv_actor_name).startsWith("Bob - "));
        // Grouped under the row above, this row's name field does not start with Bob.
        assertFalse(text(adapter.getView(1, null, parent), R.id.tv_actor_name).startsWith("Bob"));

        // a contact card's row reused for another card before the first is read keeps to the other one
        View row = adapter.getView(18, null, parent);
        adapter.getView(19, row, parent);
        readCards(adapter);
        // Empty rather than Grace Hopper: the read started for row 18 must not land in the row
        // once it is rebound to row 19.
        assertEquals("", text(row, R.id.vcf_name));
        adapter.getView(18, row, parent);
        readCards(adapter);
        // After rebinding to row 18, the card's FN value reaches the reused row.
        assertEquals("Grace Hopper", text(row, R.id.vcf_name));

        // an adapter without a data provider refreshes its rows too
        ChatAdapter bare = new ChatAdapter(RuntimeEnvironment.getApplication(), null);
        bare.initOriginalFeeds(feeds, 0);
        // PAGE_SIZE rows, not PAGE_SIZE + 1, so the page limit holds with a null presenter as
        // well.
        assertEquals(ChatAdapter.PAGE_SIZE, bare.getCount());
    }

    private static void readCards(ChatAdapter adapter) throws Exception {
        // The values are copied first, because the map may change as tasks finish. get() blocks
        // until each task's background work is done.
        for (AsyncTask<?, ?, ?> task : new ArrayList<>(adapter.asyncTaskMap.values())) {
            task.get();
        }
        // Runs what the tasks posted to the main thread, so their results reach the views before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
