/*
 * Defines the view and presenter pair for web app pages, and the ViewData that says which page to
 * load. Presenter.setView is the wiring step: it hands the view its presenter through
 * View.setPresenter.
 */
package com.belrazo.binder.ui.webapp;

import android.support.annotation.NonNull;

public interface WebAppContract {
    interface View {
        void setPresenter(Presenter presenter);

        void openNewUrl(@NonNull String url, @NonNull String title);
    }

    interface Presenter {
        @NonNull
        ViewData getViewData();

        String getCuser();
        String getToken();

        void setView(@NonNull View view);

        PostMessageListener getPostMessageListener();
    }

    /**
     * All fields are final and set once in the constructor. internalUrl decides whether
     * WebAppUtils.configWebView sets cookies, the user agent and the JavaScript bridges.
     */
    final class ViewData {
        final boolean internalUrl;
        final String url;
        final String from;
        final String title;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getFrom() {
            return from;
        }

        public boolean isInternalUrl() {
            return internalUrl;
        }

        public ViewData(boolean isInternalUrl, String url, String title, String from) {
            this.internalUrl = isInternalUrl;
            this.url = url;
            this.title = title;
            this.from = from;
        }

        /**
         * Leaves from null.
         */
        ViewData(boolean isInternalUrl, String url, String title) {
            this(isInternalUrl, url, title, null);
        }
    }
}
