/*
 * Builds the screen in code, a status line above a container that fills the rest, then links the
 * user and, once linked, fetches the chat list and adds the first chat's fragment into the
 * container. Every result arrives through an ApiCallback, so the views are created before any
 * callback can write to them, and the delegate handed to the link callback is the one used for the
 * chat calls.
 */
package com.belrazo.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * The example host app's screen: sets the domain, links the user its access token names, shows who is linked and,
 * under that, the chat screen the SDK hands back for the user's first chat.
 */
public class ExampleActivity extends FragmentActivity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    private TextView status;
    private FrameLayout chatContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = new TextView(this);
        status.setTextSize(20);
        chatContainer = new FrameLayout(this);
        // The fragment transaction finds its container by this id, so the frame needs one.
        chatContainer.setId(View.generateViewId());
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(status);
        // Height 0 with weight 1 gives the container all the height the status line leaves.
        screen.addView(chatContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(screen);

        ChatClient.setupDomain("localhost", null, null, null);
        ChatClient.linkWithAccessToken(getIntent().getStringExtra(EXTRA_ACCESS_TOKEN),
                new ApiCallback<ChatClientDelegate>() {
                    @Override
                    public void onCompleted(ChatClientDelegate delegate) {
                        status.setText("Linked: " + ChatClient.getMyProfile().getName());
                        showFirstChat(delegate);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        status.setText("Link failed: " + errorMsg + " (" + errorCode + ")");
                    }
                });
    }

    private void showFirstChat(final ChatClientDelegate delegate) {
        delegate.createChatRepo().getChatList(new ApiCallback<List<Chat>>() {
            @Override
            public void onCompleted(List<Chat> chats) {
                // With no chats the status keeps the linked name and gains a note, and no fragment
                // is added.
                if (chats.isEmpty()) {
                    status.append(" (no chats)");
                    return;
                }
                // Only the first chat in the list is shown; commit runs the add later on the main
                // thread.
                getSupportFragmentManager().beginTransaction()
                        .add(chatContainer.getId(), delegate.createChatController(chats.get(0)).createChatFragment())
                        .commit();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                status.append(" (chats failed: " + errorMsg + ")");
            }
        });
    }
}
