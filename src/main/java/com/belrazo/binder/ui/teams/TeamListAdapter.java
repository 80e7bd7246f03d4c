/*
 * Feeds a list of teams, each wrapped in a ContactInfo, into rows with an avatar, a name, a member
 * count and an optional section header. add keeps at most one entry per team object, compared with
 * equals. sort orders entries with teamComparator. bindSectionHeader uses the SectionIndexer
 * methods, which treat the first character of the sort letters as the section number, to put a
 * header on the first row of each group. ContactFilter snapshots the full list into
 * mOriginalValues once, then replaces mObjects with the items that isMatched accepts.
 * itemSelectable switches each row between a checkbox and an accessory arrow.
 */
package com.belrazo.binder.ui.teams;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Team list adapter
 */

public class TeamListAdapter extends FilterableArrayAdapter<ContactInfo> implements SectionIndexer {
    private static final String TAG = TeamListAdapter.class.getSimpleName();
    private TeamListAdapter.OnAvatarsClickListener avatarsClickListener;
    /**
     * Read in bindView, so a change appears only as rows are bound again.
     */
    private boolean itemSelectable;

    public void setOnAvatarsClickListener(TeamListAdapter.OnAvatarsClickListener listener) {
        this.avatarsClickListener = listener;
    }

    public TeamListAdapter(Context context) {
        super(context);
    }

    /**
     * Linear scan comparing each entry's user object to team with equals; returns null when no
     * entry matches.
     */
    public ContactInfo<?> getItemByTeam(UserTeam team) {
        for(int i = 0; i < this.getCount(); ++i) {
            ContactInfo teamGroup = this.getItem(i);
            if(teamGroup.getUserObject().equals(team)) {
                return teamGroup;
            }
        }

        return null;
    }

    /**
     * A second entry for a user object already present is dropped with only a debug log, so
     * duplicates never reach the list; each add scans the whole list.
     */
    public void add(ContactInfo object) {
        for(int i = 0; i < this.getCount(); ++i) {
            ContactInfo teamGroup = this.getItem(i);
            if(teamGroup.getUserObject().equals(object.getUserObject())) {
                Log.d(TAG, "add: has the item");
                return;
            }
        }

        super.add(object);
    }

    /**
     * Returns the index of the first entry whose user object equals group, or -1 when there is
     * none.
     */
    public int getPosition(EntityBase group) {
        for(int i = 0; i < this.getCount(); ++i) {
            ContactInfo teamGroup = this.getItem(i);
            if(teamGroup.getUserObject().equals(group)) {
                Log.d(TAG, "add: has the item");
                return i;
            }
        }

        return -1;
    }

