package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The chat screen container: the chat and its first tab, and the feed, todo and page it was asked to show.
 */
public class BinderFragment extends Fragment {

    private static final String TAG = "BinderFragment";
    private static final String ARG_USER_BINDER = "UserBinderVO";
    private static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";

    private UserBinderVO userBinderVO;
    private int tabIndex;
    private String feedId;
    private String todoId;
    private String pageId;

    public BinderFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userBinderVO = Parcels.unwrap(args.getParcelable(ARG_USER_BINDER));
            tabIndex = args.getInt(ARG_JUMP_TO_TAB);
        }
        Log.i(TAG, "onCreate: binder={}, tab={}", userBinderVO == null ? null : userBinderVO.itemId, tabIndex);
    }

    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed: feedId={}", feedId);
        this.feedId = feedId;
    }

    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo: todoId={}", todoId);
        this.todoId = todoId;
    }

    public void openPage(String pageId) {
        Log.i(TAG, "openPage: pageId={}", pageId);
        this.pageId = pageId;
    }

    /** Closes the open todo detail; false when none is open. */
    public boolean closeTodoDetail() {
        if (todoId == null) {
            return false;
        }
        todoId = null;
        return true;
    }
}
