/*
 * Drives the add-file panel through Robolectric the way the chat shows it. Each test first sets up
 * the chat controller, its config, device features or binder tags. showPanel then attaches a fresh
 * FileImportFragment to a new activity, and labels lays out the RecyclerView and reads each row's
 * text. The fragment's callback records a chosen entry in picked as its id followed by its
 * argument bundle, while the host's extra entry adds a single "host" string. openChat has to run
 * before showPanel, because the fragment is built from the signed-in user's binder and the
 * controller's config.
 */
package com.belrazo.binder.ui.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chat.ChatPresenterImpl;
import com.belrazo.binder.ui.chat.ChatView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The add-file panel as the chat shows it: the chat's controller and config, the server stand-in's binder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileImportFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final ChatConfig config = new ChatConfig();
    /**
     * Filled in click order, with two items for each fragment callback and one for the host entry,
     * so tests read it by index.
     */
    private final List<Object> picked = new ArrayList<>();
    /**
     * Names of the ChatView methods the proxy received, in call order.
     */
    private final List<String> told = new ArrayList<>();
    private UserBinder userBinder;
    private ChatControllerImpl controller;
    private RecyclerView panel;

    @Before
    public void openChat() {
        ApplicationDelegate.getInstance().setApplication(app);
        ApplicationDelegate.getInstance().setBizServerFactory(new SDKBizServerFactory("localhost"));
        Flaggr.getInstance().initialize(app);
        // Camera support is turned on so the default panel lists Camera; the narrowing test turns
        // it off again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Each test starts from an empty server before the user and binder are created.
        server.clear();
        Map<String, Object> user = new HashMap<>();
        user.put("access_token", "t");
        // The user is created holding access token "t" and is then signed in with that same token,
        // so the binder created next belongs to the signed-in user.
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, user);
        server.loginWithAccessToken("t");
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, new HashMap<String, Object>());
        userBinder = EntityBase.wrap(ada, binder, UserBinder.class);
        controller = new ChatControllerImpl(new ChatImpl(userBinder));
        controller.setChatConfig(config);
        // The single host entry, labelled Select_File, adds "host" to picked when clicked. Every
        // expected list shows it after the built-in entries.
        config.setExtraAddFileEntries(Collections.singletonList(new ChatConfig.AddFileEntry(R.string.Select_File,
                R.drawable.ic_import_more, v -> picked.add("host"))));
    }

    @After
    public void cleanup() {
        // Releases the controller and clears registered action listeners, so listeners set by one
        // test are not seen by the next.
        controller.cleanup();
        ActionListenerManager.getInstance().clear();
    }

    @Test
    public void thePanelOffersItsEntriesInOrderThenMoreThenTheHostsAndFollowsTheUsersChoice() {
        // With a more-files listener set, More appears between the built-in entries and the host
        // entry; the narrowing test sets none and lists no More.
        controller.setMoreFilesActionListener((v, nothing) -> { });
        showPanel();
        assertEquals(Arrays.asList("Files", "Photos", "Camera", "To-Do", "More", "Select File"), labels());

        // Writes a saved choice under "ids-v2" in the "apps" preferences. labels() only idles and
        // lays out the same panel again, yet Camera is gone on the next read, so the panel picks
        // up the stored choice without being recreated.
        app.getSharedPreferences("apps", Context.MODE_PRIVATE).edit().putString("ids-v2", "3:0,9:1").commit();
        assertEquals(Arrays.asList("Files", "Photos", "To-Do", "More", "Select File"), labels());
    }

    @Test
    public void orgTagsTheDeviceTheConfigAndAMeetNarrowTheEntries() {
        // The add_file_photos tag set to false removes Photos, the missing camera feature removes
        // Camera, the config adds Location and drops To-Do, and without a more-files listener
        // there is no More.
        server.updateObject(userBinder.getBinderId(), Collections.<String, Object>singletonMap("tags",
                Collections.singletonMap("add_file_photos", "false")));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        config.setLocationEnabled(true);
        config.setTodoEnabled(false);
        showPanel();
        assertEquals(Arrays.asList("Files", "Location", "Select File"), labels());

        // A presenter for the "MEET" request source with no view offers entry ids 2 and 9; ids are
        // compared because there are no rows to read.
        FileImportPresenterImpl meet = new FileImportPresenterImpl(app, null, "MEET");
        meet.onViewCreate(null);
        assertEquals(Arrays.asList(2, 9), ids(meet.getAvailableEntries()));
    }

    @Test
    public void aChoiceReachesTheChatAndItsListenerAndTheHostsAddFilesListenerTakesOver() {
        controller.setMoreFilesActionListener((v, nothing) -> { });
        ChatPresenterImpl chat = new ChatPresenterImpl();
        chat.initialize(userBinder);
        // A dynamic proxy implements ChatView and logs every method name; the ternary yields null
        // either way, which suits the void methods called here.
        chat.onViewCreate((ChatView) Proxy.newProxyInstance(ChatView.class.getClassLoader(),
                new Class<?>[]{ChatView.class}, (proxy, method, args) -> told.add(method.getName()) ? null : null));
        showPanel();
        // Lays out the rows so that getChildAt can reach them; the labels themselves are not
        // checked in this test.
        labels();

        // The first row tells the chat view through addPageButtonClicked and reports id 0 with the
        // fragment's arguments, which carry the REQUEST_FROM value that showPanel set.
        panel.getChildAt(0).performClick();
        assertTrue(told.contains("addPageButtonClicked"));
        assertEquals(0, picked.get(0));
        assertEquals("CHAT", ((Bundle) picked.get(1)).getString("REQUEST_FROM"));

        panel.getChildAt(1).performClick();
        // The second row opens a popup menu instead of reporting at once. Its video item reports
        // id 17 at index 2, and index 3 holds that choice's bundle.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.video));
        assertEquals(17, picked.get(2));

        // The fifth row (More) reports id 21. Its bundle lists the available entries as an id:flag
        // string, which is compared verbatim.
        panel.getChildAt(4).performClick();
        assertEquals(21, picked.get(4));
        assertEquals("2:1,3:1,8:1", ((Bundle) picked.get(5)).getString("available-entries"));
        // The host row skips the fragment callback, so its marker lands at index 6, right after
        // the More bundle.
        panel.getChildAt(5).performClick();
        assertEquals("host", picked.get(6));

        // handleAddButtonClick returns false while no add-files listener is set and true once the
        // host sets one, so the host listener takes over the add button.
        assertFalse(chat.handleAddButtonClick());
        controller.setAddFilesActionListener((v, nothing) -> { });
        assertTrue(chat.handleAddButtonClick());
        chat.cleanup();
    }

    /** Shows the panel in the chat's place, as ChatFragment sets it up. */
    private void showPanel() {
        // Appends the chosen id and then its args, two picked items per choice.
        FileImportFragment fragment = FileImportFragment.newInstance((id, view, args) -> {
            picked.add(id);
            picked.add(args);
        }, userBinder.getBinderId(), false);
        // REQUEST_FROM is written into the arguments before the fragment is added, so the bundles
        // reported on a click already carry it.
        fragment.getArguments().putString("REQUEST_FROM", "CHAT");
        // A new activity is built on each call, so each call shows a fresh fragment. The
        // fragment's root view is the RecyclerView itself.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        panel = (RecyclerView) fragment.getView();
    }

    private List<String> labels() {
        // Pending main-looper work runs first so adapter updates are applied. An exact 2000-pixel
        // width and an unspecified height then let the RecyclerView bind every row as a child.
        shadowOf(Looper.getMainLooper()).idle();
        panel.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        panel.layout(0, 0, 2000, panel.getMeasuredHeight());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            labels.add(((TextView) panel.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return labels;
    }

    /**
     * Keeps the ids in list order, so the assertion checks order as well as membership.
     */
    private static List<Integer> ids(List<FileImportEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (FileImportEntry entry : entries) {
            ids.add(entry.getId());
        }
        return ids;
    }
}
