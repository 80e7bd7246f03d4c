package com.belrazo.binder.ui.meet.participant.meetingroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list in groups: each group is its header (if it has one), its children, then its footer (if it has one), one
 * row each. Subclasses tell the groups, their layouts and how to fill them; {@link #changeDataSet()} lays the rows
 * out again.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int TYPE_HEADER = -1;
    private static final int TYPE_FOOTER = -2;

    private final Context mContext;
    /** For each row: {group, child} (child -1 for the header, -2 for the footer). */
    private final List<int[]> mRows = new ArrayList<>();

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /** The view type of a child row (0 unless a subclass tells apart its children). */
    public int getChildViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public void changeDataSet() {
        mRows.clear();
        notifyDataSetChanged();
    }

    private List<int[]> rows() {
        if (mRows.isEmpty()) {
            for (int g = 0; g < getGroupCount(); g++) {
                if (hasHeader(g)) {
                    mRows.add(new int[] {g, TYPE_HEADER});
                }
                for (int c = 0; c < getChildrenCount(g); c++) {
                    mRows.add(new int[] {g, c});
                }
                if (hasFooter(g)) {
                    mRows.add(new int[] {g, TYPE_FOOTER});
                }
            }
        }
        return mRows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = rows().get(position);
        return row[1] < 0 ? row[1] : getChildViewType(row[0], row[1]);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] row = rows().get(position);
        if (row[1] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, row[0]);
        } else if (row[1] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, row[0]);
        } else {
            onBindChildViewHolder(holder, row[0], row[1]);
        }
    }
}
