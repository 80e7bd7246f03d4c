/*
 * Holds the ViewData for one page and reads the user and token from a WebAppManager; WebAppUtils
 * writes both into cookies. getPostMessageListener returns null until setView has been called.
 */
package com.belrazo.binder.ui.webapp;

import android.support.annotation.NonNull;

import com.belrazo.core.webapp.WebAppManager;

public class WebAppPresenter implements WebAppContract.Presenter {
    private final WebAppContract.ViewData viewData;
    private final WebAppManager webAppManager;
    private PostMessageListener postMessageListener;

    public WebAppPresenter(@NonNull WebAppContract.ViewData viewData,
                           @NonNull WebAppManager webAppManager) {
        this.viewData = viewData;
        this.webAppManager = webAppManager;
    }

    @NonNull
    @Override
    public WebAppContract.ViewData getViewData() {
        return viewData;
    }

    @Override
    public void setView(@NonNull WebAppContract.View view) {
        // Each call replaces the listener, so posted messages go to the view set most recently.
        postMessageListener = new PostMessageListener(view);
        view.setPresenter(this);
    }

    @Override
    public String getCuser() {
        return webAppManager.getCuser();
    }

    @Override
    public String getToken() {
        return webAppManager.getToken();
    }

    @Override
    public PostMessageListener getPostMessageListener() {
        return postMessageListener;
    }
}
