/*
 * Robolectric tests drive the timeline screen against the binder SDK from SdkFactory. Each test
 * seeds users, binders, feeds, categories and subscription apps through the server, opens the
 * timeline through Navigator, and reads rows back through the list adapter. setUp clears the
 * server and logs in a fresh user, so an object belongs to that user unless an owner id or member
 * entry says otherwise. The helpers flatten rows into delimited strings, so one equality checks
 * order, badges and dates together. tap idles the main looper, so click work posted there runs
 * before the assertions.
 */
package com.belrazo.binder.ui.timeline;

import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.timeline.create.SimilarBindersAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.webapp.WebAppActivity;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.core.webapp.SubscriptionArticle;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineTest {

    /**
     * setUp clears this server before every test, so objects from earlier tests do not leak into
     * counts or orderings.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in setUp and used as owner_id or member user_id, which is what makes a binder show on
     * this user's timeline.
     */
    private String user;

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        // The access_token property is the same token passed to loginWithAccessToken, so the
        // session is this new user's.
        user = server.createObject(MxBinderSdk.TYPE_USER, null, props("access_token", "token-ada"));
        server.loginWithAccessToken("token-ada");
    }

    /** A binder of the user's with unread feeds of another member. */
    private String binder(String topic, long time, int unread, Object... more) {
        // The extra pairs go in first and the fixed keys are added after them with putAll, so
        // callers cannot override topic, owner_id or last_feed_timestamp; binder("Plans", 1000L,
        // 0, "is_favorite", true) keeps is_favorite plus the three fixed keys.
        Map<String, Object> props = props(more);
        props.putAll(props("topic", topic, "owner_id", user, "last_feed_timestamp", time));
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, null, props);
        // Each unread count adds one feed stamped with the binder's own time; unread 2 shows as
        // the badge text "2".
        for (int i = 0; i < unread; i++) {
            server.createObject("feed", binder, props("type", 102, "created_time", time));
        }
        return binder;
    }

    /**
     * The app gets exactly one article, titled "<name> news", and its unread flag drives the
     * subscriptions badge.
     */
    private String subscriptionApp(String name, long time, boolean unread) {
        String app = server.createObject(SubscriptionApp.TYPE, user, props("name", name));
        server.createObject(SubscriptionArticle.TYPE, app, props("title", name + " news", "created_time", time,
                "unread", unread));
        return app;
    }

    private MXStackActivity openTimeline() {
        // Under Robolectric, navigateToTimeline only records the intent, so the test takes it back
        // and builds the activity itself; setup() takes it through create, start and resume so the
        // list is laid out.
        Navigator.navigateToTimeline(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
    }

    private static ListView list(MXStackActivity activity) {
        return (ListView) activity.findViewById(R.id.timeline_list);
    }

    /** Each row's title, with its unread badge ("" when hidden) and time. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are inflated fresh from the adapter instead of read from on-screen children, so
            // rows outside the visible area are counted too.
            View row = adapter.getView(i, null, list);
            TextView badge = (TextView) row.findViewById(R.id.timeline_badge);
            // A hidden badge is written as an empty field, so "Plans||<date>;" means no unread,
            // while a shown badge reads like "Budget|2|<date>;".
            rows.append(text(row, R.id.timeline_title)).append('|')
                    .append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "").append('|')
                    .append(text(row, R.id.timeline_time)).append(';');
        }
        return rows.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int position) {
        // Passes a null view and id 0, so only the position reaches the item click listener.
        list.performItemClick(null, position, 0);
        // Handlers may post work to the main looper, and idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timelineListsTheUsersBindersNewestFirstAndKeepsThemLive() {
        String plans = binder("Plans", 1000L, 0);
        String budget = binder("Budget", 3000L, 2);
        // Owned by someone else and with no member entry for the user, so this binder is expected
        // to stay off the list.
        server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Not mine", "owner_id", "someone"));
        MXStackActivity activity = openTimeline();
        ListView list = list(activity);
        // Newest first by last feed time: Budget at 3000 comes before Plans at 1000.
        assertEquals("Budget|2|" + DateFormatUtil.formatDate(3000L) + ";Plans||" + DateFormatUtil.formatDate(1000L)
                + ";", rows(list));
        assertEquals("Timeline", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // A new feed on Plans must raise its badge to "1" without reopening the screen; it is read
        // from on-screen child 1, so the laid-out row itself has to be refreshed.
        server.createObject("feed", plans, props("type", 102, "created_time", 1500L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.timeline_badge)).getText().toString());

        // The binder belongs to someone else and joins the list only once the user becomes a
        // member.
        String shared = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Shared", "owner_id",
                "someone", "last_feed_timestamp", 2000L));
        server.createObject(MxBinderSdk.TYPE_MEMBER, shared, props("user_id", user));
        // Dropping Budget's time to 500 moves it below Plans at 1000, and the new topic replaces
        // its title.
        server.updateObject(budget, props("topic", "Budget 2", "last_feed_timestamp", 500L, "unread_feed_count", 0));
        assertEquals("Shared;Plans;Budget 2;", titles(list));

        server.deleteObject(shared);
        assertEquals("Plans;Budget 2;", titles(list));
    }

    /**
     * Reads items through getItem and casts them to UserBinder, so it suits only lists with no
     * subscriptions row; every test that uses it seeds no subscription apps.
     */
    private static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((UserBinder) list.getAdapter().getItem(i)).getName()).append(';');
        }
        return titles.toString();
    }

    private String category(String name, Object... more) {
        Map<String, Object> props = props(more);
        // name is put after the extra pairs, so it wins over any "name" passed in more.
        props.put("name", name);
        return server.createObject(UserCategory.TYPE, user, props);
    }

    @Test
    public void filterDropdownCountsAndFiltersTheBinders() {
        String plans = binder("Plans", 1000L, 0, "is_favorite", true);
        String budget = binder("Budget", 3000L, 2);
        binder("Ideas", 2000L, 1);
        category("work", "binder_ids", Arrays.asList(plans, budget));
        category("Archive");
        category("Default", "is_default", true);
        category("Sales", "is_org", true);
        MXStackActivity activity = openTimeline();
        // The right action-bar button opens the filter dialog, which is picked up as the latest
        // dialog.
        activity.findViewById(R.id.btn_right_text).performClick();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView filters = dialog.getListView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View row = filters.getAdapter().getView(i, null, filters);
            TextView count = (TextView) row.findViewById(R.id.filter_num);
            assertEquals(View.VISIBLE, row.findViewById(R.id.filter_icon).getVisibility());
            // A hidden count is written as "-", so a filter with no number shown is told apart
            // from a count of zero.
            rows.append(text(row, R.id.filter_name)).append(' ')
                    .append(count.getVisibility() == View.VISIBLE ? count.getText() : "-").append(';');
        }
        // Default and Sales, flagged is_default and is_org, do not appear; Archive lists no
        // binders and shows no count; Unread counts Budget and Ideas, the two binders with unread
        // feeds.
        assertEquals("All 3;Favorites 1;Unread 2;Archive -;work 2;", rows.toString());
        TextView all = (TextView) filters.getAdapter().getView(0, null, filters).findViewById(R.id.filter_name);
        // The first entry's name color is pinned to this exact ARGB value.
        assertEquals(0xFF1F6FD0, all.getCurrentTextColor());

        // Position 2 is Unread, leaving Budget at 3000 and Ideas at 2000 in newest-first order.
        tap(filters, 2);
        assertEquals("Budget;Ideas;", titles(list(activity)));
        activity.findViewById(R.id.btn_right_text).performClick();
        // Position 4 is the "work" category, so only its two binder_ids remain.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 4);
        assertEquals("Budget;Plans;", titles(list(activity)));
    }

    @Test
    public void subscriptionsRowHeadsTheListWithTheNewestAppsTimeAndAnyUnread() {
        // This binder's time of 9000 is later than every app's, yet the subscriptions row is still
        // expected at position 0, so that row heads the list whatever the times.
        binder("Later binder", 9000L, 0);
        subscriptionApp("News", 5000L, false);
        String weather = subscriptionApp("Weather", 7000L, false);
        MXStackActivity activity = openTimeline();
        ListView list = list(activity);
        View row = list.getAdapter().getView(0, null, list);
        // The info line lists the apps newest first, the time is the newest article's (7000), and
        // the badge stays GONE while no article is unread.
        assertEquals("Subscriptions|Weather, News|" + DateFormatUtil.formatDate(7000L) + "|"
                + row.findViewById(R.id.timeline_badge).getVisibility(), text(row, R.id.timeline_title) + "|"
                + text(row, R.id.timeline_info) + "|" + text(row, R.id.timeline_time) + "|" + View.GONE);

        // An unread article at 8000 both shows the badge and moves the row's time up to 8000.
        server.createObject(SubscriptionArticle.TYPE, weather, props("title", "Rain", "created_time", 8000L,
                "unread", true));
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.timeline_badge).getVisibility());
        assertEquals(DateFormatUtil.formatDate(8000L), text(row, R.id.timeline_time));

        // Tapping the subscriptions row swaps the timeline list for the subscriptions panel inside
        // the same activity.
        tap(list, 0);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timeline_subscriptions).getVisibility());
    }

    @Test
    public void subscriptionListShowsTheAppsOpensOneAndGoesBack() {
        String news = subscriptionApp("News", 5000L, true);
        // Gives News a cover, which the adapter turns into a cover path that is checked below.
        server.updateObject(news, props("cover", new byte[] {1, 2, 3}));
        subscriptionApp("Weather", 7000L, false);
        MXStackActivity activity = openTimeline();
        tap(list(activity), 0);

        ListView apps = (ListView) activity.findViewById(R.id.subscription_list);
        // The apps are sorted newest first, so Weather (7000) is at 0 and News (5000) is at 1.
        View newsRow = apps.getAdapter().getView(1, null, apps);
        assertEquals("News", text(newsRow, R.id.subscriptions_title));
        assertEquals("News news", text(newsRow, R.id.info));
        assertEquals(DateFormatUtil.formatDate(5000L), text(newsRow, R.id.time));
        assertEquals(View.VISIBLE, newsRow.findViewById(R.id.subscriptions_badge).getVisibility());
        // Idles the looper before the cover path is read, so work the adapter posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionApp newsApp = (SubscriptionApp) apps.getAdapter().getItem(1);
        assertNotNull(newsApp.getCoverPath());

        // A new app shows up without reopening and takes position 0 with its time of 9000, which
        // pushes News to 2.
        subscriptionApp("Sports", 9000L, false);
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("Sports", ((SubscriptionApp) apps.getAdapter().getItem(0)).getName());

        tap(apps, 2);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is built from the domain set in setUp and the app's object id.
        assertEquals("https://localhost/webapp/subscription/" + news, page.getStringExtra("url"));
        assertEquals("News", page.getStringExtra("title"));

        // The back button on the panel's own action bar restores the timeline list.
        activity.findViewById(R.id.subscription_action_bar).findViewById(R.id.btn_left_text).performClick();
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.timeline_subscriptions).getVisibility());
    }

    @Test
    public void subscriptionListKeptOverARotationLetsTheOldActivityGo() {
        subscriptionApp("News", 5000L, false);
        Navigator.navigateToTimeline(app, null);
        ActivityController<MXStackActivity> controller = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MXStackActivity old = controller.get();
        tap(list(old), 0);
        // Recreates the activity while the subscriptions panel is open.
        controller.recreate();
        ListView apps = (ListView) controller.get().findViewById(R.id.subscription_list);
        // A row built after recreation must not carry the old activity as its context.
        assertNotSame(old, apps.getAdapter().getView(0, null, apps).getContext());
    }

    @Test
    public void tappingABinderOpensItsChatAMeetItsMeetAndAnInvitationCanBeDeclined() {
        String plans = binder("Plans", 1000L, 0);
        MXStackActivity activity = openTimeline();
        ListView list = list(activity);
        tap(list, 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderFragment.class.getName(), chat.getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));
        // The chat screen gets the binder as a parcelled UserBinderVO under the "UserBinderVO" key
        // of the fragment args.
        UserBinderVO vo = Parcels.unwrap(chat.getBundleExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS)
                .getParcelable("UserBinderVO"));
        assertEquals(plans, vo.itemId);

        // A meet at 2000 to which the user is invited lands above Plans (1000), so position 0 now
        // opens the meet screen.
        String meet = server.createObject(MxBinderSdk.TYPE_BINDER, null, props("topic", "Standup", "owner_id",
                "someone", "is_meet", true, "last_feed_timestamp", 2000L));
        server.createObject(MxBinderSdk.TYPE_MEMBER, meet, props("user_id", user, "status",
                UserBinder.STATUS_INVITED));
        tap(list, 0);
        assertEquals(LiveMeetFragment.class.getName(), shadowOf(app).getNextStartedActivity()
                .getStringExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The long-press menu for the invited meet has two entries; entry 1 declines it.
        assertEquals(2, settings.getListView().getAdapter().getCount());
        tap(settings.getListView(), 1);
        assertEquals("Plans;", titles(list));
        assertEquals("Invitation declined", ShadowToast.getTextOfLatestToast());
        // Declining hides the meet from the list and shows a toast, but the meet object is still
        // on the server.
        assertTrue(server.exists(meet));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // With the meet gone, position 0 is Plans again, and entry 0 sets its is_favorite
        // property.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        assertEquals(Boolean.TRUE, server.getProperty(plans, "is_favorite"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void similarBindersAdapterShowsEachBindersCoverAndTitle() {
        UserBinder plans = EntityBase.wrap(user, binder("Plans", 1000L, 0), UserBinder.class);
        SimilarBindersAdapter adapter = new SimilarBindersAdapter(app);
        adapter.add(plans);
        // The binder has no cover property, yet the cover container's first ImageView must still
        // hold a drawable.
        View row = adapter.getView(0, null, new ListView(app));
        assertEquals("Plans", text(row, R.id.tv_binder_name));
        ViewGroup cover = (ViewGroup) row.findViewById(R.id.iv_binder_cover);
        assertNotNull(((ImageView) cover.getChildAt(0)).getDrawable());
    }
}
