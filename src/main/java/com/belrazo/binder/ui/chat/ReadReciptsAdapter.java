/*
 * Splits a list of read statuses into two fixed sections, read and unread, and renders them
 * through a grouped recycler adapter as one header plus one row per member. Group index 0 always
 * holds the read entries and index 1 the unread ones; the header icon and the child view type
 * depend on that order. setReadStatuses replaces the source list and regroups without refreshing,
 * while onUserEnterBinder updates one member's timestamp in place, regroups and refreshes.
 */
package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.participant.meetingroom.BaseViewHolder;
import com.belrazo.binder.ui.meet.participant.meetingroom.GroupedRecyclerViewAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.List;

public class ReadReciptsAdapter extends GroupedRecyclerViewAdapter {
    /**
     * Source list as supplied; onUserEnterBinder mutates its entries, and the groups hold
     * references to these same ReadStatus objects.
     */
    private List<BinderInteractor.ReadStatus> readStatuses;
    /**
     * Empty until the first rebuildGroups, then always exactly two entries: read first, unread
     * second.
     */
    private List<ReadGroup> groups = new ArrayList<>();

	public ReadReciptsAdapter(Context context) {
		super(context);
	}

	@Override
	public int getGroupCount() {
        return groups.size();
    }

	@Override
	public int getChildrenCount(int groupPosition) {
        List<BinderInteractor.ReadStatus> children = groups.get(groupPosition).getStatuses();
        return children == null ? 0 : children.size();
	}

	@Override
	public boolean hasHeader(int groupPosition) {
        // An empty section gets no header, so with every member read the Unread title is not
        // shown.
        if (groups.get(groupPosition).getStatuses().size() == 0) {
            return false;
        } else {
            return true;
        }
    }

	@Override
	public boolean hasFooter(int groupPosition) {
        return false;
    }

	@Override
	public int getHeaderLayout(int viewType) {
        return R.layout.row_read_receipts_header;
    }

	@Override
	public int getFooterLayout(int viewType) {
        return 0;
    }

	@Override
	public int getChildLayout(int viewType) {
        return R.layout.row_read_receipts_child;
    }

    /**
     * Type 1 marks read rows and type 2 unread rows; onBindChildViewHolder shows the time only for
     * type 1.
     */
    @Override
    public int getChildViewType(int group, int position) {
        if (group == 0) {
            return 1;
        } else if (group == 1) {
            return 2;
        }

        return super.getChildViewType(group, position);
    }

    @Override
	public void onBindHeaderViewHolder(BaseViewHolder holder, final int groupPosition) {
        ReadGroup groupEntity = groups.get(groupPosition);
        ImageView icon = (ImageView)holder.get(R.id.read_receipts_header_icon);
        TextView name = (TextView)holder.get(R.id.read_receipts_header_name);

        if (name != null) {
            name.setText(groupEntity.getTitle());
        }

        if (icon != null) {
            // The read icon depends on position 0 being the read group, as rebuildGroups builds
            // it.
            if (groupPosition == 0) {
                icon.setImageResource(R.drawable.read_status);
            } else {
                icon.setImageResource(R.drawable.unread_status);
            }
        }
    }

	@Override
	public void onBindFooterViewHolder(BaseViewHolder holder, final int groupPosition) {
    }

	@Override
	public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        BinderInteractor.ReadStatus status = groups.get(groupPosition).getStatuses().get(childPosition);
        BinderMember reader = status.member;

        MXAvatarImageView avatar = (MXAvatarImageView)holder.get(R.id.read_receipts_avatar);
        avatar.setAvatarPicture2x(reader.getPicture2x(), UserNameUtil.getInitials(reader.getFirstName(), reader.getLastName()));

        TextView name = (TextView)holder.get(R.id.read_receipts_name);
        name.setText(reader.getName());

        TextView time = (TextView)holder.get(R.id.read_receipts_time);
        int viewType = getChildViewType(groupPosition, childPosition);
        if (viewType == 1) {
            time.setVisibility(View.VISIBLE);
            // With exacttime set the clock time of the timestamp is shown; otherwise it is
            // rendered relative to the current time in days.
            if (status.exacttime) {
                time.setText(DateFormatUtil.formatTime(status.timestamp));
            } else {
                time.setText(DateFormatUtil.formatDaysAgo(System.currentTimeMillis(), status.timestamp));
            }

        } else {
            // Unread rows have no read time, so the time view is removed from the layout.
            time.setVisibility(View.GONE);
        }
    }

    /**
     * No refresh is triggered here, so the caller must notify the adapter after setting the list.
     */
    public void setReadStatuses(List<BinderInteractor.ReadStatus> readStatuses) {
        this.readStatuses = readStatuses;
        rebuildGroups();
    }

    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
        // Members are matched by id. An identical timestamp returns before any refresh, and a
        // different one overwrites the stored value. For example, a stored 0 replaced by 5000
        // moves the member from Unread to Read on the rebuild. An unknown member is not added, but
        // the list is still rebuilt and refreshed.
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus readStatus : readStatuses) {
                if (readStatus.member.getId().equals(status.member.getId())) {
                    if (readStatus.timestamp == status.timestamp) {
                        return;
                    }
                    readStatus.timestamp = status.timestamp;
                    break;
                }
            }
        }

        rebuildGroups();
        changeDataSet();
    }

    private void rebuildGroups() {
        // Clear before load all.
        groups.clear();

        List<BinderInteractor.ReadStatus> readList = new ArrayList<>();
        List<BinderInteractor.ReadStatus> unReadList = new ArrayList<>();
        if (readStatuses != null && readStatuses.size() > 0) {
            for (BinderInteractor.ReadStatus status : readStatuses) {
                // Only a positive timestamp counts as read, so 0 or a negative value lands in
                // Unread; order within each section follows readStatuses.
                if (status.timestamp > 0) {
                    readList.add(status);
                } else {
                    unReadList.add(status);
                }
            }
        }

        // Both groups are added even when empty, which keeps the read/unread indexes fixed.
        ReadGroup readGroup = new ReadGroup(ApplicationDelegate.getString(R.string.Read_by), readList);
        ReadGroup unReadGroup = new ReadGroup(ApplicationDelegate.getString(R.string.Unread), unReadList);
        groups.add(readGroup);
        groups.add(unReadGroup);
    }

    /**
     * Pairs a section title with the statuses listed under it.
     */
    class ReadGroup {
        private String title;
        private List<BinderInteractor.ReadStatus> statuses;

        public ReadGroup(String title, List<BinderInteractor.ReadStatus> statuses) {
            this.title = title;
            this.statuses = statuses;
        }

        public String getTitle() {
            return title;
        }

        public List<BinderInteractor.ReadStatus> getStatuses() {
            return statuses;
        }
    }
}
