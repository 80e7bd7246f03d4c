/*
 * One process-wide implementation of ChatClientDelegate that builds the SDK's repositories and
 * controllers and holds the server domain settings. Most factory methods return a new object on
 * each call. The notification and appearance managers are instead created lazily once, under a
 * lock on the class, and a meet session controller may be reused from ActionListenerManager.
 * Domains come either as one base domain or as an https/wss pair. The setters restart the remote
 * service when it is running and the value changes, and getNotificationManager pushes whichever
 * form is in use into the notification manager whenever that differs from what the manager holds.
 */
package com.belrazo.sdk.client.impl;

import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import org.apache.commons.lang3.StringUtils;

public class ChatClientDelegateImpl implements ChatClientDelegate {
    public static final String TAG = ChatClientDelegateImpl.class.getSimpleName();

    /**
     * Set through setAuditCallback and returned by getAuditEventListener; it stays null until set.
     */
    private EventListener<AuditEvent> auditCallback;
    private NotificationManagerImpl notificationManager;
    private AppearanceManagerImpl appearanceManager;

    /**
     * Created eagerly when the class loads. With the private constructor, this is the only
     * instance, and getInstance always returns it.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    /**
     * When non-empty, getNotificationManager uses this in preference to the https/wss pair.
     */
    private String baseDomain;
    /**
     * Used together with wssDomain only while baseDomain is empty; the two are always set together
     * through setDomain.
     */
    private String httpsDomain;
    private String wssDomain;
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private LinkConfig linkConfig;

    private ChatClientDelegateImpl() {

    }

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    @Override
    public ChatRepo createChatRepo() {
        // Repositories are built fresh on each call and never cached here, so two calls yield
        // independent objects.
        return new ChatRepoImpl();
    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    @Override
    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepoImpl(chat);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }

    @Override
    public TodoController createTodoController(Todo todo) {
        return new TodoControllerImpl(todo);
    }

    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    @Override
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public MeetSessionController createMeetSessionController(MeetSession meet) {
        // Looks up a controller already registered for the meeting LiveMeetManager reports as
        // current. When one exists and the passed meet is that meeting (or none is passed), it is
        // refreshed with checkup() and returned in place of a second controller for the same meeting.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(
                LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        // StringUtils.equals is null-safe, so a passed meet whose id is null matches only when the
        // current meet id is also null. When meet is null, the id check is skipped entirely.
        if (controller != null
                && (meet == null || StringUtils.equals(meet.getMeet().getID(), LiveMeetManager.getInst().getMeetId()))) {
            controller.checkup();
            return controller;
        }
        return new MeetSessionControllerImpl(meet);
    }


    public EventListener<AuditEvent> getAuditEventListener() {
        return auditCallback;
    }

    @Override
    public NotificationManager getNotificationManager() {
        // Locks on the class object, the same lock getAppearanceManager uses, so that lazy
        // creation and the domain sync below cannot interleave between two callers.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }

            // Domains are pushed only when they differ from the manager's, so repeated fetches do
            // no extra work. For example, with baseDomain null, httpsDomain h and wssDomain w, the
            // first call sends setDomain(h, w), and a later call with nothing changed skips both
            // setters.
            if (!StringUtils.isEmpty(getBaseDomain())) {
                if (!StringUtils.equals(notificationManager.getBaseDomain(), getBaseDomain())) {
                    notificationManager.setBaseDomain(getBaseDomain());
                }
            } else {
                // StringUtils.isEmpty treats null and the empty string alike, so either case falls
                // through to pushing the pair here, even when both pair values are null.
                if (!StringUtils.equals(notificationManager.getHttpsDomain(), httpsDomain) ||
                        !StringUtils.equals(notificationManager.getWssDomain(), wssDomain)) {
                    notificationManager.setDomain(httpsDomain, wssDomain);
                }
            }

        }

        return notificationManager;
    }

    @Override
    public MentionsController getMentionsController() {
        // Unlike getNotificationManager, these get methods build a new controller on every call.
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();

    }

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> callback) {
        // Replaces any earlier listener; passing null clears it.
        auditCallback = callback;
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        synchronized (ChatClientDelegateImpl.class) {
            // Created once under the class lock; the field is then read outside the lock.
            if (appearanceManager == null)
                appearanceManager = new AppearanceManagerImpl();
        }

        return appearanceManager;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public void setBaseDomain(String baseDomain) {
        boolean serviceRunning = isServiceRunning(ApplicationDelegate.getContext());

        // The check compares against the old baseDomain, which is why the field is assigned only
        // afterwards. The argument must be non-null whenever the service is running, because
        // equals is called on it. If the service is not running, the value is simply stored.
        if (serviceRunning && !baseDomain.equals(this.baseDomain))
            ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null, baseDomain, null, null);

        this.baseDomain = baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public void setDomain(String httpsDomain, String wssDomain) {
        boolean serviceRunning = isServiceRunning(ApplicationDelegate.getContext());

        // Restarts the running service if either domain changed, comparing against the old fields
        // before they are overwritten. Both arguments must be non-null while the service runs,
        // because equals is called on them.
        if (serviceRunning && (!httpsDomain.equals(this.httpsDomain) || !wssDomain.equals(this.wssDomain)))
            ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null, null, httpsDomain, wssDomain);
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
    }

    /**
     * Both domain setters use this to decide whether a running remote service needs restarting
     * with the new domains.
     */
    private boolean isServiceRunning(Context context) {
        return AndroidUtils.isRemoteServiceRunning(context);
    }
}
