/*
 * Shows one embedded web app home page in a lazily built tab fragment, and opens links posted from
 * that page in a separate activity. The constructor builds a WebAppPresenter. Its setView calls
 * back into setPresenter, which is how the presenter field is filled before onCreateViewLazy reads
 * it. onCreateViewLazy sets up the action bar, the WebView clients and settings, lets WebAppUtils
 * add cookies and JavaScript bridges, then loads the URL. Messages posted by the page reach
 * openNewUrl through the presenter's PostMessageListener and act only while the tab is visible.
 */
package com.belrazo.binder.ui.webapp;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.LazyFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.util.Log;

public class EmbeddedAppHomeFragment extends LazyFragment implements WebAppContract.View {
    private final static String logTag = EmbeddedAppHomeFragment.class.getSimpleName();

    private WebView webView;
    private WebAppContract.Presenter presenter;
    /**
     * Set by setUserVisibleHint and read by openNewUrl. It starts false, so links posted before
     * the tab is first shown open nothing.
     */
    private boolean userVisible = false;

    /**
     * The home URL is marked internal (true), so configWebView adds cookies, the user agent token
     * and the JavaScript bridges. The three-argument ViewData constructor leaves from as null.
     */
    public EmbeddedAppHomeFragment() {
        // create presenter here
        final WebAppContract.ViewData viewData = new WebAppContract.ViewData(
                true, ApplicationDelegate.getInstance().getEmbeddedAppHomeUrl(),
                ApplicationDelegate.getString(R.string.Embedded_App));
        final WebAppPresenter presenter = new WebAppPresenter(viewData,
                WebAppManagerFactory.getInstance().getEmbeddedAppManager());
        // setView builds a PostMessageListener for this fragment and calls setPresenter with this
        // presenter, which stores it in the field; the local variable is not used again.
        presenter.setView(this);
    }

    public static EmbeddedAppHomeFragment newInstance() {
        return new EmbeddedAppHomeFragment();
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_tab_portal);
        // Keeps this fragment object, and so its presenter, when the activity is recreated for a
        // configuration change.
        setRetainInstance(true);

        Log.d(logTag, "onCreateViewLazy...");

        final ActionBarView navBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        navBar.setTitle(presenter.getViewData().getTitle());
        navBar.hideLeftButton();
        navBar.hideRightButton();

        // Init WebView here..
        webView = (WebView) super.findViewById(R.id.webview);
        // All navigation stays inside this WebView (see webViewClient), and page progress drives
        // the progress indicator (see webChromeClient).
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // a secure page loads no plain-http content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // configWebView runs before loadUrl so the cookies, user agent and bridges are in place
        // for the first request. If it throws, the page is not loaded and no progress is shown.
        try {
            WebAppUtils.configWebView(getContext(), webView, presenter);

            // load url
            webView.loadUrl(presenter.getViewData().getUrl());
            showProgress();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPauseLazy() {
        Log.d(logTag, "onPauseLazy...");
        webView.onPause();
    }

    @Override
    public void onResumeLazy() {
        Log.d(logTag, "onResumeLazy...");
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(logTag, "onDestroy...");
        // webView is null until onCreateViewLazy runs, so the check lets onDestroy run when the
        // view was never built; the reset stops later use of the destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    private final WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link click in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress runs from 0 to 100, so the indicator shown after loadUrl is hidden only
            // once a page has fully loaded.
            if (newProgress == 100) {
                // hide progress bar
                hideProgress();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Copies the page's console output, with its script line number, into the app log.
            Log.d(logTag, "onConsoleMessage: line={}, msg={}", consoleMessage.lineNumber(), consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    @Override
    public void openNewUrl(@NonNull String url, @NonNull String title) {
        Log.d(logTag,"openNewUrl(url={}, title={})...", url, title);
        // start another activity for this embedded app
        if (userVisible) {
            WebAppActivity.startEmbeddedAppPage(getActivity(),
                    url,
                    presenter.getViewData().getTitle(),
                    title);
        }
    }

    //******************************************************************************************
    // View/Controller
    //******************************************************************************************
    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        Log.d(logTag, "setPresenter...");
        this.presenter = presenter;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }
}
