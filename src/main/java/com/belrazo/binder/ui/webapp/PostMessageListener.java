/*
 * Receives JSON strings that page JavaScript posts through the bridge WebAppUtils registers, and
 * turns an open-app message into a call to the view's openNewUrl.
 */
package com.belrazo.binder.ui.webapp;

import android.webkit.JavascriptInterface;

import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageListener {
    private final static String logTag = PostMessageListener.class.getSimpleName();

    private final WebAppContract.View view;
    PostMessageListener(WebAppContract.View view) {
        this.view = view;
    }

    /**
     * The annotation exposes this method to JavaScript, which calls it on a WebView bridge thread
     * rather than the UI thread. For example, {"action":"openApp","data":{"title":"T","url":"U"}}
     * gives openNewUrl("U","T"). Any other action is logged and ignored. A missing key or text
     * that is not JSON throws JSONException, which is caught and printed.
     */
    @JavascriptInterface
    public void onMessagePosted(String message) {
        Log.d(logTag, "onMessagePosted: message={}", message);
        try {
            final JSONObject jsonObject = new JSONObject(message);
            String action = jsonObject.getString("action");
            if(!WebAppUtils.ACTION_OPEN.equals(action)) {
                Log.w(logTag,"Malformed message, action is not {}", WebAppUtils.ACTION_OPEN);
                return;
            }
            JSONObject dataObject = jsonObject.getJSONObject("data");
            if (dataObject != null) {
                String title = dataObject.getString("title");
                String url = dataObject.getString("url");
                view.openNewUrl(url, title);
            } else {
                Log.w(logTag, "onMessagePosted: invalid message={}", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
