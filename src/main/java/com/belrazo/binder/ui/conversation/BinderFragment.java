package com.belrazo.binder.ui.conversation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.invitation.InviteMembersActivity;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The chat screen container: shows the chat of its binder (ChatFragment), scrolled to the feed it was asked to
 * show, and answers what the chat asks of it (permissions, to-dos, members, the chat a copy went to).
 */
public class BinderFragment extends Fragment implements ConversationModelDelegate {

    private static final String TAG = "BinderFragment";
    /**
     * Key of the wrapped UserBinderVO; openTargetBinderAfterCopied writes the new chat's binder
     * under the same key, so the fragment it opens reads it here.
     */
    private static final String ARG_USER_BINDER = "UserBinderVO";
    /**
     * Read into tabIndex, which this class only logs.
     */
    private static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";

    /**
     * Stays null when there are no arguments, and openTodo then only records the id.
     */
    private UserBinderVO userBinderVO;
    private int tabIndex;
    /**
     * The feed last asked for by scrollToFeed; when set before the view is made, onViewCreated
     * hands it to the new chat instead of scrolling.
     */
    private String feedId;
    /**
     * Non-null while a to-do detail is open (or was asked for), which is what makes
     * closeTodoDetail act and return true.
     */
    private String todoId;

    public BinderFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userBinderVO = Parcels.unwrap(args.getParcelable(ARG_USER_BINDER));
            // getInt gives 0 when the key is absent.
            tabIndex = args.getInt(ARG_JUMP_TO_TAB);
        }
        Log.i(TAG, "onCreate: binder={}, tab={}", userBinderVO == null ? null : userBinderVO.itemId, tabIndex);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getContext());
        // The id lets the child transaction in onViewCreated place the chat inside this view.
        view.setId(R.id.binder_chat_container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The chat is added only when none is found by tag, because after a recreation the child
        // manager already restores it.
        if (getChatFragment() == null) {
            // A copy, so adding the feed leaves this fragment's own arguments unchanged.
            Bundle args = new Bundle(getArguments());
            if (feedId != null) {
                BinderFeedVO feedVO = new BinderFeedVO();
                // The feed is wrapped from binder id and feed id, then copied into a VO that can
                // be parcelled.
                feedVO.copyFrom(feed(feedId));
                args.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
            }
            ChatFragment chat = new ChatFragment();
            chat.setArguments(args);
            // commitNow makes the chat findable by tag at once, so getChatFragment works right
            // after this.
            getChildFragmentManager().beginTransaction().add(R.id.binder_chat_container, chat, ChatFragment.TAG).commitNow();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        // Runs for restored children too, so a recreated chat also gets its delegate back.
        if (childFragment instanceof ChatFragment) {
            ((ChatFragment) childFragment).setDelegate(this);
        }
    }

    /** The chat shown, or null before its view is made. */
    public ChatFragment getChatFragment() {
        return (ChatFragment) getChildFragmentManager().findFragmentByTag(ChatFragment.TAG);
    }

    public void scrollToFeed(String feedId) {
        Log.i(TAG, "scrollToFeed: feedId={}", feedId);
        this.feedId = feedId;
        // Without a chat view yet, only the id is kept, and onViewCreated uses it.
        if (getChatFragment() != null && getChatFragment().getView() != null) {
            getChatFragment().scrollToFeed(feed(feedId));
        }
    }

    public void openTodo(String todoId) {
        Log.i(TAG, "openTodo: todoId={}", todoId);
        // Closes any open detail first, so at most one overlay exists.
        closeTodoDetail();
        this.todoId = todoId;
        if (getView() == null || userBinderVO == null) {
            return;
        }
        String binderId = userBinderVO.itemId;
        BinderTodo todo = EntityBase.wrap(binderId, todoId, BinderTodo.class);
        StringBuilder text = new StringBuilder(todo.getName()).append('\n').append(todo.getDescription());
        // Example: to-do "Pay" with description "rent" and one comment "done" gives
        // "Pay\nrent\nActor Name: done". Feeds about other to-dos, or without a comment, add
        // nothing.
        for (String id : SdkFactory.getBinderSdk().listChildren(binderId, BinderFeed.TYPE_FEED)) {
            BinderFeed activity = feed(id);
            if (activity.getTodo() != null && todoId.equals(activity.getTodo().getId())
                    && activity.getBinderComment() != null) {
                text.append('\n').append(UserNameUtil.getActorFullName(activity.getActor())).append(": ")
                        .append(activity.getBinderComment().getText());
            }
        }
        // The known id lets closeTodoDetail find the overlay. Added last to the FrameLayout, it
        // draws over the chat, and the white background hides the chat beneath.
        TextView detail = new TextView(getContext());
        detail.setId(R.id.binder_todo_detail);
        detail.setBackgroundColor(Color.WHITE);
        detail.setText(text);
        ((ViewGroup) getView()).addView(detail);
    }

    /** Shows the page of the chat. */
    public void openPage(String pageId) {
        Log.i(TAG, "openPage: pageId={}", pageId);
        Navigator.navigateToPageView(getContext(), null, EntityBase.wrap(userBinderVO.itemId, pageId, BinderPage.class));
    }

    /** Closes the open to-do detail; false when none is open. */
    public boolean closeTodoDetail() {
        if (todoId == null) {
            return false;
        }
        // Cleared even when there is no view, so the next call returns false.
        todoId = null;
        View detail = getView() == null ? null : getView().findViewById(R.id.binder_todo_detail);
        if (detail != null) {
            ((ViewGroup) getView()).removeView(detail);
        }
        return true;
    }

    /** Back: closes the open to-do detail, else the chat's open panel; false when neither was open. */
    public boolean onBackPressed() {
        // The || short-circuits: when a detail was closed, the chat is not asked.
        return closeTodoDetail() || (getChatFragment() != null && getChatFragment().onBackPressed());
    }

    private BinderFeed feed(String id) {
        // Needs userBinderVO; builds the feed entity from the binder id and the feed id.
        return EntityBase.wrap(userBinderVO.itemId, id, BinderFeed.class);
    }

    @Override
    public void addTeamMembers(BinderObject binder) {
        Bundle args = new Bundle();
        args.putInt("invite_type", InviteMembersActivity.INVITE_TYPE_BINDER);
        args.putString("binder_id", binder.getObjectId());
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_INVITE), (String) null, args);
    }

    @Override
    public void openTodo(AbsTodo todo, boolean showKeyboard) {
        // showKeyboard is ignored; both delegate calls open the same detail overlay.
        openTodo(todo.getId());
    }

    @Override
    public void openTodoActivities(BinderTodo todo) {
        openTodo(todo.getId());
    }

    @Override
    public void requestPermission(String[] permissions, int requestCode) {
        // Asked on this fragment, so the answer arrives in onRequestPermissionsResult below, which
        // forwards it to the chat.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (getChatFragment() != null) {
            getChatFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Opens the chat the feed was copied to. */
    @Override
    public void openTargetBinderAfterCopied(UserBinder binder) {
        // The target binder is copied into a VO and wrapped under ARG_USER_BINDER, so the
        // BinderFragment opened in the fragment host reads it in onCreate.
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER_BINDER, Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(getContext(), Navigator.getActivity(Navigator.ACTIVITY_FRAGMENT_HOST), BinderFragment.class, args);
    }
}