    protected void bindView(View convertView, Context context, int position) {
        TeamListAdapter.ViewHolder holder = (TeamListAdapter.ViewHolder)convertView.getTag();
        ContactInfo teamGroup = this.getItem(position);
        // Assumes every entry wraps a UserTeam; bindView, the comparator and nothing else in the
        // adapter depend on that cast.
        UserTeam team = (UserTeam)teamGroup.getUserObject();
        String groupName = team.getName();
        if(team.isOwner()) {
            // An owned team shows its name followed by the Owned string in parentheses.
            groupName = groupName + " (" + ApplicationDelegate.getString(R.string.Owned) + ")";
        }

        holder.titleView.setText(groupName);
        holder.subtitleView.setText(team.getMemberCount() + " " + ApplicationDelegate.getString(R.string.Members));
        holder.avatarView.setShapeType(MXAvatarImageView.SHAPE_CIRCLE);
        holder.avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        // The checkbox and the accessory arrow are mutually exclusive: selectable mode shows only
        // the checkbox, and normal mode shows only the arrow.
        holder.checkBox.setVisibility(this.itemSelectable?View.VISIBLE:View.GONE);
        holder.checkBox.setChecked(teamGroup.isChecked());
        holder.accessoryView.setVisibility(this.itemSelectable?View.GONE:View.VISIBLE);
        this.bindSectionHeader(teamGroup, holder, position);
    }

    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        TeamListAdapter.ViewHolder holder = new TeamListAdapter.ViewHolder();
        // The row is inflated without a parent and gets its ViewHolder via setTag, which bindView
        // reads back with getTag.
        View convertView = LayoutInflater.from(context).inflate(R.layout.team_list_item, null);
        holder.sectionView = (TextView)convertView.findViewById(R.id.catalog);
        holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
        holder.subtitleView = (TextView)convertView.findViewById(R.id.tv_subtitle);
        holder.indicatorView = (ImageView)convertView.findViewById(R.id.iv_indicator);
        holder.avatarView = (MXAvatarImageView)convertView.findViewById(R.id.team_avatar);
        holder.avatarView.setBorder(1, MXAvatarImageView.AVATAR_BORDER_COLOR_GRAY);
        holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkbox);
        holder.accessoryView = (ImageView)convertView.findViewById(R.id.iv_accessory);
        ImageRecycler.addAdapterView(this, convertView);
        convertView.setTag(holder);
        return convertView;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * sectionIndex is a character code as returned by getSectionForPosition. The method returns
     * the first row whose uppercased first sort character equals it, or -1. Example: 66 ('B')
     * finds the first row whose sort letters start with "B" or "b".
     */
    public int getPositionForSection(int sectionIndex) {
        ContactInfo userGroup = null;

        for(int i = 0; i < super.getCount(); ++i) {
            userGroup = super.getItem(i);
            String sortStr = userGroup.getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if(firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    public int getSectionForPosition(int position) {
        // The section is the char code of the first sort letter, e.g. "K" gives 75; unlike
        // getPositionForSection, no uppercasing is applied.
        ContactInfo userGroup = super.getItem(position);
        return userGroup.getSortLetters().charAt(0);
    }

    // "@" sorts first, "#" last, then by sort letters and team name
    private Comparator<ContactInfo> teamComparator = new Comparator() {
        public int compareTeams(ContactInfo lhs, ContactInfo rhs) {
            // Equal sort letters (two "@" or two "#" teams too) compare by team name, ignoring case.
            // Else -1 whenever lhs is "@" or rhs is "#", 1 whenever lhs is "#" or rhs is "@", and
            // otherwise the sort letters compare.
            if(lhs.getSortLetters().equals(rhs.getSortLetters())) {
                return ((UserTeam)lhs.getUserObject()).getName()
                        .compareToIgnoreCase(((UserTeam)rhs.getUserObject()).getName());
            }
            if(!lhs.getSortLetters().equals("@") && !rhs.getSortLetters().equals("#")) {
                if(!lhs.getSortLetters().equals("#") && !rhs.getSortLetters().equals("@")) {
                    int sortLetterComp = lhs.getSortLetters().compareTo(rhs.getSortLetters());
                    return sortLetterComp != 0?sortLetterComp:((UserTeam)lhs.getUserObject()).getName().compareToIgnoreCase(((UserTeam)rhs.getUserObject()).getName());
                } else {
                    return 1;
                }
            } else {
                return -1;
            }
        }

        // Bridges the raw Comparator interface to compareTeams by casting both arguments to
        // ContactInfo.
        public int compare(Object lhs, Object rhs) {
            return this.compareTeams((ContactInfo)lhs, (ContactInfo)rhs);
        }
    };

    public void sort() {
        // Sorting goes through the superclass with teamComparator, so "@" entries end up first and
        // "#" entries last.
        super.sort(this.teamComparator);
    }

    private void bindSectionHeader(ContactInfo c, TeamListAdapter.ViewHolder holder, int position) {
        int section = this.getSectionForPosition(position);
        // The header shows only on the first row of its section; for rows with sort letters "A",
        // "A", "B", rows 0 and 2 show headers and row 1 hides it.
        if(position == this.getPositionForSection(section)) {
            holder.sectionView.setVisibility(View.VISIBLE);
            holder.sectionView.setText(c.getSortLetters());
        } else {
            holder.sectionView.setVisibility(View.GONE);
        }

    }

    public Filter getFilter() {
        // The filter is created lazily on the first call and the same instance is returned
        // afterwards.
        if(this.mFilter == null) {
            this.mFilter = new TeamListAdapter.ContactFilter();
        }

        return this.mFilter;
    }

    protected boolean isMatched(ContactInfo teamGroup) {
        if(teamGroup == null) {
            return false;
        } else if(TextUtils.isEmpty(this.mFilterString)) {
            return true;
        } else {
            String name = teamGroup.getDisplayName();
            if(TextUtils.isEmpty(name)) {
                return false;
            } else {
                // The match is a case-insensitive substring test, not a prefix test: "ale" matches
                // "Sales". Locale.ENGLISH keeps the lowercasing independent of the device locale.
                String prefix = this.mFilterString.toString().toLowerCase(Locale.ENGLISH);
                int location = name.toLowerCase(Locale.ENGLISH).indexOf(prefix);
                return location != -1;
            }
        }
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    public void remove(EntityBase team) {
        for(int i = 0; i < this.getCount(); ++i) {
            // Matches by reference identity, unlike getItemByTeam, add and getPosition, which use
            // equals; only the first match is removed.
            if(this.getItem(i).getUserObject() == team) {
                super.remove(this.getItem(i));
                break;
            }
        }

    }

    private class ContactFilter extends Filter {
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The full list is copied under mLock the first time only, so later filters start from
            // this snapshot even after publishResults replaces mObjects.
            if(TeamListAdapter.this.mOriginalValues == null) {
                synchronized(TeamListAdapter.this.mLock) {
                    TeamListAdapter.this.mOriginalValues = new ArrayList(TeamListAdapter.this.mObjects);
                }
            }

            // An empty constraint yields a fresh copy of the full snapshot, which restores every
            // item.
            if(TextUtils.isEmpty(prefix)) {
                ArrayList list;
                synchronized(TeamListAdapter.this.mLock) {
                    list = new ArrayList(TeamListAdapter.this.mOriginalValues);
                }

                results.values = list;
                results.count = list.size();
            } else {
                prefix.toString().toLowerCase();
                Object values;
                synchronized(TeamListAdapter.this.mLock) {
                    values = new ArrayList(TeamListAdapter.this.mOriginalValues);
                }

                int count = ((List)values).size();
                ArrayList<ContactInfo<?>> newValues = new ArrayList();

                for(int i = 0; i < count; ++i) {
                    ContactInfo value = (ContactInfo)((List)values).get(i);
                    // Whether an item is kept depends on isMatched and mFilterString, not on the
                    // prefix argument itself.
                    if(TeamListAdapter.this.isMatched(value)) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces the adapter's data; a non-empty result notifies a change,
            // while an empty one invalidates the data set.
            TeamListAdapter.this.mObjects = (List)results.values;
            if(results.count > 0) {
                TeamListAdapter.this.notifyDataSetChanged();
            } else {
                TeamListAdapter.this.notifyDataSetInvalidated();
            }

        }
    }

    private static class ViewHolder {
        TextView sectionView;
        TextView titleView;
        TextView subtitleView;
        ImageView indicatorView;
        MXAvatarImageView avatarView;
        CheckBox checkBox;
        ImageView accessoryView;
    }

    /**
     * Callback that receives the row position of a tapped avatar.
     */
    public interface OnAvatarsClickListener {
        void onAvatarsClick(int position);
    }
}
