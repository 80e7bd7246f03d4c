/*
 * Exercises the chat's secondary screens through the chat presenter and the screens it leads to.
 * Before each test Ada is created and logged in with token "t", and she owns the binder "Plans".
 * The binder has three members: Ada with access_type 300, and Bob and Carl with 200. The presenter
 * is initialized with Ada's UserBinder and then bound to a recording view, whose calls the tests
 * read back from `told`. Screens are opened by starting MXStackActivity with a fragment class name
 * and an argument bundle. After each test the presenter is cleaned up and the bot callback server
 * is stopped.
 */
package com.belrazo.binder.ui.chat;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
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
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.BotCallbackServer;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's extra screens over the server stand-in: read receipts, member requests, the description editor, the
 * binder's address and bot postbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExtrasTest {

    /**
     * Shared server object; openChat clears it first, so each test sees only the objects it
     * creates itself.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    /**
     * Filled by the recording view: the tests look up a view method's name and read each call's
     * arguments as an Object[], in call order (for example the last entry of
     * "showPendingInvites").
     */
    private final Map<String, List<Object[]>> told = new HashMap<>();
    private final ChatView view = ChatPresenterImplTest.recordingView(told);
    private final ChatPresenterImpl presenter = new ChatPresenterImpl();
    /**
     * Built over the same server object, so postbacks it receives can be checked against the
     * binder's id; only the bot test starts it.
     */
    private final BotCallbackServer botServer = new BotCallbackServer(server);
    private UserBinder userBinder;
    private String binder;
    private String bob;
    private String carl;

    @Before
    public void openChat() {
        // Set before initialize so that the presenter, and the screens opened later, run against
        // the Robolectric application.
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server.clear();
        // Ada gets access token "t" so that the login on the next line makes her the current user.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans", "email", "plans@example.com"));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        // Bob read at time 200 and Carl at 50; against the feed created at 100 in the
        // read-receipts test, Bob counts as read (200 ≥ 100) and Carl as unread (50 < 100).
        bob = member("Bob", 200L);
        carl = member("Carl", 50L);

        // Ada's view of the binder; the presenter and the member-requests screen both build from
        // it.
        userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        presenter.initialize(userBinder);
        // initialize must come before onViewCreate: the view is only bound once the presenter
        // knows its binder.
        presenter.onViewCreate(view);
    }

    @After
    public void cleanup() {
        presenter.cleanup();
        botServer.stop();
    }

    @Test
    public void readReceiptsListWhoReadAFeedAndMoveAMemberWhoReadsLater() {
        BinderFeedVO vo = new BinderFeedVO();
        vo.copyFrom(feed(props("type", 102, "created_time", 100L)));
        Bundle args = new Bundle();
        args.putParcelable("BinderFeedVO", Parcels.wrap(vo));
        MXStackActivity activity = open(ReadReceiptsDetailFragment.class.getName(), args);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.read_receipts_list);
        // Each group title is followed by its members: Bob under "Read by", Carl under "Unread".
        assertEquals(Arrays.asList("Read by", "Bob", "Unread", "Carl"), rows(list));

        // Carl now read at 300, past the feed's 100, so he moves under "Read by" and the emptied
        // "Unread" group loses its title as well.
        server.updateObject(carl, props("accessed_time", 300L));
        assertEquals(Arrays.asList("Read by", "Bob", "Carl"), rows(list));

        // Once the screen is gone, its list hears no more reads
        int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        FragmentManager fragments = activity.getSupportFragmentManager();
        // commitNow removes the fragment synchronously, so the update on the next line comes after
        // the screen is gone.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.stack_container)).commitNow();
        server.updateObject(carl, props("accessed_time", 400L));
        assertEquals(0, changes[0]);
    }

    @Test
    public void anInviteRequestApprovedOnItsScreenLeavesTheChatBannerCountingNone() {
        // Creating this request (status 10, actor Bob, effecting Carl) makes the presenter report
        // one pending invite to the view.
        BinderFeed request = feed(props("type", 1100, "status", 10, "actor", bob,
                "effected_users", Collections.singletonList(carl)));
        List<Object[]> banner = told.get("showPendingInvites");
        // The first argument of the latest showPendingInvites call is the banner's count.
        assertEquals(1, banner.get(banner.size() - 1)[0]);

        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        MXStackActivity activity = open(MemberRequestsFragment.class.getName(), args);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Builds the first row straight from the adapter, without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob asked to invite Carl to Plans", text(row, R.id.tv_content));
        row.findViewById(R.id.btn_approve).performClick();
        // Runs the work the click posted to the main looper before the status is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Approval moves the request's status from 10 to 20 on the server.
        assertEquals(20, request.getStatus());
        assertEquals("Bob asked to invite Carl to Plans, approved by Ada",
                text(list.getAdapter().getView(0, row, list), R.id.tv_content));
        assertEquals(0, banner.get(banner.size() - 1)[0]);
    }

    @Test
    public void theDescriptionEditorSavesTheTextOnTheServer() {
        // A host with no fragment, needed only for its fragment manager to show the dialog.
        MXStackActivity activity = open(null, null);
        BinderDescriptionEditorFragment editor = BinderDescriptionEditorFragment.newInstance("Old plans");
        // The editor saves through the presenter, so it must be set before the positive button is
        // pressed.
        editor.setChatPresenter(presenter);
        editor.show(activity.getSupportFragmentManager(), "descriptionEditor");
        // The dialog is only created once the pending show runs, so getDialog would come back
        // empty without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) editor.getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("New plans");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("New plans", server.getProperty(binder, "description"));
    }

    @Test
    public void theBinderAddressIsShownOnItsOwnScreen() {
        // The presenter answers through showBinderEmail; the address is the first argument of its
        // first call.
        presenter.requestBinderEmailAddress();
        Bundle args = new Bundle();
        args.putString("binder_email", (String) told.get("showBinderEmail").get(0)[0]);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                BinderEmailFragment.class.getName(), args);
        // showAdaptiveUI starts an activity rather than showing the screen in place, so the
        // started intent is taken and built here.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, shown).setup().get();
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.stack_container).getView();
        // The screen's root view is itself the TextView holding the address.
        assertEquals("plans@example.com", ((TextView) screen).getText().toString());
    }

    @Test
    public void aBotPostbackReachesTheServerAndOneTheBotCannotTakeShowsTheError() throws Exception {
        // Starts listening and returns the domain that the postback is sent to.
        String domain = botServer.start();
        // Only this feed carries board_view_tokens "bot"; the second feed lacks it and is expected
        // to fail without reaching the callback server.
        BinderFeed button = feed(props("type", 102, "actor", bob, "sequence", 7L, "board_view_tokens", "bot"));
        presenter.botPostBack(button, "Yes", "yes", "user_1", domain);
        // The postback arrives on another thread, so the server is polled up to 500 times at 10
        // ms, about five seconds in all.
        for (int i = 0; i < 500 && botServer.getPostbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        BotCallbackServer.Postback postback = botServer.getPostbacks().get(0);
        assertEquals(binder, postback.binderId);
        assertEquals(7L, postback.sequence);
        // The request body carries the button's text and payload as a JSON "postback" object.
        assertTrue(postback.body.contains("\"postback\":{\"text\":\"Yes\",\"payload\":\"yes\"}"));

        presenter.botPostBack(feed(props("type", 102, "actor", bob, "sequence", 8L)), "No", "n", "user_1", domain);
        // Each round also idles the main looper, so a result posted there can reach the recording
        // view.
        for (int i = 0; i < 500 && !told.containsKey("showError"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("The bot is uninstalled", told.get("showError").get(0)[0]);
        // Every showProgress call is paired with a hideProgress, the failing postback included.
        assertEquals(told.get("showProgress").size(), told.get("hideProgress").size());
        // The refused postback never reached the server, so the count stays at one.
        assertEquals(1, botServer.getPostbacks().size());
    }

    /**
     * Returns the member's id, not the user's: both members hold access_type 200 and differ only
     * in name and read time.
     */
    private String member(String name, long accessedTime) {
        String user = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", name));
        return server.createObject("member", binder, props("user_id", user, "access_type", 200,
                "accessed_time", accessedTime));
    }

    private BinderFeed feed(Map<String, Object> properties) {
        // The feed is created under the binder and wrapped with the binder as parent, as
        // BinderFeed expects.
        return EntityBase.wrap(binder, server.createObject("feed", binder, properties), BinderFeed.class);
    }

    /**
     * A null fragment name or null arguments just leave the extras empty; setup() runs create,
     * start and resume.
     */
    private static MXStackActivity open(String fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, fragment)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    /** The names in the list's rows, top down: group titles and members. */
    private static List<String> rows(RecyclerView list) {
        // Pending updates are run first. The list is then measured and laid out at a fixed
        // 480×2000, because a RecyclerView only has child rows after layout; rows below 2000 px
        // would be left out.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = (TextView) list.getChildAt(i).findViewById(R.id.read_receipts_header_name);
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.read_receipts_name);
            // A child is either a group title or a member row; the title view wins when both are
            // present.
            rows.add((header != null ? header : name).getText().toString());
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
