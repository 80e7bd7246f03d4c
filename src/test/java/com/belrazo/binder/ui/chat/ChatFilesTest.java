package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.SPUtils;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat's file, page and to-do jobs from the chat screen, over the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private final List<Object> heard = new ArrayList<>();
    private UserBinder userBinder;
    private ChatControllerImpl controller;
    private String binder;
    private String ada;
    private ActivityController<MXStackActivity> screen;

    @Before
    public void openChat() {
        ChatClient.initialize(app);
        ChatClient.setupDomain("localhost", null, null, null);
        server.clear();
        ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        userBinder = new UserBinder();
        userBinder.setObjectId(ada);
        userBinder.setId(binder);
        controller = new ChatControllerImpl(new ChatImpl(userBinder));
    }

    @After
    public void cleanup() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        controller.cleanup();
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

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.dismiss();
        assertEquals(false, SPUtils.get(app, "sharing_content_tips", true));

        controller.setAddFilesActionListener((v, nothing) -> heard.add(v));
        screen.pause().stop().destroy();
        chat = showChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shadowOf(app).getLatestPopupWindow() != tip);
        chat.findViewById(R.id.iv_addbutton).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.layout_chat_buttons).getVisibility());
        assertEquals(1, heard.size());
    }

    private View showChat() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(userBinder);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_CLASS, ChatFragment.class.getName())
                .putExtra(MXStackActivity.EXTRA_FRAGMENT_ARGS, args);
        screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get().getWindow().getDecorView();
    }

    private static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
