package com.belrazo;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * What the tests share: the property maps they hand the server stand-in, and linking a user as the host does.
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
}
