/*
 * Posts a bot postback for a feed to the server as JSON, run as an AsyncTask. doInBackground calls
 * botPostBack, which returns 20 when the feed has no board view tokens and 0 otherwise.
 * onPostExecute hides the view's progress and shows a warning for 20. The HTTP call is enqueued
 * asynchronously, so 0 only means the request was queued, and its outcome is only logged. Requests
 * go through the configured HTTP proxy when one is set.
 */
package com.belrazo.binder.ui.chat;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.meetsdk.util.MXProxyInfoUtil;
import com.belrazo.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

public class BotPostBackTask extends AsyncTask {
    private static final String TAG = BotPostBackTask.class.getSimpleName();
    BinderFeed feed;
    String text;
    String payload;
    /**
     * May be null; onPostExecute then skips hiding progress and showing the warning.
     */
    MvpView view;
    String clientId;
    String domain;

    public BotPostBackTask(BinderFeed feed, String text, String payload, String clientId, String domain, MvpView view) {
        this.feed = feed;
        this.text = text;
        this.payload = payload;
        this.view = view;
        this.clientId = clientId;
        this.domain = domain;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return botPostBack(feed, text, payload, clientId, domain);
    }

    @Override
    protected void onPostExecute(Object o) {
        if (view != null) {
            view.hideProgress();
        }
        // The cast and unboxing hold because botPostBack always returns a non-null Integer.
        Integer result = (Integer) o;
        // 20 means the bot could not be reached (no board view tokens)
        if (result == 20 && view != null) {
            view.showError(ApplicationDelegate.getString(R.string.warning_bot_unistalled));
        }
        super.onPostExecute(o);
    }

    /**
     * The URL is domain, then "/board/", the binder id, "/callback/" and the sequence; for domain
     * D, binder B1 and sequence 7 it is "D/board/B1/callback/7".
     */
    public Integer botPostBack(BinderFeed feed, String text, String payload, String clientId, String domain) {
        String boardViewTokens = feed.getBoardViewTokens();
        if (boardViewTokens != null) {
            String urlStr = domain + "/board/" + feed.getBinderId()
                    + "/callback/" + feed.getSequence();

            BotUser user = new BotUser();
            user.userId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
            user.name = MyProfileInteractorImpl.getInstance().getCurrentUser().getName();

            PostBackPayload postback = new PostBackPayload();
            postback.text = text;
            // A null payload is sent as an empty string.
            postback.payload = payload != null ? payload : "";

            BotTarget target = new BotTarget();
            target.binderId = feed.getBinderId();
            target.type = "binder";

            BotEvent event = new BotEvent();
            event.timestamp = String.valueOf(System.currentTimeMillis());
            event.user = user;
            event.postback = postback;
            event.target = target;

            PostBackData data = new PostBackData();
            data.sequence = String.valueOf(feed.getSequence());
            data.binderId = feed.getBinderId();
            data.type = "bot_postback";
            // orgId is empty when the feed has no actor.
            data.orgId = feed.getActor() == null ? "" : feed.getActor().getOrgId();
            data.clientId = clientId;
            data.event = event;

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (MXProxyInfoUtil.getInstance().getProxy() != null) {
                // The proxy host and port are read once, when the client is built.
                builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MXProxyInfoUtil.getInstance().getProxy().proxy, MXProxyInfoUtil.getInstance().getProxy().port)))
                        .proxyAuthenticator(new Authenticator() {
                            @Override
                            public Request authenticate(Route route, Response response) throws IOException {
                                // Adds basic Proxy-Authorization only when both name and password
                                // are non-empty; otherwise it retries with a plain copy of the
                                // request.
                                if (MXProxyInfoUtil.getInstance().getProxy() != null && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().name) && !TextUtils.isEmpty(MXProxyInfoUtil.getInstance().getProxy().pass)) {
                                    String credential = Credentials.basic(MXProxyInfoUtil.getInstance().getProxy().name, MXProxyInfoUtil.getInstance().getProxy().pass);
                                    return response.request().newBuilder()
                                            .header("Proxy-Authorization", credential)
                                            .build();
                                }
                                return response.request().newBuilder().build();
                            }
                        });
            }
            OkHttpClient client = builder.build();

            // Gson uses the nested classes' field names as JSON keys, so renaming a field changes
            // what the server receives.
            RequestBody formBody = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(data));
            // The cookie carries the feed's current user id and token for the callback endpoint.
            Request request = new Request.Builder()
                    .addHeader("Cookie", String.format("c_user=%1s; token=%2s;", feed.getCurrentUserId(), feed.getCurrentUserToken()))
                    .url(urlStr)
                    .post(formBody)
                    .build();
            Call call = client.newCall(request);
            // enqueue returns at once, so botPostBack returns 0 before the server answers. The
            // response is closed after logging so its connection is released.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "botPostBack Exception:" + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d(TAG, "botPostBack result:" + response);
                    response.close();
                }
            });
        } else {
            return 20;
        }
        return 0;
    }

    /**
     * Root of the JSON body. It holds type "bot_postback", the sequence as a string, the binder,
     * org and client ids, and the event.
     */
    class PostBackData {
        String sequence;
        String type;
        BotEvent event;
        String binderId;
        String orgId;
        String clientId;
    }

    class BotEvent {
        String timestamp;
        BotUser user;
        PostBackPayload postback;
        BotTarget target;
    }

    class BotUser {
        String userId;
        String name;
    }

    class PostBackPayload {
        String text;
        String payload;
    }

    class BotTarget {
        String binderId;
        String type;
    }
}
