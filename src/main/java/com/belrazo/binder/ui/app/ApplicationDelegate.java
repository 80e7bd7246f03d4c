package com.belrazo.binder.ui.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.util.Log;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.List;

/**
 * App-level state of the SDK: the application, its factories, the app data folder and the start of the core engine.
 */
public class ApplicationDelegate {

    static {
        // Glide keeps its request under its own id, so the views' tags stay free for the screens (a chat row's
        // picture carries its feed and, under glide_image_view_tag, the address shown); set before any image loads.
        ViewTarget.setTagId(R.id.glide_request_tag);
    }

    private static final String TAG = "ApplicationDelegate";

    /** The folder in the app's files dir that holds the SDK's data. */
    private static final String APP_DATA_FOLDER = "belrazo";

    /** Intent extras the remote service reads its new domains from. */
    public static final String EXTRA_BASE_DOMAIN = "extra_base_domain";
    public static final String EXTRA_HTTPS_DOMAIN = "extra_https_domain";
    public static final String EXTRA_WSS_DOMAIN = "extra_wss_domain";

    private static final ApplicationDelegate INSTANCE = new ApplicationDelegate();

    private Application application;
    private LocationServiceFactory locationServiceFactory;
    private BizServerFactory bizServerFactory;
    private VersionFactory versionFactory;
    private PartnerServiceFactory partnerServiceFactory;
    private boolean initialized;
    private final IcalFactory icalFactory = new IcalFactory();
    /** What other apps shared into this one, until it is uploaded; and the binder on screen. */
    private List<Uri> openInUris;
    private UserBinder openedBinder;

    public static ApplicationDelegate getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public static ContentResolver getContentResolver() {
        return INSTANCE.application == null ? null : INSTANCE.application.getContentResolver();
    }

    /** A writable folder for temporary files (the app's cache dir). */
    public static String getTempFolder() {
        return INSTANCE.application.getCacheDir().getAbsolutePath();
    }

    /** The chat server's address (no trailing slash), from the biz server factory; null before one is set. */
    public String getDomainUrl() {
        return bizServerFactory == null ? null : bizServerFactory.getServerUrl();
    }

    public List<Uri> getOpenInUris() {
        return openInUris;
    }

    public void setOpenInUris(List<Uri> uris) {
        openInUris = uris;
    }

    /** The binder whose chat is on screen, or null. */
    public UserBinder getOpenedBinder() {
        return openedBinder;
    }

    public void setOpenedBinder(UserBinder binder) {
        openedBinder = binder;
    }

    /** The application, or null before {@link #setApplication}. */
    public static Context getContext() {
        return INSTANCE.application;
    }

    public void setLocationServiceFactory(LocationServiceFactory factory) {
        locationServiceFactory = factory;
    }

    public void setBizServerFactory(BizServerFactory factory) {
        bizServerFactory = factory;
    }

    /** The server endpoints the host app set up (ChatClient's setupDomain), or null before. */
    public BizServerFactory getBizServerFactory() {
        return bizServerFactory;
    }

    public void setVersionFactory(VersionFactory factory) {
        versionFactory = factory;
    }

    public VersionFactory getVersionFactory() {
        return versionFactory;
    }

    /** The partner hooks of the embedding app, or null when it sets none. */
    public PartnerServiceFactory getPartnerServiceFactory() {
        return partnerServiceFactory;
    }

    public void setPartnerServiceFactory(PartnerServiceFactory factory) {
        partnerServiceFactory = factory;
    }

    public static String getString(int resId) {
        return INSTANCE.application.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return INSTANCE.application.getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(INSTANCE.application, resId);
    }

    /** Whether the core engine has been started. */
    public boolean isISDKInitialized() {
        return SdkFactory.getBinderSdk().isInitialized();
    }

    /** The home page of the embedded apps, on the chat server the biz server factory names; null before one is set. */
    public String getEmbeddedAppHomeUrl() {
        return bizServerFactory == null ? null : bizServerFactory.getServerUrl() + "/webapp/embedded";
    }

    /** The home page of a subscription app, on the chat server the biz server factory names; null before one is set. */
    public String getSubscriptionAppHomeUrl(String appId) {
        return bizServerFactory == null ? null : bizServerFactory.getServerUrl() + "/webapp/subscription/" + appId;
    }

    /** Makes the SDK's data folder in the app's files dir, when it is not there yet. */
    public void createAppDataFolder(Context context) {
        File folder = new File(context.getFilesDir(), APP_DATA_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "createAppDataFolder: cannot create {}", folder);
        }
    }

    /** App-level setup, done once: checks the application is set and logs what the SDK runs with. */
    public void initialize() {
        if (initialized) {
            return;
        }
        if (application == null) {
            throw new IllegalStateException("setApplication() must be called first");
        }
        initialized = true;
        Log.i(TAG, "initialize: package={}, version={}", application.getPackageName(),
                versionFactory == null ? null : versionFactory.getVersionProvider().getVersionName());
    }

    /** Starts the core engine on the server of the biz server factory, with the certificate settings (null allowed). */
    public void initInternalSDK(BinderSdkCertConfig certConfig) {
        String serverUrl = bizServerFactory == null ? null : bizServerFactory.getServerUrl();
        Log.i(TAG, "initInternalSDK: serverUrl={}", serverUrl);
        SdkFactory.getBinderSdk().initialize(serverUrl, certConfig);
    }

    /**
     * Restarts the SDK's remote service with the new domains as intent extras. The service is the one given, or,
     * when null, the service of this app that runs in a process other than the main one.
     */
    public static void startRemoteService(Context context, ComponentName service, String baseDomain,
                                          String httpsDomain, String wssDomain) {
        ComponentName target = service != null ? service : AndroidUtils.findRemoteService(context);
        if (target == null) {
            Log.w(TAG, "startRemoteService: no remote service runs");
            return;
        }
        Intent intent = new Intent().setComponent(target);
        intent.putExtra(EXTRA_BASE_DOMAIN, baseDomain);
        intent.putExtra(EXTRA_HTTPS_DOMAIN, httpsDomain);
        intent.putExtra(EXTRA_WSS_DOMAIN, wssDomain);
        Log.i(TAG, "startRemoteService: service={}, baseDomain={}, httpsDomain={}, wssDomain={}",
                target, baseDomain, httpsDomain, wssDomain);
        try {
            context.stopService(intent);
            context.startService(intent);
        } catch (IllegalStateException | SecurityException e) {
            Log.e(TAG, "startRemoteService: cannot restart {}: {}", target, e);
        }
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        return INSTANCE.application.getResources().getQuantityString(resId, quantity, formatArgs);
    }

    public static String getPackageName() {
        return INSTANCE.application.getPackageName();
    }

    /** Reads the recurrence rules of meets. */
    public IcalFactory getIcalFactory() {
        return icalFactory;
    }
}
