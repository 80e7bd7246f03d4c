/*
 * Hosts up to three WebAppFragments in one container and switches between them by intent: embedded
 * app, subscription app and subscription article. The static start methods put url, title, from
 * and a numeric type into an intent. handleIntent reads these on first creation and in
 * onNewIntent, picks or creates the fragment for the type, builds its presenter and swaps it into
 * the container. The action bar back button either finishes the activity or, for an article,
 * returns to the subscription app page when one exists.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.core.webapp.WebAppManager;
import com.belrazo.core.webapp.WebAppManagerFactory;
import com.belrazo.util.Log;

/**
 * This is a general activity, can be used to show webapp(embedded/subscription) pages
 */
public class WebAppActivity extends MXActivity {
    private final static String logTag = WebAppActivity.class.getSimpleName();

    private WebAppFragment embeddedFragment;
    private WebAppFragment subscriptionAppFragment;
    private WebAppFragment subscriptionArticleFragment;

    /**
     * Used by the embedded and subscription app pages: pressing back in the action bar closes the
     * whole activity.
     */
    private final WebAppFragment.ActionBarBackListener finishListener = new WebAppFragment.ActionBarBackListener() {
        @Override
        public void onBackPressed() {
            finish();
        }
    };

    /**
     * Used by the article page. When a subscription app fragment exists, the article is removed
     * and the app page is shown again. The article field is kept, so a later type 30 intent adds
     * the same instance back. Without an app fragment, for example when an article is opened
     * directly, the activity finishes.
     */
    private final WebAppFragment.ActionBarBackListener backListener = new WebAppFragment.ActionBarBackListener() {
        @Override
        public void onBackPressed() {
            final FragmentManager fm = getSupportFragmentManager();
            if (subscriptionAppFragment == null) {
                // no subscription app page to return to
                finish();
            } else {
                fm.beginTransaction().remove(subscriptionArticleFragment).show(subscriptionAppFragment).commit();
            }
        }
    };

    /**
     * start embedded page in separate activity
     * @param ctx context
     * @param url the url of this page
     * @param from where this page is loaded
     * @param title the title of this page
     */
    public static void startEmbeddedAppPage(@NonNull Context ctx,
                                        @NonNull String url,
                                        @NonNull String from,
                                        @NonNull String title) {
        // Type 10 selects the embedded-app branch in handleIntent. FLAG_ACTIVITY_NEW_TASK allows
        // starting from a context that is not an activity.
        Intent intent = new Intent(ctx, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void startSubscriptionArticlePage(@NonNull Context ctx,
                                                    @NonNull String url,
                                                    @NonNull String title) {
        // Type 30 opens an article page; from is set to an empty string here.
        Intent intent = new Intent(ctx, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", "");
        intent.putExtra("type", 30);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void startSubscriptionAppPage(@NonNull Context ctx,
                                                @NonNull String url,
                                                @NonNull String from,
                                                @NonNull String title) {
        // Type 20 is the only type whose fragment is a SubscriptionAppFragment.
        Intent intent = new Intent(ctx, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 20);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webapp);

        Log.d(logTag, "onCreate(savedInstanceState={}, intent={})...",
                savedInstanceState, getIntent());

        // A null bundle means a fresh start, so the launching intent is handled. On recreation the
        // fragment manager restores the fragments itself and the intent is not handled again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            handleIntent(intent);
        } else {
            // re-initialize fragment here
            if (embeddedFragment != null)
                embeddedFragment.setActionBarBackListener(finishListener);

            if (subscriptionAppFragment != null)
                subscriptionAppFragment.setActionBarBackListener(finishListener);

            if (subscriptionAppFragment != null)
                subscriptionAppFragment.setActionBarBackListener(backListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(logTag, "onNewIntent...");
        super.onNewIntent(intent);

        // A reused activity handles each new intent the same way as the first one, switching the
        // page shown in the container.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Any bad input finishes the activity after logging it: no intent, an empty url or title,
        // or an unknown type.
        if (intent == null) {
            Log.e(logTag, "handleIntent failed: no intent!");
            finish();
            return;
        }

        final String url = intent.getStringExtra("url");
        final String title = intent.getStringExtra("title");
        final String from = intent.getStringExtra("from");
        // A missing type defaults to 10, the embedded app page.
        final int type = intent.getIntExtra("type", 10);

        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "handleIntent failed: invalid url({})", url);
            finish();
            return;
        }

        if (TextUtils.isEmpty(title)) {
            Log.e(logTag, "handleIntent failed: invalid title({})", title);
            finish();
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        // get the fragment by type
        WebAppFragment newFragment;
        boolean isInternalUrl;
        WebAppManager webAppManager;
        // 10: embedded app
        // 20: subscription app
        // 30: subscription article
        switch (type) {
            // Each case reuses its fragment across intents, creating it and attaching its back
            // listener only once. The embedded page is treated as external (isInternalUrl false),
            // so configWebView adds no cookies or bridges. Both subscription types are internal
            // and share the sorted subscription app manager.
            case 10:
                if (embeddedFragment == null) {
                    embeddedFragment = new WebAppFragment();
                    embeddedFragment.setActionBarBackListener(finishListener);
                }
                newFragment = embeddedFragment;
                isInternalUrl = false;

                webAppManager = WebAppManagerFactory.getInstance().getEmbeddedAppManager();
                break;
            case 20:
                if (subscriptionAppFragment == null) {
                    subscriptionAppFragment = new SubscriptionAppFragment();
                    subscriptionAppFragment.setActionBarBackListener(finishListener);
                }
                newFragment = subscriptionAppFragment;
                isInternalUrl = true;

                webAppManager = WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager();
                break;
            case 30:
                if (subscriptionArticleFragment == null) {
                    subscriptionArticleFragment = new WebAppFragment();
                    // bind with backListener
                    subscriptionArticleFragment.setActionBarBackListener(backListener);
                }
                newFragment = subscriptionArticleFragment;
                isInternalUrl = true;

                webAppManager = WebAppManagerFactory.getInstance().getSortedSubscriptionAppManager();
                break;
            default:
                Log.e(logTag, "handleIntent failed: invalid type({})", type);
                finish();
                return;
        }

        Log.d(logTag, "handleIntent(url={}, title={}, from={})...", url, title, from);
        // A new presenter is built for every intent, even when the fragment is reused. setView
        // gives the fragment this presenter and a new PostMessageListener.
        final WebAppContract.ViewData viewData = new WebAppContract.ViewData(
                isInternalUrl, url, title, from);
        final WebAppPresenter presenter = new WebAppPresenter(viewData, webAppManager);
        presenter.setView(newFragment);

        WebAppFragment oldFragment = (WebAppFragment)fm.findFragmentById(R.id.webapp_content);
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // A fragment is added only once; adding an already added fragment again throws
        // IllegalStateException.
        if (!newFragment.isAdded()) {
            fragmentTransaction.add(R.id.webapp_content, newFragment);
        }
        // Suppose the app page is showing and a type 30 intent arrives. The article fragment is
        // added, the app page is hidden and the article is shown, all in one commit. If the
        // fragment already in the container is the one requested, it is refreshed instead. On the
        // first intent the container is empty, so the fragment is only added.
        if (oldFragment == newFragment) {
            newFragment.refresh();
        } else if (oldFragment != null) {
            fragmentTransaction.hide(oldFragment).show(newFragment);
        }
        fragmentTransaction.commit();
    }
}
