/*
 * Robolectric tests that drive the binder chooser screens against the SDK store from SdkFactory,
 * which setUp clears and fills with one user and four binders of differing access. open launches a
 * chooser fragment in an MXStackActivity and idles the main looper; rows, list and pick read or
 * click the list of whatever fragment is currently shown. A choice leaves the chooser as an
 * ActionEvent on the Otto bus, which the recorder appends to events. tearDown unregisters the
 * recorder and resets the global chats filter so that no test sees another's filter.
 */
package com.belrazo.binder.ui.chooser;

import static com.belrazo.Fixtures.link;
import static com.belrazo.Fixtures.props;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.file.SelectFilesFragment;
import com.belrazo.binder.ui.chooser.file.SelectPageFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ToolKit;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectBinderTest {

    /**
     * Whatever is created here is what the chooser lists; setUp clears it so binders from an
     * earlier test never appear.
     */
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActionEvent> events = new ArrayList<>();
    private final Object recorder = new Object() {
        @Subscribe
        public void on(ActionEvent event) {
            events.add(event);
        }
    };
    private String user;
    private String alpha;
    private String beta;
    private String gamma;
    private String source;

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        // The user's id becomes the owner or member of every binder made below.
        user = server.createObject(MxBinderSdk.TYPE_USER, null, props("access_token", "token-ada"));
        link("token-ada");
        // Binders are created out of alphabetical order so the list assertions show the chooser's
        // own sorting. Gamma, at access 100, never appears in any listed result, while beta at 200
        // does.
        source = binder("Source", 300);
        beta = binder("beta", 200);
        gamma = binder("Gamma", 100);
        alpha = binder("Alpha", 300);
        BusProvider.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(recorder);
        ToolKit.setSelectChatsFilter(null);
    }

    /**
     * Access 300 makes the user the owner with no member record; any lower value sets the owner to
     * "someone" and adds the user as a member with that access, e.g. binder("beta", 200).
     */
    private String binder(String topic, int accessType) {
        String id = server.createObject(MxBinderSdk.TYPE_BINDER, null,
                props("topic", topic, "owner_id", accessType == 300 ? user : "someone"));
        if (accessType < 300) {
            server.createObject(MxBinderSdk.TYPE_MEMBER, id, props("user_id", user, "access_type", accessType));
        }
        return id;
    }

    /**
     * Takes alternating key/value pairs, so an odd count throws on keyValues[i + 1]. Booleans and
     * Integers keep their types, and anything else is cast to String, so a null value goes in
     * through putString.
     */
    private static Bundle args(Object... keyValues) {
        Bundle args = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Boolean) {
                args.putBoolean((String) keyValues[i], (Boolean) value);
            } else if (value instanceof Integer) {
                args.putInt((String) keyValues[i], (Integer) value);
            } else {
                args.putString((String) keyValues[i], (String) value);
            }
        }
        return args;
    }

    /**
     * showAdaptiveUI starts an activity carrying the fragment name and args; the test takes that
     * started intent from the shadow application and builds an MXStackActivity from it. Idling the
     * main looper lets posted work such as list loading finish before any assertion.
     */
    private MXStackActivity open(Class<?> fragment, Bundle args) {
        UIDevice.showAdaptiveUI(app, Navigator.getActivity(8), fragment.getName(), args);
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * After a pick navigates, this returns the fragment that replaced the chooser in
     * stack_container.
     */
    private static Fragment shown(MXStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.stack_container);
    }

    private static ListView list(MXStackActivity activity) {
        View view = shown(activity).getView();
        // Some fragments use the ListView as their root view, while others hold it under
        // android.R.id.list.
        return view instanceof ListView ? (ListView) view : (ListView) view.findViewById(android.R.id.list);
    }

    private static List<String> rows(MXStackActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Binder rows are compared by display title and every other item by toString, e.g. the
            // folder chooser gives "Alpha", "Docs".
            rows.add(item instanceof UserBinder ? BinderUtil.getDisplayTitle((UserBinder) item) : item.toString());
        }
        return rows;
    }

    private static void pick(MXStackActivity activity, int position) {
        ListView list = list(activity);
        // The row view is built from the adapter and the position doubles as the id. Idling
        // afterwards lets the resulting navigation or event posting complete.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String binderOf(Fragment fragment) {
        // The chosen binder travels in the "UserBinderVO" argument as a Parceler-wrapped value.
        UserBinderVO vo = Parcels.unwrap(fragment.getArguments().getParcelable("UserBinderVO"));
        return vo.toUserBinder().getBinderId();
    }

    @Test
    public void listsWritableBindersSortedAndDropsTheSourceUnlessAllowed() {
        // With show_current_binder false the source is dropped, and Gamma is missing too, leaving
        // Alpha and beta.
        MXStackActivity activity = open(SelectBinderFragment.class,
                args("sourceBoardId", source, "show_current_binder", false));
        assertEquals(Arrays.asList("Alpha", "beta"), rows(activity));
        ListView list = list(activity);
        View row = list.getAdapter().getView(0, null, list);
        // Without show_create_binder the create button is hidden, and each row shows a black title
        // and a visible accessory.
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.accessory).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_create_binder).getVisibility());

        // When show_current_binder is left at its default, the source binder is listed first,
        // ahead of the sorted rest.
        MXStackActivity withSource = open(SelectBinderFragment.class, args("sourceBoardId", source));
        assertEquals(Arrays.asList("Source", "Alpha", "beta"), rows(withSource));
    }

    @Test
    public void hostFilterChoosesTheBinders() {
        // The host filter sees the candidate chats. Only "Source" starts with a capital S, since
        // "beta" is lowercase and Gamma is excluded in any case.
        ToolKit.setSelectChatsFilter(new ToolKit.ChatsFilter() {
            @Override
            public List<Chat> filter(List<Chat> chats) {
                List<Chat> kept = new ArrayList<>();
                for (Chat chat : chats) {
                    if (chat.getTopic().startsWith("S")) {
                        kept.add(chat);
                    }
                }
                return kept;
            }
        });
        assertEquals(Arrays.asList("Source"), rows(open(SelectBinderFragment.class, null)));

        // A filter that returns null leaves the full sorted list in place rather than an empty
        // one.
        ToolKit.setSelectChatsFilter(new ToolKit.ChatsFilter() {
            @Override
            public List<Chat> filter(List<Chat> chats) {
                return null;
            }
        });
        MXStackActivity activity = open(SelectBinderFragment.class, null);
        // Source comes after beta here, so sorting ignores case: a plain character order would put
        // "S" before "b".
        assertEquals(Arrays.asList("Alpha", "beta", "Source"), rows(activity));
        ((SelectBinderFragment) shown(activity)).updateBinders(null);
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void filtersByTextAndHidesTheKeyboard() {
        MXStackActivity activity = open(SelectBinderFragment.class, null);
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);
        // "BET" matches "beta", so the search ignores case, and the keyboard stays up while text
        // remains.
        search.setText("BET");
        assertEquals(Arrays.asList("beta"), rows(activity));
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Clearing the text restores the whole list and hides the keyboard, and losing focus below
        // hides it as well.
        search.setText("");
        assertEquals(Arrays.asList("Alpha", "beta", "Source"), rows(activity));
        assertFalse(shadowOf(imm).isSoftInputVisible());

        imm.showSoftInput(search, 0);
        search.getOnFocusChangeListener().onFocusChange(search, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void pickedBinderGoesToTheFolderChooserWhichPostsTheChoice() {
        String docs = server.createObject("folder", alpha, props("name", "Docs"));
        // With the source hidden, row 0 is Alpha, which holds the Docs folder, and
        // only_show_folders sends the pick to the folder chooser.
        MXStackActivity activity = open(SelectBinderFragment.class, args("sourceBoardId", source,
                "show_current_binder", false, "only_show_folders", true, "action_id", 124, "action_module", 2));
        pick(activity, 0);
        assertTrue(shown(activity) instanceof SelectFolderFragment);
        assertEquals(alpha, binderOf(shown(activity)));
        // The folder chooser lists the binder itself at row 0 and its folders after it, so row 1
        // is Docs.
        assertEquals(Arrays.asList("Alpha", "Docs"), rows(activity));

        pick(activity, 1);
        // Picking a folder posts exactly one event carrying action_id as its id, the binder as its
        // source, and action_module and the folder as arguments. It then finishes the activity.
        assertEquals(1, events.size());
        ActionEvent event = events.get(0);
        assertEquals(124, event.getId());
        assertEquals(alpha, ((UserBinder) event.getSource()).getBinderId());
        assertEquals(2, event.getArguments().getInt("action_module"));
        BinderFolderVO folder = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
        assertEquals(docs, folder.toBinderFolder().getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedBinderGoesToThePageOrFileChooserItsArgumentsName() {
        // The page lives in a folder of beta; without a source argument the list is Alpha, beta,
        // Source, so row 1 is beta.
        String page = server.createObject("page", server.createObject("folder", beta, null), props("name", "Intro"));
        MXStackActivity pages = open(SelectBinderFragment.class, args("show_pages", true, "action_id", 7));
        pick(pages, 1);
        assertTrue(shown(pages) instanceof SelectPageFragment);
        assertEquals(beta, shown(pages).getArguments().getString("binder_id"));
        assertEquals(Arrays.asList("Intro"), rows(pages));
        pick(pages, 0);
        assertEquals(7, events.get(0).getId());
        assertEquals(page, events.get(0).getArguments().getString("page_id"));

        // With no flags, a pick opens the file chooser itself, which the exact class check
        // distinguishes from its subclasses.
        MXStackActivity files = open(SelectBinderFragment.class, null);
        pick(files, 0);
        assertEquals(SelectFilesFragment.class, shown(files).getClass());
        assertEquals(alpha, shown(files).getArguments().getString("binder_id"));
    }

    @Test
    public void singleBinderIsPickedAtOnce() {
        // Only one binder is left after the deletes, and show_binder_directly skips the list to
        // open the file chooser for it.
        for (String binder : Arrays.asList(alpha, beta, gamma, source)) {
            server.deleteObject(binder);
        }
        String only = binder("Only", 200);
        MXStackActivity activity = open(SelectBinderFragment.class,
                args("show_binder_directly", true, "show_files", true));
        assertEquals(SelectFilesFragment.class, shown(activity).getClass());
        assertEquals(only, binderOf(shown(activity)));
    }

    @Test
    public void createsANamedBinderAndPicksIt() {
        Bundle args = args("show_create_binder", true, "only_show_folders", true, "action_id", 118);
        // The initial binder VO names alpha, which is why the name dialog is prefilled with "Alpha
        // Copy".
        UserBinderVO initial = new UserBinderVO();
        initial.objectId = user;
        initial.itemId = alpha;
        args.putParcelable("UserBinderVO", Parcels.wrap(initial));
        MXStackActivity activity = open(SelectBinderFragment.class, args);
        int owned = server.findObjects(MxBinderSdk.TYPE_BINDER, "owner_id", user).size();

        activity.findViewById(R.id.btn_create_binder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.editText);
        assertEquals("Alpha Copy", name.getText().toString());
        // Confirming an empty name creates no binder, as the unchanged owned count shows.
        name.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(owned, server.findObjects(MxBinderSdk.TYPE_BINDER, "owner_id", user).size());

        activity.findViewById(R.id.btn_create_binder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Plans");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A named binder is created once, owned by the user, and then opened in the folder chooser
        // because of only_show_folders.
        List<String> plans = server.findObjects(MxBinderSdk.TYPE_BINDER, "topic", "Plans");
        assertEquals(1, plans.size());
        assertEquals(user, server.getProperty(plans.get(0), "owner_id"));
        assertTrue(shown(activity) instanceof SelectFolderFragment);
        assertEquals(plans.get(0), binderOf(shown(activity)));
    }

    @Test
    public void cancelClosesTheChooser() {
        MXStackActivity activity = open(SelectBinderFragment.class, null);
        // The right text button is the cancel action and finishes the activity without posting
        // anything.
        activity.findViewById(R.id.btn_right_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forwardPostsTheChosenBinderWithTheData() {
        // The forward chooser has no source argument, so row 1 is beta. The "data" argument comes
        // back inside the event's tag Bundle.
        MXStackActivity activity = open(ForwardBinderFragment.class,
                args("show_current_binder", false, "data", "hello", "action_id", 114));
        pick(activity, 1);
        ActionEvent event = events.get(0);
        assertEquals(114, event.getId());
        assertEquals(beta, ((UserBinder) event.getSource()).getBinderId());
        assertEquals("hello", ((Bundle) event.getTag()).getString("data"));
        assertTrue(activity.isFinishing());
    }
}
