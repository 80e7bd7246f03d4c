package com.belrazo.binder.ui.webapp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

/**
 * A web-app page: a bar with the page's title and a back button labelled with where it came from, over a WebView
 * that shows the presenter's url.
 */
public class WebAppFragment extends MXFragment implements WebAppContract.View, View.OnClickListener {
    private static final String logTag = WebAppFragment.class.getSimpleName();

    /** Hears the bar's back button. */
    public interface ActionBarBackListener {
        void onBackPressed();
    }

    protected ActionBarView mActionBarView;
    private WebView webView;
    private WebAppContract.Presenter presenter;
    private ActionBarBackListener actionBarBackListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_portal, container, false);
        mActionBarView = (ActionBarView) mRootView.findViewById(R.id.navigation_bar);
        mActionBarView.setOnClickListener(this);
        webView = (WebView) mRootView.findViewById(R.id.webview);
        // links inside the page open in this view
        webView.setWebViewClient(new WebViewClient());
        showPage();
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        webView = null;
    }

    public void setActionBarBackListener(ActionBarBackListener listener) {
        actionBarBackListener = listener;
    }

    /** Shows the page of the current presenter again, e.g. after a new presenter was set. */
    public void refresh() {
        if (webView != null) {
            showPage();
        }
    }

    @Override
    public void setPresenter(WebAppContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void openNewUrl(@NonNull final String url, @NonNull final String title) {
        Log.d(logTag, "openNewUrl(url={}, title={})", url, title);
        final WebView view = webView;
        if (view == null) {
            return;
        }
        // the page calls this on the WebView's bridge thread
        view.post(new Runnable() {
            @Override
            public void run() {
                mActionBarView.setTitle(title);
                view.loadUrl(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text && actionBarBackListener != null) {
            actionBarBackListener.onBackPressed();
        }
    }

    private void showPage() {
        if (presenter == null) {
            Log.w(logTag, "showPage: no presenter");
            return;
        }
        final WebAppContract.ViewData viewData = presenter.getViewData();
        mActionBarView.hideRightButton();
        mActionBarView.showDefaultBackButton(viewData.getFrom());
        mActionBarView.setTitle(viewData.getTitle());
        // configWebView appends the app's part to the user agent, so each page starts from the default one
        webView.getSettings().setUserAgentString(null);
        try {
            WebAppUtils.configWebView(getContext(), webView, presenter);
        } catch (Exception e) {
            Log.e(logTag, "showPage: cannot set up the web view: {}", e);
        }
        webView.loadUrl(viewData.getUrl());
    }
}
