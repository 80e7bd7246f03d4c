package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.AuditLogInteractor;
import com.belrazo.binder.model.interactor.AuditLogInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.util.MXActivityLifeCycleMonitor;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Top level object to link a client to chat server.
 *
 */
public class ChatClient {

    /**
     * To initialize the SDK with {@link Application}.
     *
     * @param application It cannot be null.
     */
    public static void initialize(Application application) {
        // Must run before any other ChatClient call. setupDomain and both link methods read the
        // context from ApplicationDelegate, which is set here.
        Log.i("ChatClient", "initialize() called with: application = {}", application);

        ApplicationDelegate.getInstance().setApplication(application);

        // Uses application without a null check, so a null argument fails here, after only the log
        // line has run.
        CameraUtil.APPLICATION_ID = application.getPackageName();

        ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
        PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());

        Flaggr.getInstance().initialize(application);
        Foreground.init(application);
        MXAudioCallManager.getInstance().listen();
        // Everything above still runs in a remote-service process. Only the activity lifecycle
        // monitor is skipped there.
        if (AndroidUtils.isRemoteService(application)) {
            Log.w("ChatClient", "MXClient, is remoteService");
            return;
        }
        MXActivityLifeCycleMonitor.getInstance().initialize(application);
        MXActivityLifeCycleMonitor.getInstance().register();
    }

    /**
     * To indicate whether there is a user account linked with {@link ChatClient} object.
     *
     * @return true means there is a user linked to chat server, otherwise false
     */
    @SuppressWarnings("unused")
    public static boolean isLinked() {
        Log.w("ChatClient",
                "isLinked() called with isdk initialized:" + ApplicationDelegate.getInstance().isISDKInitialized());

        // The answer comes from the core binder SDK's login state, not from any flag kept in this
        // class.
        boolean linked = getBinderSdk().isLoggedIn();
        Log.i("ChatClient", "isLinked() returned: " + linked);
        return linked;
    }

    /**
     * To unlink current user. It is an asynchronous operation, the caller should listen the
     * callback {@link ApiCallback} to know the status. The status maybe fail or success.
     *
     * @param apiCallback To listen the status
     */
    @SuppressWarnings("unused")
    public static void unlink(@NonNull ApiCallback<Void> apiCallback) {
        Log.i("ChatClient", "unlink() called with: apiCallback = {}", apiCallback);

        /* unregister the audit log listener */
        AuditLogInteractorImpl.getInstance().cleanup();

        /* leave or end a running meet before logging out */
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w("ChatClient", "cleanup: meet session is not null and end it now.");
            // Logout goes ahead whether leaving the meet succeeds or fails, so a meet error never
            // blocks unlink.
            LiveMeetManager.getInst().leaveOrEndMeet(new com.belrazo.meetsdk.ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    logoutCurrentUser(apiCallback);
                }

                @Override
                public void onFailed(SessionError error) {
                    logoutCurrentUser(apiCallback);
                }
            });
        } else {
            logoutCurrentUser(apiCallback);
        }
    }

    /**
     * To indicate the version of this SDK.
     *
     * @return the version string. (Format x.y.z e.g. 1.2.33)
     */
    @SuppressWarnings("unused")
    public static String getVersion() {
        Log.i("ChatClient", "getVersion() called");

        // Fixed string returned as is; nothing else in this class derives or checks it.
        String version = "5.0.53";
        Log.i("ChatClient", "getVersion() returned: " + version);
        return version;
    }

    /**
     * To setup the domains and link configuration. Should call this method before linking a user.
     *
     * @param baseDomain The base domain of SDK Server.
     * @param httpsDomain The https domain of SDK Server, used when no base domain is given.
     * @param wssDomain The web socket domain of SDK Server, used when no base domain is given.
     * @param linkConfig The configuration which links to chat server.
     */
    @SuppressWarnings("unused")
    public static void setupDomain(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        // The link config is stored first, but the domains are stored only inside initCoreSdk,
        // and only when they differ from the stored ones.
        ChatClientDelegateImpl.getInstance().setLinkConfig(linkConfig);

        initCoreSdk(baseDomain, httpsDomain, wssDomain, linkConfig);
    }

    /**
     * To link a user with an access token
     *
     * @param accessToken It cannot be empty. the thrid party app must provide a valid access
     *     token.
     * @param apiCallback To listen the status
     */
    @SuppressWarnings("unused")
    public static void linkWithAccessToken(@NonNull String accessToken,
                                           @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i("ChatClient", "linkWithAccessToken() called");

        // Throws IllegalStateException when base, https and wss domains are all empty.
        checkDomainConfigured();

        // These are the stored values, so domainChanged is always false here. The call only
        // re-runs the app-data folder, version factory and internal SDK setup.
        initCoreSdk(ChatClientDelegateImpl.getInstance().getBaseDomain(),
                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                ChatClientDelegateImpl.getInstance().getWssDomain(),
                ChatClientDelegateImpl.getInstance().getLinkConfig());

        boolean linked = isLinked();
        if (linked) {
            Log.i("ChatClient", "linkWithAccessToken(), but should logout current user.");

            // An existing session is logged out, then the whole method runs again from the start,
            // including the domain check and the linked check.
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i("ChatClient", "linkWithAccessToken(), logout current user done!");
                    linkWithAccessToken(accessToken, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i("ChatClient", "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!",
                            errorCode, errorMsg);

                    // The caller gets the SDK error message for the converted code. The original
                    // message only appears in the log.
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMsg);
                }
            });
        } else {
            InteractorFactory.getInstance()
                    .makeLoginInteractor()
                    .loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i("ChatClient", "linkWithAccessToken: success");

                            // Audit logging is set up before the caller is told, so events raised
                            // right after linking can reach the listener.
                            initAuditLogging();

                            apiCallback.onCompleted(ChatClientDelegateImpl.getInstance());
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("ChatClient", "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, message);
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            apiCallback.onError(errorCode, message);
                        }
                    });
        }
    }

    /**
     * To link to the chat server with unique id, company id, client key, client secret and api
     * callback.
     *
     * @param uniqueId It cannot be empty. It is unique id.
     * @param clientKey It cannot be empty. it is the client key.
     * @param clientSecret It cannot be empty.it is the secret string.
     * @param orgId It can be empty.It is the company id of this linked user belongs to.
     * @param apiCallback To listen the status.
     */
    @SuppressWarnings("unused")
    public static void linkWithUniqueId(@NonNull String uniqueId,
                                        @NonNull String clientKey,
                                        @NonNull String clientSecret,
                                        @Nullable String orgId,
                                        @NonNull ApiCallback<ChatClientDelegate> apiCallback) {
        Log.i("ChatClient", "linkWithUniqueId() called");

        checkDomainConfigured();

        initCoreSdk(ChatClientDelegateImpl.getInstance().getBaseDomain(),
                ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                ChatClientDelegateImpl.getInstance().getWssDomain(),
                ChatClientDelegateImpl.getInstance().getLinkConfig());

        boolean linked = isLinked();
        if (linked) {
            Log.i("ChatClient", "linkWithUniqueId(), but should logout current user.");

            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i("ChatClient", "linkWithUniqueId(), logout current user done!");
                    linkWithUniqueId(uniqueId, clientKey, clientSecret, orgId, apiCallback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i("ChatClient", "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!",
                            errorCode, errorMsg);

                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    apiCallback.onError(errorCode, errorMsg);
                }
            });
        } else {
            // loginWithOrgId takes its arguments in a different order from this method: client
            // key, secret, org id, then unique id. orgId may be null.
            InteractorFactory.getInstance()
                    .makeLoginInteractor()
                    .loginWithOrgId(clientKey,
                            clientSecret,
                            orgId,
                            uniqueId,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i("ChatClient", "linkWithUniqueId: success");
                                    initAuditLogging();
                                    apiCallback.onCompleted(ChatClientDelegateImpl.getInstance());
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e("ChatClient", "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errorCode, message);
                                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                    message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                    apiCallback.onError(errorCode, message);
                                }
                            });
        }
    }

    /**
     * To get the instance of {@link ChatClientDelegate}.
     *
     * @return client it is the instance of {@link ChatClientDelegate}. The caller should check
     *     whether it is empty before using it. At same time, the {@link #isLinked()} also should be
     *     called to check the user account exists in this SDK. if true, that means this user
     *     account is being linked with chat server. The SDK doesn't support multiple user accounts
     *     now.
     */
    @SuppressWarnings("unused")
    @Nullable
    public static ChatClientDelegate getClientDelegate() {
        Log.i("ChatClient", "getChatClient() called");

        // Null whenever isLinked() is false, even though the delegate singleton itself exists.
        ChatClientDelegate client = null;
        if (isLinked()) {
            client = ChatClientDelegateImpl.getInstance();
            Log.i("ChatClient", "getChatClient() returned: " + client);
        } else {
            Log.e("ChatClient", "getChatClient() returned: null");
        }
        return client;
    }

    /**
     * The SDK's default language is set by system's default language. To set the language of sdk
     * by calling this method in application.
     *
     * @param language The language which should be a language string, the format should follow ISO
     *     639-1 or ISO 639-2.
     */
    @SuppressWarnings("unused")
    public static void setLanguage(Context context, String language) {
        // The locale is always applied. Branding is updated only for a non-empty language. This
        // overload passes a null country.
        Context newContext = LocaleManager.setNewLocale(context, language, null);
        if (!StringUtils.isEmpty(language)) {
            OrgBranding.getInstance().setLanguage(language, newContext);
        }
    }

    /**
     * The SDK's default language is set by system's default language. To set the language of sdk
     * by calling this method in application.
     *
     * @param language The language which should be a lower case, two-letter ISO-639-1 code or a
     *     lower case, three-letter ISO-639-2/T code. The details are followed by ISO639-1 or
     *     ISO639-2.
     * @param country The country which should be an upper case, two-letter ISO-3166 code or a
     *     numeric three-letter UN M.49 area code. The details are followed by ISO3166.
     */
    @SuppressWarnings("unused")
    public static void setLanguage(Context context, String language, String country) {
        // Same as the two-argument overload, but with an explicit country for the locale.
        Context newContext = LocaleManager.setNewLocale(context, language, country);
        if (!StringUtils.isEmpty(language)) {
            OrgBranding.getInstance().setLanguage(language, newContext);
        }
    }

    /**
     * To get user's profile of current user. It will return a {@link MyProfile} object for this
     * linked user.
     *
     * @return a {@link MyProfile} object for this linked user, or null for user hasn't been linked
     */
    @SuppressWarnings("unused")
    public static MyProfile getMyProfile() {
        Log.i("ChatClient", "getMyProfile() called");

        // Returns null rather than an empty profile when no user is linked.
        if (!isLinked()) {
            Log.e("ChatClient", "getMyProfile() returned: null");
            return null;
        }

        MyProfileInteractor myProfileInteractor =
                InteractorFactory.getInstance().makeMyProfileInteractor();
        UserObject user = myProfileInteractor.getCurrentUser();

        Log.i("ChatClient", "getMyProfile() returned: " + user);
        return new MyProfileImpl(user);
    }

    /**
     * To get the MxBinderSdk instance.
     *
     * @return MxBinderSdk instance
     */
    private static MxBinderSdk getBinderSdk() {
        return SdkFactory.getBinderSdk();
    }

    private static void logoutCurrentUser(ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance()
                .makeMyProfileInteractor()
                .logout(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i("ChatClient", "unlink: success");

                        // Internal unlink state is cleared before the caller's callback, so the
                        // caller already sees the unlinked state.
                        ChatClientInternal.onUnlinked();
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e("ChatClient", "unlink: onError() called with: errCode = {}, errMsg = {}", errorCode, message);

                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, message);
                    }
                });
    }

    /**
     * Called only after a successful login, so the current user and the delegate belong to the
     * session just created.
     */
    private static void initAuditLogging() {

        // The unique id and org id are captured once here. Every later event reports these values
        // until this method runs again.
        final String currentUserUniqueId = MyProfileInteractorImpl.getInstance().getCurrentUser().getUniqueId();
        final String currentUserOrgId = MyProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();
        // Null if isLinked() is false at this moment. The callback then drops every event.
        final ChatClientDelegateImpl chatClientDelegate = (ChatClientDelegateImpl) getClientDelegate();
        final AuditLogInteractorImpl auditLogInteractor = AuditLogInteractorImpl.getInstance();
        auditLogInteractor.init(new AuditLogInteractor.OnAuditLogCallback() {
            @Override
            public void onLogEvent(AuditLogInteractor.AuditLogEvent auditLogEvent) {
                // The listener is read again for each event, so a listener set after linking still
                // gets events. With no listener, events are dropped.
                if (auditLogEvent == null || chatClientDelegate == null ||
                        chatClientDelegate.getAuditEventListener() == null)
                    return;
                AuditEvent auditEvent = new AuditEvent(currentUserOrgId, currentUserUniqueId,
                        auditLogEvent.binderId,
                        auditLogEvent.feedId,
                        auditLogEvent.actionId,
                        auditLogEvent.extraInfo);
                chatClientDelegate.getAuditEventListener().onEvent(auditEvent);
            }
        });

        auditLogInteractor.subscribe();
    }

    private static void initCoreSdk(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {

        Log.i("ChatClient", "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}",
                baseDomain, httpsDomain, wssDomain, linkConfig);

        // domainChanged is true only if a non-empty argument differs from the stored value. For
        // example, with stored base "a", passing base "b" gives true, and passing an empty base
        // gives false.
        boolean domainChanged = false;
        if (!StringUtils.isEmpty(baseDomain)) {
            domainChanged = !StringUtils.equals(baseDomain, ChatClientDelegateImpl.getInstance().getBaseDomain());
        }

        // https and wss count only as a pair. Passing an https domain without a wss domain leaves
        // domainChanged as it was.
        if (!StringUtils.isEmpty(httpsDomain) && !StringUtils.isEmpty(wssDomain)) {
            domainChanged = domainChanged || !StringUtils.equals(httpsDomain, ChatClientDelegateImpl.getInstance().getHttpsDomain()) ||
                    !StringUtils.equals(wssDomain, ChatClientDelegateImpl.getInstance().getWssDomain());
        }

        Context context = ApplicationDelegate.getContext();

        // Runs on every call, whether or not the domain changed.
        ApplicationDelegate.getInstance().createAppDataFolder(context);

        Log.i("ChatClient", "initCoreSdk: domain changed={}", domainChanged);

        if (domainChanged) {
            // A non-empty base domain wins. When base, https and wss are all given, only the base
            // is stored and used for the server factory, though https and wss still count toward
            // domainChanged.
            if (!StringUtils.isEmpty(baseDomain)) {
                ChatClientDelegateImpl.getInstance().setBaseDomain(baseDomain);
            } else {
                ChatClientDelegateImpl.getInstance().setDomain(httpsDomain, wssDomain);
            }

            BizServerFactory bizServerFactory;
            if (!StringUtils.isEmpty(baseDomain)) {
                bizServerFactory = new SDKBizServerFactory(baseDomain);
            } else {
                bizServerFactory = new SDKBizServerFactory(httpsDomain, wssDomain);
            }
            ApplicationDelegate.getInstance().setBizServerFactory(bizServerFactory);
        }

        // Set before the remote-service check, so remote processes get the version factory too.
        ApplicationDelegate.getInstance().setVersionFactory(new SDKVersionFactoryImpl());

        /* Do nothing for remote service */
        if (AndroidUtils.isRemoteService(context)) {
            return;
        }

        ApplicationDelegate.getInstance().initialize();

        // Without a LinkConfig, the internal SDK gets a null cert config.
        BinderSdkCertConfig certConfig = null;
        if (linkConfig != null) {
            certConfig = new BinderSdkCertConfig();
            certConfig.certCommonName = linkConfig.getCertCommonName();
            certConfig.certOrgnization = linkConfig.getCertOrganization();
            certConfig.ignorBadCert = linkConfig.isIgnoreBadCert();
        }

        ApplicationDelegate.getInstance().initInternalSDK(certConfig);

        Log.i("ChatClient", "initCoreSdk() ended");
    }

    /**
     * Passes as soon as any one of the three domains is set. For example, an https domain alone is
     * enough, even though initCoreSdk needs https and wss together.
     */
    private static void checkDomainConfigured() {
        String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        String httpsDomain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        String wssDomain = ChatClientDelegateImpl.getInstance().getWssDomain();
        if (StringUtils.isEmpty(baseDomain) && StringUtils.isEmpty(httpsDomain) && StringUtils.isEmpty(wssDomain))
            throw new IllegalStateException("Please call setupDomain() first!");
    }
}
