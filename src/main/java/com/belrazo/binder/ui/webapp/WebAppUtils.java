/*
 * Prepares a WebView for an internal web app page before it loads. It appends an app token to the
 * user agent, writes the c_user and token cookies for the page's host, and turns on JavaScript
 * with two bridge objects. Pages not marked internal are left unchanged.
 */
package com.belrazo.binder.ui.webapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.core.webapp.JavaScriptInterfaceMap;

import java.net.URL;

import org.json.JSONException;

public class WebAppUtils {
    static final String ACTION_OPEN = "openApp";

    public static void configWebView(@NonNull Context ctx,
                                        @NonNull WebView webView,
                                        @NonNull WebAppContract.Presenter presenter) throws Exception {
        if (!presenter.getViewData().isInternalUrl()) {
            // do nothing for external URL
            return;
        }

        // All of this has to happen before loadUrl to affect the first request.
        final WebSettings settings = webView.getSettings();
        // append our UA
        appendUserAgent(settings, getAppUserAgent());
        // sync auth info.
        syncCookies(ctx, webView, presenter);
        // add JavaScriptInterfaceMap here
        setupJavaScriptInterfaces(webView, presenter);
    }

    private static void appendUserAgent(@NonNull WebSettings settings, @NonNull String newUserAgent) {
        String oldUserAgent = settings.getUserAgentString();
        // Each call appends again, so configuring the same WebView twice repeats the token.
        String userAgent = oldUserAgent + " " + newUserAgent;
        settings.setUserAgentString(userAgent);
    }

    private static void syncCookies(@NonNull Context ctx, @NonNull WebView webView, @NonNull WebAppContract.Presenter presenter) {
        final String url = presenter.getViewData().getUrl();
        // Only the host part of the URL is used, without scheme, port or path. If the URL cannot
        // be parsed, the whole URL string becomes the cookie domain. Each cookie then reads like
        // c_user=<cuser>;domain=<host>;path=/.
        String domain = url;
        try {
            URL domainUrl = new URL(url);
            domain = domainUrl.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String cookieDomainPath = "domain=" + domain + ";" + "path" + "=/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first. Then both auth cookies are written for the page URL
        // with path /, so every page on that host sends them.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, "c_user=" + presenter.getCuser() + ";" + cookieDomainPath);
        cookieManager.setCookie(url, "token=" + presenter.getToken() + ";" + cookieDomainPath);
        // On API 21 and later, third-party cookies are allowed for this WebView and cookies are
        // flushed straight to storage. Older versions need CookieSyncManager to be created before
        // sync.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(ctx);
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private static void setupJavaScriptInterfaces(@NonNull WebView webView, @NonNull WebAppContract.Presenter presenter) throws JSONException {
        final JavaScriptInterfaceMap jsiMap = new JavaScriptInterfaceMap();
        // The entry pairs appIntegration with a string naming the listener's method under the
        // exact name it is registered with below.
        jsiMap.add("appIntegration", "android_object_postMessageListener.onMessagePosted", null);
        // JavaScript has to be enabled for either bridge object to be callable from the page.
        webView.getSettings().setJavaScriptEnabled(true);
        // add JavaScriptInterfaceMap here
        webView.addJavascriptInterface(jsiMap, jsiMap.getObjectName());
        // add PostMessageListener here
        webView.addJavascriptInterface(presenter.getPostMessageListener(), "android_object_postMessageListener");
    }

    /**
     * A fixed app token appended to the WebView's default user agent.
     */
    private static String getAppUserAgent() {
        return "Examplesoft(Android)/5.0.53";
    }
}
