package com.belrazo;

import android.graphics.Rect;
import android.view.View;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * What the tests share: the property maps they hand the server stand-in, linking a user as the host does, and where a
 * view lies on the screen.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /** A map of the keys and values given in turn. */
    public static Map<String, Object> props(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Links the user of the access token as the host does; an error fails the test. */
    public static void link(String accessToken) {
        ChatClient.linkWithAccessToken(accessToken, new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
    }

    /** The view's bounds in its window. */
    public static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
