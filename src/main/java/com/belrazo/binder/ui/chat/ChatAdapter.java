package com.belrazo.binder.ui.chat;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.vo.DecoratedFeed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a chat: the binder's feeds, oldest first, of which the newest pages are shown ({@link #showMore()}
 * shows a page more); the beginning of the chat once all are shown; the new-messages line before the first feed of
 * another member that came after the user last read the chat; the feed being edited is left out.
 */
public class ChatAdapter extends ChatListViewAdapter {

    static final int PAGE_SIZE = 20;

    private final List<BinderFeed> mFeeds = new ArrayList<>();
    private long mLastAccessedTime;
    private int mShowCount = PAGE_SIZE;
    private BinderFeed mEditingFeed;
    private BinderMemberPrivileges mPrivileges;

    public ChatAdapter(Context context, BinderChatProvider provider) {
        super(context, provider);
    }

    /** The binder's feeds, oldest first. */
    public List<BinderFeed> getFeeds() {
        return new ArrayList<>(mFeeds);
    }

    /** Shows these feeds; the new-messages line goes after lastAccessedTime (0: nothing is new). */
    public void initOriginalFeeds(List<BinderFeed> feeds, long lastAccessedTime) {
        List<BinderFeed> sorted = new ArrayList<>(feeds);
        Collections.sort(sorted, new Comparator<BinderFeed>() {
            @Override
            public int compare(BinderFeed a, BinderFeed b) {
                return Long.compare(a.getCreatedTime(), b.getCreatedTime());
            }
        });
        mFeeds.clear();
        mFeeds.addAll(sorted);
        mLastAccessedTime = lastAccessedTime;
        rebuild();
    }

    /** One page more of older feeds. */
    public void showMore() {
        mShowCount += PAGE_SIZE;
        rebuild();
    }

    /** Shows at least the newest count feeds. */
    public void showToPosition(int count) {
        if (count > mShowCount) {
            mShowCount = count;
            rebuild();
        }
    }

    public void removeEditFeedFromUI(DecoratedFeed feed) {
        mEditingFeed = feed == null ? null : feed.getOriginalFeed();
        rebuild();
    }

    public void resumeEditFeedToUI(BinderFeed feed) {
        mEditingFeed = null;
        rebuild();
    }

    private void rebuild() {
        List<DecoratedFeed> rows = new ArrayList<>();
        int first = Math.max(0, mFeeds.size() - mShowCount);
        boolean lineAdded = mLastAccessedTime <= 0;
        for (int i = first; i < mFeeds.size(); i++) {
            BinderFeed feed = mFeeds.get(i);
            if (i == 0) {
                rows.add(new DecoratedFeed(feed, DecoratedFeed.TYPE_BEGINNING));
            }
            if (!lineAdded && feed.getCreatedTime() > mLastAccessedTime && !feed.isSentFromMyself()) {
                rows.add(new DecoratedFeed(feed, DecoratedFeed.TYPE_UNREAD_LINE));
                lineAdded = true;
            }
            if (!feed.equals(mEditingFeed)) {
                rows.add(new DecoratedFeed(feed));
            }
        }
        setItems(rows);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        updateTimeStamp();
        super.notifyDataSetChanged();
    }

    /** What the user may do in the chat. */
    public void setMemberPrivileges(BinderMemberPrivileges privileges) {
        mPrivileges = privileges;
        notifyDataSetChanged();
    }

    /** The row of the feed, or -1. */
    public int getDisplayPosition(String feedId) {
        for (int i = 0; i < getCount(); i++) {
            DecoratedFeed row = getItem(i);
            if (row.getFeedType() != DecoratedFeed.TYPE_UNREAD_LINE && row.getFeedType() != DecoratedFeed.TYPE_BEGINNING
                    && feedId.equals(row.getOriginalFeed().getId())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the new-messages line, or -1. */
    public int getNewMessagesDisplayPosition() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getFeedType() == DecoratedFeed.TYPE_UNREAD_LINE) {
                return i;
            }
        }
        return -1;
    }

    /** Where to scroll to see the new messages: the new-messages line, or -1. */
    public int getNewMessagesScrollToPosition() {
        return getNewMessagesDisplayPosition();
    }

    /** How many feeds came after the new-messages line, or -1 without one. */
    public int getUnreadFeedIndex() {
        int line = getNewMessagesDisplayPosition();
        return line < 0 ? -1 : getCount() - 1 - line;
    }

    /** The place of the feed counted from the newest (1 is the newest), or 0 when it is not there. */
    public int getPosition(String feedId) {
        for (int i = 0; i < mFeeds.size(); i++) {
            if (feedId.equals(mFeeds.get(i).getId())) {
                return mFeeds.size() - i;
            }
        }
        return 0;
    }

    /** The same for the newest feed about the flow. */
    public int getPosition(BinderFlow flow) {
        for (int i = mFeeds.size() - 1; i >= 0; i--) {
            if (flow.equals(mFeeds.get(i).getFlow())) {
                return mFeeds.size() - i;
            }
        }
        return 0;
    }

    /** The same for the newest feed about the to-do. */
    public int getPosition(BinderTodo todo) {
        for (int i = mFeeds.size() - 1; i >= 0; i--) {
            if (todo.equals(mFeeds.get(i).getTodo())) {
                return mFeeds.size() - i;
            }
        }
        return 0;
    }
}
