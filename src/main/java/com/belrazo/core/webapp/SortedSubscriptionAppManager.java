package com.belrazo.core.webapp;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The web-app manager of the subscription apps and their articles: the signed-in user's apps, newest article
 * first, and listeners that hear when an app or an article changes on the server.
 */
public class SortedSubscriptionAppManager extends WebAppManager implements MxBinderSdk.ObjectListener {

    public interface OnSubscriptionAppUpdatedListener {
        void onSubscriptionAppUpdated();
    }

    private final List<OnSubscriptionAppUpdatedListener> listeners = new ArrayList<>();
    /** The apps whose articles this manager listens to on the server, while it has listeners. */
    private final List<String> watched = new ArrayList<>();
    private String watchedUser;
    private final MxBinderSdk.ObjectListener articlesListener = new MxBinderSdk.ObjectListener() {
        @Override
        public void onObjectsCreated(List<String> ids) {
            changed();
        }

        @Override
        public void onObjectsUpdated(List<String> ids) {
            changed();
        }

        @Override
        public void onObjectsDeleted(List<String> ids) {
            changed();
        }
    };

    /** The time of the app's newest article, in milliseconds since the epoch; 0 when it has none. */
    public static long getLastTimeStamp(SubscriptionApp app) {
        SubscriptionArticle article = app.getLastArticle();
        return article == null ? 0 : article.getCreatedTime();
    }

    /** The signed-in user's subscription apps, the one with the newest article first. */
    public List<SubscriptionApp> getSubscriptionApps() {
        String user = getCuser();
        List<SubscriptionApp> apps = EntityBase.wrapAll(user,
                SdkFactory.getBinderSdk().listChildren(user, SubscriptionApp.TYPE), SubscriptionApp.class);
        Collections.sort(apps, new Comparator<SubscriptionApp>() {
            @Override
            public int compare(SubscriptionApp lhs, SubscriptionApp rhs) {
                return Long.compare(getLastTimeStamp(rhs), getLastTimeStamp(lhs));
            }
        });
        return apps;
    }

    public boolean hasUnreadArticles() {
        for (SubscriptionApp app : getSubscriptionApps()) {
            if (app.hasUnreadArticles()) {
                return true;
            }
        }
        return false;
    }

    /** Adds the listener once; adding it again changes nothing. */
    public void addOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            watch();
        }
    }

    public void removeOnSubscriptionAppUpdatedListener(OnSubscriptionAppUpdatedListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            unwatch();
        }
    }

    /** A child of the user changed: the listeners hear of it when it is an app. */
    @Override
    public void onObjectsCreated(List<String> ids) {
        onObjectsUpdated(ids);
    }

    @Override
    public void onObjectsUpdated(List<String> ids) {
        if (SubscriptionApp.TYPE.equals(SdkFactory.getBinderSdk().getType(ids.get(0)))) {
            changed();
        }
    }

    @Override
    public void onObjectsDeleted(List<String> ids) {
        if (watched.contains(ids.get(0))) {
            changed();
        }
    }

    /** Listens again to the user's apps and to each app's articles, then tells the listeners. */
    private void changed() {
        watch();
        for (OnSubscriptionAppUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onSubscriptionAppUpdated();
        }
    }

    private void watch() {
        unwatch();
        watchedUser = getCuser();
        if (watchedUser == null) {
            return;
        }
        SdkFactory.getBinderSdk().addListener(watchedUser, this);
        watched.addAll(SdkFactory.getBinderSdk().listChildren(watchedUser, SubscriptionApp.TYPE));
        for (String id : watched) {
            SdkFactory.getBinderSdk().addListener(id, articlesListener);
        }
    }

    private void unwatch() {
        SdkFactory.getBinderSdk().removeListener(watchedUser, this);
        for (String id : watched) {
            SdkFactory.getBinderSdk().removeListener(id, articlesListener);
        }
        watched.clear();
    }
}
