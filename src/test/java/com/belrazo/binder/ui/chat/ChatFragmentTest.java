package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.SDKBizServerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat screen as the host shows it: ChatController's fragment over the server stand-in, used as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private String binder;
    private String bob;
    private String hello;
    private ChatControllerImpl controller;
    private FragmentActivity activity;
    private ChatFragment chat;

    @Before
    public void openChat() {
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        ApplicationDelegate.getInstance().setBizServerFactory(new SDKBizServerFactory("localhost"));
        server.clear();
        String ada = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Ada", "access_token", "t"));
        String bobUser = server.createObject(MxBinderSdk.TYPE_USER, null, props("first_name", "Bob"));
        server.loginWithAccessToken("t");
        binder = server.createObject(MxBinderSdk.TYPE_BINDER, ada, props("topic", "Plans"));
        server.createObject("member", binder, props("user_id", ada, "access_type", 300));
        bob = server.createObject("member", binder, props("user_id", bobUser, "access_type", 200));
        String text = server.createObject("comment", binder, props("text", "hello", "commenter", bob));
        hello = server.createObject("feed", binder, props("type", 102, "actor", bob, "comment", text, "created_time", 1L));
        UserBinder userBinder = new UserBinder();
        userBinder.setObjectId(ada);
        userBinder.setId(binder);
        controller = new ChatControllerImpl(new ChatImpl(userBinder));
    }

    @After
    public void cleanup() {
        controller.cleanup();
    }

    private void show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BinderFragment screen = (BinderFragment) controller.createChatFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        chat = screen.getChatFragment();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return (ListView) chat.getView().findViewById(R.id.lv_chat_content_list);
    }

    private DecoratedFeed row(int i) {
        return (DecoratedFeed) list().getAdapter().getItem(i);
    }

    @Test
    public void openingTheChatShowsItsFeeds() {
        show();
        assertEquals(2, list().getAdapter().getCount() - list().getFooterViewsCount());
        assertEquals(hello, row(1).getOriginalFeed().getId());
        assertEquals(1, row(1).getFeedType());
    }

    private static Map<String, Object> props(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }
}
