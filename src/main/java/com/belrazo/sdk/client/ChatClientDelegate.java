/*
 * Declares what a linked client hands the host app. Methods named create take the chat, to-do,
 * file or meet their result works on, and those without an argument cover the linked user as a
 * whole. The get methods return managers and controllers that take no argument. setAuditCallback
 * takes the listener for audit entries.
 */
package com.belrazo.sdk.client;

import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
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
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

/**
 * What a linked client offers the host app: repositories, controllers and managers.
 */
public interface ChatClientDelegate {
    ChatRepo createChatRepo();

    CategoryRepo createCategoryRepo();

    /**
     * Per-chat repositories: the files, folders, to-dos and files to sign are each read from the
     * chat passed in.
     */
    FileRepo createFileRepo(Chat chat);

    FolderRepo createFolderRepo(Chat chat);

    MyTodoRepo createMyTodoRepo();

    TodoRepo createTodoRepo(Chat chat);

    MeetRepo createMeetRepo();

    SignFileRepo createSignFileRepo(Chat chat);

    UserRepo createUserRepo();

    /**
     * Each of these controllers is bound to the one object passed in, in the same way
     * ChatSearchControllerImpl keeps its chat in a final field.
     */
    ChatController createChatController(Chat chat);

    TodoController createTodoController(Todo todo);

    GlobalSearchController createGlobalSearchController();

    ChatSearchController createChatSearchController(Chat chat);

    FileController createFileController(File file);

    MeetSessionController createMeetSessionController(MeetSession meet);

    NotificationManager getNotificationManager();

    MentionsController getMentionsController();

    MyFavoritesController getMyFavoritesController();

    MyTodosController getMyTodosController();

    MeetRingController createMeetRingController();

    /**
     * The listener receives AuditEvent values, each naming the org, user, chat, feed and action of
     * one entry.
     */
    void setAuditCallback(EventListener<AuditEvent> callback);

    AppearanceManager getAppearanceManager();
}
