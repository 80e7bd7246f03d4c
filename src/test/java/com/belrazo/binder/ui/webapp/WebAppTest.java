/*
 * Robolectric tests cover the web app screens: the embedded home page hosted in a plain
 * FragmentActivity, WebAppActivity started with url, title, from and type extras, and
 * WebAppUtils.configWebView. Pages answer through a JavaScript interface registered as
 * "android_object_postMessageListener". The tests take that interface from the shadow WebView,
 * post JSON messages to it and check the next started intent. setUp resets the server and the
 * client delegate's domains before setting "localhost", so page URLs and cookies resolve against
 * that host. The shown helper allows at most one visible fragment, and that is how the activity's
 * page stack is checked.
 */
package com.belrazo.binder.ui.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.core.webapp.JavaScriptInterfaceMap;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebAppTest {

    /**
     * HOME is the embedded home page; APP is one app and ARTICLE a page under it, all on the
     * domain set in setUp.
     */
    private static final String HOME = "https://localhost/webapp/embedded";
    private static final String APP = "https://localhost/apps/news";
    private static final String ARTICLE = "https://localhost/apps/news/1";

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    private String user;

    @Before
    public void setUp() {
        server.clear();
        ChatClient.initialize((Application) RuntimeEnvironment.getApplication());
        // The delegate is reached through getInstance, so its domains are cleared before
        // setupDomain to stop values from a previous test carrying over.
        ChatClientDelegateImpl.getInstance().setBaseDomain(null);
        ChatClientDelegateImpl.getInstance().setDomain(null, null);
        ChatClient.setupDomain("localhost", null, null, null);
        user = server.createObject(MxBinderSdk.TYPE_USER, null, Collections.singletonMap("access_token", "token-ada"));
        server.loginWithAccessToken("token-ada");
    }

    private static String openApp(String title, String url) {
        // title and url are pasted in unescaped, so callers must pass strings with no quotes or
        // backslashes.
        return "{\"action\":\"openApp\",\"data\":{\"title\":\"" + title + "\",\"url\":\"" + url + "\"}}";
    }

    private static Intent intent(String url, String title, String from, int type) {
        return new Intent(RuntimeEnvironment.getApplication(), WebAppActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("from", from).putExtra("type", type);
    }

    private static void newIntent(ActivityController<WebAppActivity> controller, Intent intent) {
        controller.newIntent(intent);
        // Idling runs the fragment transactions that handling the new intent posts, before the
        // caller inspects the stack.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webView(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.webview);
    }

    private static String shownUrl(Fragment fragment) {
        return shadowOf(webView(fragment)).getLastLoadedUrl();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Fails the test if two fragments are visible at once, and returns null when none is.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                assertNull("one page shown", shown);
                shown = f;
            }
        }
        return shown;
    }

    private EmbeddedAppHomeFragment showHome() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmbeddedAppHomeFragment home = EmbeddedAppHomeFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    private static ProgressBar progressBar(View view) {
        // Depth-first search that returns the first ProgressBar under the view, or null if there
        // is none.
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = progressBar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void embeddedAppHomeShowsTheServersHomePageWithProgressUntilLoaded() {
        EmbeddedAppHomeFragment home = showHome();
        WebView web = webView(home);
        assertEquals("Embedded App", text(home, R.id.tv_title));
        assertEquals(HOME, shownUrl(home));
        // Internal pages refuse mixed content, so http resources are never loaded into the https
        // page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        ProgressBar progress = progressBar(home.getView());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The bar stays up at 60 and is expected to go only once progress reaches 100.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // Returning true means the WebView does not navigate on its own; the fragment loads the
        // URL itself, so it becomes the last loaded URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME + "/more"));
        assertEquals(HOME + "/more", shownUrl(home));
    }

    @Test
    public void homePagePostingOpenAppOpensTheEmbeddedAppPage() {
        EmbeddedAppHomeFragment home = showHome();
        // Marks the home page as visible to the user before any message is posted.
        home.setUserVisibleHint(true);
        PostMessageListener bridge = (PostMessageListener) shadowOf(webView(home))
                .getJavascriptInterface("android_object_postMessageListener");
        bridge.onMessagePosted(openApp("Docs", "https://localhost/apps/docs"));
        Intent started = nextStarted();
        assertEquals(WebAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://localhost/apps/docs", started.getStringExtra("url"));
        assertEquals("Docs", started.getStringExtra("title"));
        // A page opened from home gets "Embedded App" as its back label and type 10.
        assertEquals("Embedded App", started.getStringExtra("from"));
        assertEquals(10, started.getIntExtra("type", 0));
    }

    @Test
    public void malformedMessagesOpenNothing() {
        EmbeddedAppHomeFragment home = showHome();
        home.setUserVisibleHint(true);
        PostMessageListener bridge = (PostMessageListener) shadowOf(webView(home))
                .getJavascriptInterface("android_object_postMessageListener");
        // Covers a wrong action, a missing data object and text that is not JSON; none of them may
        // start an activity.
        bridge.onMessagePosted(openApp("Docs", "https://localhost/apps/docs").replace("openApp", "closeApp"));
        bridge.onMessagePosted("{\"action\":\"openApp\"}");
        bridge.onMessagePosted("not json");
        assertNull(nextStarted());
    }

    @Test
    public void configWebViewGivesInternalPagesTheUserAgentCookiesAndBridge() throws Exception {
        WebView web = new WebView(RuntimeEnvironment.getApplication());
        String agent = web.getSettings().getUserAgentString();
        // The first ViewData flag is true here, which the assertions below treat as an internal
        // page.
        WebAppPresenter presenter = new WebAppPresenter(new WebAppContract.ViewData(true, APP, "News", "Subscriptions"),
                WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager());
        presenter.setView(new WebAppFragment());
        WebAppUtils.configWebView(RuntimeEnvironment.getApplication(), web, presenter);

        // Internal pages get a fixed client suffix appended to the stock user agent.
        assertEquals(agent + " Examplesoft(Android)/5.0.53", web.getSettings().getUserAgentString());
        String cookies = CookieManager.getInstance().getCookie(APP);
        // The user id and session token are set as cookies for the app's URL, so the page is
        // signed in as the current user.
        assertTrue(cookies, cookies.contains("c_user=" + user));
        assertTrue(cookies, cookies.contains("token=" + server.getSessionToken()));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertSame(presenter.getPostMessageListener(),
                shadowOf(web).getJavascriptInterface("android_object_postMessageListener"));
        // A second interface publishes the names of the bridge's callable methods, including
        // onMessagePosted.
        JavaScriptInterfaceMap map = (JavaScriptInterfaceMap) shadowOf(web)
                .getJavascriptInterface("android_object_javaScriptInterfaceMap");
        assertTrue(map.getMap().contains("android_object_postMessageListener.onMessagePosted"));

        WebView external = new WebView(RuntimeEnvironment.getApplication());
        // With the flag false, the page keeps the stock agent, JavaScript stays off and no bridge
        // is added.
        WebAppUtils.configWebView(RuntimeEnvironment.getApplication(), external,
                new WebAppPresenter(new WebAppContract.ViewData(false, "https://localhost/other", "Other", ""),
                        WebAppManagerFactory.getInstance().getEmbeddedAppManager()));
        assertEquals(agent, external.getSettings().getUserAgentString());
        assertFalse(external.getSettings().getJavaScriptEnabled());
        assertNull(shadowOf(external).getJavascriptInterface("android_object_postMessageListener"));
    }

    @Test
    public void eachTypeShowsItsPageAndBadIntentsFinish() {
        WebAppActivity embedded = Robolectric.buildActivity(WebAppActivity.class,
                intent(HOME + "/docs", "Docs", "Embedded App", 10)).setup().get();
        Fragment page = shown(embedded);
        assertEquals(WebAppFragment.class, page.getClass());
        assertEquals("Docs", text(page, R.id.tv_title));
        assertEquals("Embedded App", text(page, R.id.btn_left_text));
        assertEquals(HOME + "/docs", shownUrl(page));
        assertNull("external page: no bridge", shadowOf(webView(page)).getJavascriptInterface("android_object_postMessageListener"));

        // Type 20 shows a SubscriptionAppFragment, and type 30 shows a WebAppFragment that does
        // get the bridge.
        Fragment app = shown(Robolectric.buildActivity(WebAppActivity.class, intent(APP, "News", "Subscriptions", 20)).setup().get());
        assertEquals(SubscriptionAppFragment.class, app.getClass());
        assertEquals(APP, shownUrl(app));
        Fragment article = shown(Robolectric.buildActivity(WebAppActivity.class, intent(ARTICLE, "Story", "", 30)).setup().get());
        assertEquals(WebAppFragment.class, article.getClass());
        assertEquals("Story", text(article, R.id.tv_title));
        assertTrue("internal page: bridge", shadowOf(webView(article)).getJavascriptInterface("android_object_postMessageListener") != null);

        // Each intent here is missing something: an empty url for type 10, an empty title for type
        // 20, or a type of 40. The activity finishes instead of showing a page.
        assertTrue(Robolectric.buildActivity(WebAppActivity.class, intent("", "Docs", "", 10)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WebAppActivity.class, intent(APP, "", "", 20)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WebAppActivity.class, intent(APP, "News", "", 40)).setup().get().isFinishing());
    }

    @Test
    public void appOpensArticlesRefreshesAndGoesBack() throws Exception {
        ActivityController<WebAppActivity> controller =
                Robolectric.buildActivity(WebAppActivity.class, intent(APP, "News", "Subscriptions", 20)).setup();
        WebAppActivity activity = controller.get();
        Fragment app = shown(activity);
        // pages started from the shown page reach it through onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).launchMode);

        PostMessageListener bridge = (PostMessageListener) shadowOf(webView(app))
                .getJavascriptInterface("android_object_postMessageListener");
        // A message from the app page asks for the article, which starts a type 30 intent.
        bridge.onMessagePosted(openApp("Story", ARTICLE));
        Intent articleIntent = nextStarted();
        assertEquals(30, articleIntent.getIntExtra("type", 0));
        assertEquals(ARTICLE, articleIntent.getStringExtra("url"));

        // Feeding that intent back hides the app page under the new article page, so only one
        // fragment is shown.
        newIntent(controller, articleIntent);
        Fragment article = shown(activity);
        assertTrue(app.isHidden());
        assertEquals(ARTICLE, shownUrl(article));
        // A second article intent reuses the same article fragment and reloads it with the new URL
        // and title.
        newIntent(controller, intent(ARTICLE + "/2", "Story 2", "", 30));
        assertSame(article, shown(activity));
        assertEquals(ARTICLE + "/2", shownUrl(article));
        assertEquals("Story 2", text(article, R.id.tv_title));

        // Back on the article removes its fragment and shows the app page again without finishing
        // the activity.
        article.getView().findViewById(R.id.btn_left_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(app, shown(activity));
        assertFalse(article.isAdded());
        assertFalse(activity.isFinishing());

        // Back on the bottom page finishes the activity.
        app.getView().findViewById(R.id.btn_left_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionAppBarHidesOrLabelsItsBackButton() {
        SubscriptionAppFragment app = (SubscriptionAppFragment) shown(Robolectric.buildActivity(WebAppActivity.class,
                intent(APP, "News", "Subscriptions", 20)).setup().get());
        View back = app.getView().findViewById(R.id.vs_left);
        // INVISIBLE rather than GONE, so the hidden back button still takes up its space in the
        // bar.
        app.hideActionBarBack();
        assertEquals(View.INVISIBLE, back.getVisibility());
        app.showActionBarBackWithText("Timeline");
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals("Timeline", text(app, R.id.btn_left_text));
    }
}
