/*
 * Checks the global search screen under Robolectric, using the SDK object from SdkFactory, which
 * setUp clears and then seeds with a signed-in user Ada, her contacts, members of her org and two
 * teams. Each test types keywords into the search field and reads the list rows back as titles.
 * The helpers share the controller field: open builds the activity, type sets the keyword and
 * drains the main looper, rows renders every adapter row, and tap clicks a row and builds the
 * screen that the click starts. So open must run before type, rows or tap. A bus listener also
 * records the tag of every event with id 155 into counts.
 */
package com.belrazo.binder.ui.search.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    /**
     * setUp clears this store before seeding, so objects from an earlier test never show up in the
     * search results. The tests read back from it what the screens write.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final List<Object> counts = new ArrayList<>();
    /**
     * Registered in setUp and unregistered in tearDown. Only events with id 155 are kept, and
     * their tag is stored unchanged. The first test compares the tag with the boxed Integer 4
     * through assertEquals(Object, Object).
     */
    private final Object countListener = new Object() {
        @Subscribe
        public void onAction(ActionEvent event) {
            if (event.getId() == 155) {
                counts.add(event.getTag());
            }
        }
    };
    /**
     * Set by open. tearDown takes the activity down only when a test has opened one.
     */
    private ActivityController<GlobalSearchActivity> controller;
    private String me;
    private String bob;
    private String carol;
    private String dan;

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        // The org has no properties. Bob, Dan, Ada and Eve belong to it and Carol does not, so Dan
        // can only be found as an org member.
        String org = server.createObject(MxBinderSdk.TYPE_ORG, null, null);
        bob = user("Bob", org, "bob@example.com");
        carol = user("Carol", null, "carol@example.com");
        dan = user("Dan", org, "dan@example.com");
        // Ada has no email. props drops null values, so her object has no email key at all.
        me = user("Ada", org, null);
        // The contacts are Bob, Carol and a new user Eve Park. Bob is both a contact and an org
        // member, and the first test expects him to be listed only once.
        server.updateObject(me, props("access_token", "token-ada", "contacts",
                Arrays.asList(bob, carol, user("Eve", org, null))));
        // Stone Team is owned by Ada and has her as a member. Stone Club has only Bob, and the
        // expected rows never include it, so only teams that Ada belongs to may match.
        server.createObject(MxBinderSdk.TYPE_TEAM, null, props("name", "Stone Team", "owner_id", me,
                "members", Arrays.asList(me, bob)));
        server.createObject(MxBinderSdk.TYPE_TEAM, null, props("name", "Stone Club", "members", Arrays.asList(bob)));
        // Signing in with Ada's token makes her the current user, whose contacts, org and teams
        // the search covers.
        server.loginWithAccessToken("token-ada");
        BusProvider.getInstance().register(countListener);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(countListener);
        if (controller != null) {
            // Runs the activity through the rest of its lifecycle so that it does not outlive the
            // test.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Every user gets the last name Stone except Eve, who gets Park, so "stone" matches everyone
     * but Eve. A null org or email is left out of the stored properties.
     */
    private String user(String firstName, String org, String email) {
        return server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", firstName,
                "last_name", firstName.equals("Eve") ? "Park" : "Stone", "org_id", org, "email", email));
    }

    /**
     * Builds a map from alternating key and value arguments and skips pairs whose value is null.
     * For example, props("a", 1, "b", null) gives {a=1}. With an odd number of arguments, reading
     * the last value runs past the end of the array and throws.
     */
    private static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    private GlobalSearchActivity open() {
        controller = Robolectric.buildActivity(GlobalSearchActivity.class,
                GlobalSearchActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup();
        // Drains the work posted on the main thread, so the first load has finished before the
        // test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void type(String keyword) {
        ((TextView) controller.get().findViewById(R.id.et_search)).setText(keyword);
        // Lets the search started by the text change run and publish its rows before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rows() {
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // Renders each row into a new view and casts that view to TextView, so the result is the
        // titles in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    /** Taps the row with the title and returns the fragment the opened screen shows, with its arguments. */
    private Fragment tap(String title) {
        ListView list = (ListView) controller.get().findViewById(android.R.id.list);
        // A title that is not listed gives -1, so callers must pass a title that is on screen.
        int position = rows().indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The click must start an activity. Its intent is replayed into an MXStackActivity so that
        // the fragment in stack_container can be inspected.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.stack_container);
    }

    @Test
    public void searchListsContactsTeamsAndOrgMembersOnceSortedAndANewKeywordClearsThem() {
        // "stone" must list contact, org member and team hits sorted by title, with Bob appearing
        // once. Each new keyword must replace the rows, down to an empty list for "nobody".
        GlobalSearchActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof GlobalSearchFragment);

        type("stone");
        assertEquals(Arrays.asList("Bob Stone", "Carol Stone", "Dan Stone", "Stone Team"), rows());
        // The latest counted event carries the number of rows: 4 here, for Bob, Carol, Dan and
        // Stone Team.
        assertEquals(4, counts.get(counts.size() - 1));
        // A ProgressDialog was created during this search, and it must be closed again once the
        // rows are in. The no-org test expects no dialog at all.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type("park");
        assertEquals(Arrays.asList("Eve Park"), rows());
        type("nobody");
        assertEquals(new ArrayList<String>(), rows());

        // After the activity is recreated its fragment manager must hold exactly one fragment, so
        // restoring state does not add a second search fragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theSearchScreenShowsHowManyResultsTheKeywordFound() {
        open();
        type("stone");
        TextView count = (TextView) controller.get().findViewById(R.id.tv_result_count);
        assertEquals("4 results", count.getText().toString());
        type("park");
        assertEquals("1 result", count.getText().toString());
    }

    @Test
    public void withoutAnOrgTheMembersAreNotSearched() {
        // An empty org_id is kept by props, since only null is skipped. Dan then drops out of the
        // rows and no dialog is ever created.
        server.updateObject(me, props("org_id", ""));
        open();
        type("stone");
        assertEquals(Arrays.asList("Bob Stone", "Carol Stone", "Stone Team"), rows());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theLastKeywordIsSearchedAgainWhenTheResultsViewIsCreatedAnew() {
        open();
        type("stone");
        // Adds Fay Stone, who has no org, after the first search, so she can only appear if the
        // contacts are read again.
        List<Object> contacts = new ArrayList<>((List<?>) server.getProperty(me, "contacts"));
        contacts.add(user("Fay", null, null));
        server.updateObject(me, props("contacts", contacts));

        // Detaching and reattaching the results fragment rebuilds its view. Fay appearing in the
        // rows shows that the last keyword was searched again rather than the old rows being kept.
        FragmentManager manager = controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getChildFragmentManager();
        Fragment results = manager.findFragmentById(R.id.results_frame);
        manager.beginTransaction().detach(results).commitNow();
        manager.beginTransaction().attach(results).commitNow();
        assertEquals(Arrays.asList("Bob Stone", "Carol Stone", "Dan Stone", "Fay Stone", "Stone Team"), rows());
    }

    @Test
    public void aContactOpensItsProfileAndATeamItsTeamProfile() {
        // Tapping a contact must open ContactProfileFragment showing that contact's name and
        // email. Tapping a team must open TeamProfileFragment with is_team_owner set, because Ada
        // owns Stone Team.
        open();
        type("stone");
        Fragment profile = tap("Carol Stone");
        assertTrue(profile instanceof ContactProfileFragment);
        assertTrue(profile.getArguments().getBoolean("show_right_btn_as_normal"));
        assertEquals("Carol Stone", ((TextView) profile.getView().findViewById(R.id.tv_name)).getText().toString());
        assertEquals("carol@example.com", ((TextView) profile.getView().findViewById(R.id.tv_email)).getText()
                .toString());

        Fragment team = tap("Stone Team");
        assertTrue(team instanceof TeamProfileFragment);
        assertTrue(team.getArguments().getBoolean("is_team_owner"));
        assertEquals("Stone Team", team.getArguments().getString("team_name"));
        assertEquals("Stone Team", ((TextView) team.getView().findViewById(R.id.tv_team_name)).getText().toString());
    }

    @Test
    public void anOrgMemberOpensTheOneToOneChatByEmailElseByUserId() {
        // Gil shares Dan's org but has no email, so his row covers the by-user-id path, while Dan
        // covers the by-email path.
        String gil = user("Gil", (String) server.getProperty(dan, "org_id"), null);
        open();
        type("stone");
        // Tapping Dan a second time must return the same binder, so an existing one-to-one chat is
        // reused rather than a new one being created.
        String binder = chatWith(dan, tap("Dan Stone"));
        assertEquals(true, server.getProperty(binder, "is_conversation"));
        assertEquals(binder, chatWith(dan, tap("Dan Stone")));
        // Gil's chat must be a different binder, still with Ada and Gil as its two members.
        assertFalse(binder.equals(chatWith(gil, tap("Gil Stone"))));
    }

    /** The chat the screen shows, checked to have the user and the signed-in user as its members. */
    private String chatWith(String user, Fragment screen) {
        assertTrue(screen instanceof BinderFragment);
        // The binder travels as a Parceler-wrapped UserBinderVO under the "UserBinderVO" argument.
        // Unwrapping it gives itemId, the binder's id in the store.
        String binder = ((UserBinderVO) Parcels.unwrap(screen.getArguments().getParcelable("UserBinderVO"))).itemId;
        List<Object> users = new ArrayList<>();
        for (String member : server.listChildren(binder, "member")) {
            users.add(server.getProperty(member, "user_id"));
        }
        // Compared as sets, so member order does not matter, but an extra or missing member breaks
        // the equality.
        assertEquals(new HashSet<Object>(Arrays.asList(me, user)), new HashSet<>(users));
        return binder;
    }
}
