package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * What the chat asks of the screen that holds it: members to add, to-dos to open, permissions to request and the
 * chat to go to after a copy.
 */
public interface ConversationModelDelegate {

    void addTeamMembers(BinderObject binder);

    void openTodo(AbsTodo todo, boolean showKeyboard);

    void openTodoActivities(BinderTodo todo);

    /** Asks the user for the permissions; the answer goes to the chat's onRequestPermissionsResult. */
    void requestPermission(String[] permissions, int requestCode);

    void openTargetBinderAfterCopied(UserBinder binder);
}
