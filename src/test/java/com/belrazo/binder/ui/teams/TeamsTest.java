/*
 * Checks the teams list and the screens it leads to: team and member profiles, team creation, the
 * picker used when inviting people, and the call and meet progress callbacks. Everything runs
 * through Robolectric against the SDK store from SdkFactory. setUp seeds Ada as the signed-in
 * user, Bob, and four teams. Ada belongs to beta, Alpha and 7 seas, while Gamma has only Bob and
 * never shows. Screens open the way the app opens them, through UIDevice.showAdaptiveUI or a row
 * tap. started() builds the last intent recorded on the application into a live activity and keeps
 * its controller, so tearDown can destroy every one. The row helpers skip header views and render
 * each team as title, subtitle and section letter.
 */
package com.belrazo.binder.ui.teams;

import static com.belrazo.Fixtures.link;
import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.StackFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.teams.profile.EmbedTeamProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamMemberProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final Application app = RuntimeEnvironment.getApplication();
    private String ada;
    private String bob;
    private String alpha;
    /**
     * Controller of the activity that started() built most recently. The create test pauses and
     * resumes it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Every controller built by started(), so that tearDown destroys all of them even when a test
     * opens several screens.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() {
        server.clear();
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "email", "ada@example.com",
                "access_token", "token-ada"));
        // Bob's full name, "Bob Stone", is what his member profile must show.
        bob = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob", "last_name", "Stone",
                "email", "bob@example.com"));
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        link("token-ada");
        // Arguments are the name, type, owner and then members: Bob owns beta, 7 seas and Gamma,
        // while Ada owns Alpha and is its only member. Gamma lists only Bob, so it never appears
        // in Ada's lists.
        team("beta", 10, bob, ada, bob);
        alpha = team("Alpha", 0, ada, ada);
        team("7 seas", 10, bob, bob, ada);
        team("Gamma", 10, bob, bob);
    }

    /** Glide keeps the first test's application; a later test gets its own. The screens shown leave the bus. */
    @After
    public void tearDown() {
        Glide.tearDown();
        for (ActivityController<? extends Activity> shown : started) {
            shown.pause().stop().destroy();
        }
    }

    /**
     * The owner is passed apart from the members and is not added to them. The members are stored
     * as a new mutable ArrayList.
     */
    private String team(String name, int type, String owner, String... members) {
        return server.createObject(MxBinderSdk.TYPE_TEAM, null, props("name", name, "type", type, "owner_id", owner,
                "members", new ArrayList<>(Arrays.asList(members))));
    }

    /** Opens the team list the way the code opens screens, with its arguments. */
    private FragmentActivity openTeams(int inviteType) {
        Bundle args = new Bundle();
        args.putInt("invite_type", inviteType);
        args.putBoolean("start_direct_message", false);
        // The screen comes back as an intent recorded on the application, which started() then
        // builds.
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), TeamsPhoneFragment.class.getName(), args);
        return started();
    }

    @SuppressWarnings("unchecked")
    private FragmentActivity started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            // The component class is loaded by name, so whatever activity type the intent targets
            // is built with the intent's extras.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            return (FragmentActivity) controller.get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an AssertionError instead of a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static Fragment screen(FragmentActivity activity) {
        // The top fragment of an MXStackActivity-hosted screen sits in stack_container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.stack_container);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Each team row as "title|subtitle|section letter shown above it". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts after the header views so that list index 0 is the first team. The section part
        // is empty when the catalog view is not visible, which happens on all but the first row of
        // a letter.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            boolean section = row.findViewById(R.id.catalog).getVisibility() == View.VISIBLE;
            rows.add(text(row, R.id.tv_title) + "|" + text(row, R.id.tv_subtitle) + "|"
                    + (section ? text(row, R.id.catalog) : ""));
        }
        return rows;
    }

    private static void tapRow(ListView list, int row) {
        // Offsets by the header count, so tapRow(list, 0) taps the first team and not the header.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Lets the list's background filter finish and publish. */
    private static void awaitRows(ListView list, int count) throws InterruptedException {
        // Polls up to 300 times with a 10 ms sleep each, about three seconds, and drains the main
        // looper each time so the filter's posted result is applied. The assertion that follows
        // fails if the count never matched.
        for (int i = 0; i < 300 && list.getAdapter().getCount() - list.getHeaderViewsCount() != count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void listsMyTeamsSortedWithSectionsOwnedAndMembers() {
        team("1 up", 0, ada, ada);
        FragmentActivity activity = openTeams(0);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Alpha (Owned)|1 Members|A", "beta|2 Members|B", "1 up (Owned)|1 Members|#",
                "7 seas|2 Members|"), rows(list));
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("Teams", text(activity, R.id.tv_title));
        // The load created a ProgressDialog, and it must be closed by the time the rows show.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void teamsOfOneSortLetterComeByNameAndStaySoWhenTheListSortsAgain() {
        team("9 Lives", 10, bob, bob, ada);
        team("42 Club", 10, bob, bob, ada);
        team("1 Up", 10, bob, bob, ada);
        ListView list = openTeams(0).findViewById(android.R.id.list);
        List<String> sorted = Arrays.asList("1 Up|2 Members|#", "42 Club|2 Members|", "7 seas|2 Members|",
                "9 Lives|2 Members|");
        assertEquals(sorted, rows(list).subList(2, 6));
        // Renaming Alpha to Apex makes the live list sort again, and the # group must keep the
        // same order afterwards.
        server.updateObject(alpha, props("name", "Apex"));
        idle();
        assertEquals(sorted, rows(list).subList(2, 6));
    }

    @Test
    public void liveListAddsRenamesAndRemovesTeams() {
        FragmentActivity activity = openTeams(0);
        ListView list = activity.findViewById(android.R.id.list);
        final List<EntityBase> deleted = new ArrayList<>();
        ((TeamsFragment) screen(activity)).setOnTeamsListener(new TeamsFragment.OnTeamsListener() {
            @Override
            public void onTeamsDeleted(List<EntityBase> teams) {
                deleted.addAll(teams);
            }
        });

        String basil = team("Basil", 0, bob, bob, ada);
        server.updateObject(alpha, props("name", "Apex"));
        server.deleteObject(basil);
        // The delete listener has already received exactly one team before idle() runs.
        assertEquals(1, deleted.size());
        team("Bravo", 0, bob, bob, ada);
        idle();
        assertEquals(Arrays.asList("Apex (Owned)|1 Members|A", "beta|2 Members|B", "Bravo|2 Members|",
                "7 seas|2 Members|#"), rows(list));
    }

    @Test
    public void filterHidesTheHeaderAndMatchesAnyCase() throws InterruptedException {
        FragmentActivity activity = openTeams(0);
        ListView list = activity.findViewById(android.R.id.list);
        EditText search = activity.findViewById(R.id.search_query);
        search.setText("ET");
        // The filter publishes in the background, so the test polls instead of reading rows right
        // after setText.
        awaitRows(list, 1);
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("beta|2 Members|B", rows(list).get(0));

        search.setText("");
        awaitRows(list, 3);
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void rowOpensTheTeamProfileAndAMemberProfile() {
        FragmentActivity activity = openTeams(0);
        ListView list = activity.findViewById(android.R.id.list);
        tapRow(list, 1);
        FragmentActivity profile = started();
        assertTrue(screen(profile) instanceof TeamProfileFragment);
        assertEquals("beta", text(profile, R.id.tv_team_name));
        assertEquals("beta", text(profile, R.id.tv_title));
        ListView members = profile.findViewById(R.id.lv_members);
        assertEquals(2, members.getCount());

        // The click is given no view and position 1, which is Bob as the next screen shows.
        members.performItemClick(null, 1, 1);
        FragmentActivity member = started();
        assertTrue(screen(member) instanceof TeamMemberProfileFragment);
        assertEquals("Bob Stone", text(member, R.id.tv_name));
        assertEquals("Profile", text(member, R.id.tv_title));
        assertEquals("Close", text(member, R.id.btn_right_text));

        final List<Bundle> shown = new ArrayList<>();
        ((TeamsFragment) screen(activity)).setOnTeamItemListener(new TeamsFragment.OnTeamItemListener() {
            @Override
            public void showTeamProfile(Bundle args) {
                shown.add(args);
            }
        });
        // Row 0 is Alpha, which Ada owns, so is_team_owner must be true.
        tapRow(list, 0);
        assertEquals("Alpha", shown.get(0).getString("team_name"));
        assertTrue(shown.get(0).getBoolean("is_team_owner"));

        // The list opened with null arguments must still open beta's profile from its second row.
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), TeamsPhoneFragment.class.getName(), null);
        tapRow((ListView) started().findViewById(android.R.id.list), 1);
        assertEquals("beta", text(started(), R.id.tv_team_name));
    }

    @Test
    public void embeddedProfileShowsTheFileActionForAnOwnedTypeTenTeam() {
        FragmentActivity activity = openTeams(0);
        tapRow((ListView) activity.findViewById(android.R.id.list), 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, EmbedTeamProfileFragment.class.getName());
        server.updateObject(alpha, props("type", 10));
        FragmentActivity embed = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        assertEquals("Alpha", text(embed, R.id.tv_title));
        assertEquals(View.VISIBLE, embed.findViewById(R.id.btn_right_image).getVisibility());
        assertEquals(View.VISIBLE, embed.findViewById(R.id.vs_right).getVisibility());
        assertEquals(View.INVISIBLE, embed.findViewById(R.id.vs_left).getVisibility());
    }

    /**
     * Collects the id of every ActionEvent posted while it is registered, in posting order.
     */
    public static class Events {
        final List<Integer> ids = new ArrayList<>();

        @Subscribe
        public void on(ActionEvent event) {
            ids.add(event.getId());
        }
    }

    @Test
    public void pickerTogglesTeamsAndGoesOnWithTheHost() {
        Bundle args = new Bundle();
        args.putInt("invite_type", 3);
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(3), TeamsFragment.class.getName(), args);
        FragmentActivity activity = started();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("beta|2 Members|B", "7 seas|2 Members|#"), rows(list));

        Events events = new Events();
        BusProvider.getInstance().register(events);
        tapRow(list, 0);
        tapRow(list, 0);
        tapRow(list, 1);
        BusProvider.getInstance().unregister(events);
        assertEquals(Arrays.asList(102, 104, 103, 104, 102, 104), events.ids);
        // Adapter position 2 is 7 seas, because position 0 is the header. Its box must be checked
        // after the tap.
        assertTrue(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox)).isChecked());

        // Position 1 is beta. Checking its item and posting id 104 from outside the list must make
        // its row show the box checked.
        ContactInfo<?> first = (ContactInfo<?>) list.getAdapter().getItem(1);
        first.setChecked(true);
        BusProvider.getInstance().post(new ActionEvent(first, 104));
        assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkbox)).isChecked());

        click(activity, R.id.btn_right_text);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void teamsPickedInTheInviteFlowJoinTheChatOnNext() {
        String carol = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Carol"));
        team("Delta", 0, ada, ada, carol);
        String chat = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Plans"));
        server.createObject("member", chat, props("user_id", ada, "access_type", 300));
        Bundle args = new Bundle();
        args.putInt("invite_type", InviteMembersActivity.INVITE_TYPE_BINDER);
        args.putString("binder_id", chat);
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(3), TeamsFragment.class.getName(), args);
        FragmentActivity activity = started();
        assertEquals("Next", text(activity, R.id.btn_right_text));

        ListView list = activity.findViewById(android.R.id.list);
        Events events = new Events();
        BusProvider.getInstance().register(events);
        tapRow(list, 1);
        tapRow(list, 2);
        tapRow(list, 2);
        BusProvider.getInstance().unregister(events);
        // The second tap on row 2 posts 103, unlike the 102 posted by the first tap.
        assertEquals(Arrays.asList(102, 104, 102, 104, 103, 104), events.ids);

        click(activity, R.id.btn_right_text);
        assertTrue(activity.isFinishing());
        List<Object> users = new ArrayList<>();
        for (String member : server.listChildren(chat, "member")) {
            users.add(server.getProperty(member, "user_id"));
        }
        assertEquals(Arrays.<Object>asList(ada, bob), users);
    }

    @Test
    public void backClosesThePhoneListAndPopsAStack() {
        FragmentActivity activity = openTeams(0);
        click(activity, R.id.btn_left_text);
        assertTrue(activity.isFinishing());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StackFragment stack = new StackFragment();
        host.getSupportFragmentManager().beginTransaction().add(stack, "stack").commitNow();
        TeamsFragment teams = new TeamsFragment();
        // Uses commit and not commitNow, because the fragment library rejects addToBackStack with
        // commitNow. idle() then runs the pending transaction.
        stack.getChildFragmentManager().beginTransaction().add(teams, "teams").addToBackStack(null).commit();
        idle();
        View back = new View(host);
        back.setId(R.id.btn_left_text);
        teams.onClick(back);
        idle();
        assertFalse(teams.isAdded());
    }

    @Test
    public void createsATeamWithInvitedEmailsThatTheListShows() {
        FragmentActivity list = openTeams(0);
        ListView teams = list.findViewById(android.R.id.list);
        teams.getAdapter().getView(0, null, teams).performClick();
        FragmentActivity create = started();
        assertTrue(screen(create) instanceof CreateTeamFragment);
        View next = create.findViewById(R.id.vs_right);
        EditText name = create.findViewById(R.id.et_topic);
        assertEquals(View.INVISIBLE, next.getVisibility());
        name.setText("   ");
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Uses the controller of the create screen, the latest one started() built.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, next.getVisibility());
        name.setText(" Omega ");
        assertEquals(View.VISIBLE, next.getVisibility());

        click(create, R.id.btn_right_text);
        FragmentActivity invite = started();
        ((EditText) invite.findViewById(R.id.et_emails)).setText("bob@example.com, eve@example.com");
        click(invite, R.id.btn_right_text);
        assertTrue(invite.isFinishing());
        assertTrue(create.isFinishing());
        String omega = server.findObjects(MxBinderSdk.TYPE_TEAM, "name", "Omega").get(0);
        List<?> members = (List<?>) server.getProperty(omega, "members");
        // Ada comes first, then Bob, matched by his email, then a new user created for the unknown
        // email, for three members in all.
        assertEquals(3, members.size());
        assertEquals(Arrays.asList(ada, bob), members.subList(0, 2));
        assertEquals("eve@example.com", server.getProperty((String) members.get(2), "email"));
        // Index 2 puts Omega after Alpha and beta and before the # section, shown as owned under
        // O.
        assertEquals("Omega (Owned)|3 Members|O", rows(teams).get(2));

        // Opened directly through show, the left button reads Cancel and finishes the screen.
        CreateTeamFragment.show(app);
        FragmentActivity cancelled = started();
        assertEquals("Cancel", text(cancelled, R.id.btn_left_text));
        click(cancelled, R.id.btn_left_text);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void callAndMeetCallbacksShowHudsAndOpenTheMeet() {
        FragmentActivity activity = openTeams(0);
        TeamsFragment teams = (TeamsFragment) screen(activity);
        teams.showAudioCallProgress();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connecting", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        teams.showStartMeetProgress();
        assertEquals("Starting", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        teams.navigateToMeet();
        assertTrue(screen(started()) instanceof LiveMeetFragment);
    }
}
