/*
 * Backs the timeline filter list. Three shared placeholder entries (all, favorites, unread) come
 * first, followed by the user's own categories. Each row shows an icon, a name and a binder count,
 * and is tinted with the branding color when it equals the checked category. Callers supply binder
 * totals through updateTotalNumbers, categories through addAll and the selection through
 * setCheckedCategory. Only addAll refreshes the list itself, so the other two take effect on the
 * next bind or notify. A row's kind is decided first by identity against the placeholders, then by
 * the category's org, team and default flags.
 */
package com.belrazo.binder.ui.timeline.filter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class FilterListAdapter extends EnhancedArrayAdapter<UserCategory> {
    /**
     * View-type codes returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() minus 1.
     */
    public static final int ALL_BINDER = 0;
    public static final int IMPORTANT_BINDER = 1;
    public static final int UNREAD_BINDER = 2;
    public static final int BUSINESS_BINDER = 3;
    public static final int TEAM = 4;
    public static final int DEFAULT_CATEGORY = 5;
    public static final int CATEGORY = 6;

    /**
     * Placeholders are recognized only by reference (==), so these exact instances must be the
     * ones in the list; the static block gives each one its own random id.
     */
    public static final UserCategory mock_all_binder = new UserCategory();
    public static final UserCategory mock_important = new UserCategory();
    public static final UserCategory mock_unread = new UserCategory();
    /**
     * Totals shown on the three placeholder rows, filled by updateTotalNumbers; real categories
     * report their own counts through getBinderCount.
     */
    private int allCount = 0;
    private int favoriteCount = 0;
    private int unreadCount = 0;
    /**
     * Compared with equals in isChecked; null means that no row is highlighted.
     */
    private UserCategory checkedCategory;
    private final ColorFilter brandingColorFilter;
    private final int brandingColor;

    private static class FilterViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView countView;
    }

    public FilterListAdapter(Context context) {
        super(context);
        brandingColorFilter = OrgBranding.getInstance().getBrandingColorFilter();
        brandingColor = OrgBranding.getInstance().getBrandingColor();
    }

    /**
     * Recounts every total from the given list; a null list leaves the previous totals unchanged.
     * Example: binders A (favorite, 2 unread), B (0 unread) and C (not favorite, 5 unread) give
     * allCount 3, favoriteCount 1 and unreadCount 2.
     */
    public void updateTotalNumbers(List<UserBinder> binderList) {
        if (binderList == null) {
            return;
        }

        favoriteCount = 0;
        unreadCount = 0;

        for (UserBinder binder : binderList) {
            if (binder.isFavorite()) {
                favoriteCount++;
            }

            if (binder.getUnreadFeedCount() > 0) {
                unreadCount++;
            }
        }

        allCount = binderList.size();
    }

    @Override
    public void addAll(Collection<? extends UserCategory> collection) {
        super.setNotifyOnChange(false);
        super.clear();
        super.add(mock_all_binder);
        super.add(mock_important);
        super.add(mock_unread);
        super.addAll(filterCategories(collection));
        sort(categoryComparator);
        super.notifyDataSetChanged();
    }

    /**
     * Leaves out default and org categories and keeps the rest in input order; the collection is
     * iterated directly, so it must not be null.
     */
    private List<UserCategory> filterCategories(Collection<? extends UserCategory> collection) {
        List<UserCategory> categoryList = new ArrayList<>();
        for(UserCategory category: collection) {
            if(category.isDefault() || category.isOrg()) {
                continue;
            }
            categoryList.add(category);
        }
        return categoryList;
    }

    /**
     * Puts all, then important, then unread first. Names that UserNameUtil.isChineseString rejects
     * come before names it accepts, and names within each group are compared case-insensitively.
     * Example: "beta", a Chinese name and "Alpha" sort as Alpha, beta, then the Chinese name.
     */
    private Comparator<UserCategory> categoryComparator = new Comparator<UserCategory>() {
        @Override
        public int compare(UserCategory lhs, UserCategory rhs) {
            if (lhs == mock_all_binder) {
                return -1;
            }
            if (rhs == mock_all_binder) {
                return 1;
            }
            if (lhs == mock_important) {
                return -1;
            }
            if (rhs == mock_important) {
                return 1;
            }
            if (lhs == mock_unread) {
                return -1;
            }
            if (rhs == mock_unread) {
                return 1;
            }

            // Names must be non-null here, because compareToIgnoreCase is called on the left name.
            String nameLeft = lhs.getName();
            String nameRight = rhs.getName();

            if (UserNameUtil.isChineseString(nameLeft) && !UserNameUtil.isChineseString(nameRight)) {
                return 1;
            }

            if (UserNameUtil.isChineseString(nameRight) && !UserNameUtil.isChineseString(nameLeft)) {
                return -1;
            }

            return nameLeft.compareToIgnoreCase(nameRight);
        }
    };

    static {
        // Each placeholder gets a fresh random id when the class loads, plus the object id "mock".
        mock_all_binder.setId(UUID.randomUUID().toString());
        mock_all_binder.setObjectId("mock");

        mock_important.setId(UUID.randomUUID().toString());
        mock_important.setObjectId("mock");

        mock_unread.setId(UUID.randomUUID().toString());
        mock_unread.setObjectId("mock");
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than the highest view-type code (CATEGORY is 6) so that the list keeps a
        // separate recycling pool for each kind.
        return 7;
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order, so a category flagged both org and team shows as
        // BUSINESS_BINDER, and team wins over default.
        UserCategory category = getItem(position);
        if (category == mock_all_binder) {
            return ALL_BINDER;
        } else if (category == mock_important) {
            return IMPORTANT_BINDER;
        } else if (category == mock_unread) {
            return UNREAD_BINDER;
        } else if (category.isOrg()) {
            return BUSINESS_BINDER;
        } else if (category.isTeam()) {
            return TEAM;
        } else if (category.isDefault()) {
            return DEFAULT_CATEGORY;
        }

        return CATEGORY;
    }

    /**
     * The same color is applied to both the name and the count text, so a checked row is tinted as
     * a whole.
     */
    private int getCategoryColor(Context context, UserCategory category) {
        if (isChecked(category)) {
            return brandingColor;
        }
        return ContextCompat.getColor(context, R.color.mxDarkgray);
    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        UserCategory category = super.getItem(position);
        if (category == null) {
            return;
        }

        FilterViewHolder vh = (FilterViewHolder) convertView.getTag();
        vh.nameView.setTextColor(getCategoryColor(context, category));
        vh.countView.setTextColor(getCategoryColor(context, category));

        int count = 0;
        // Rows are recycled across entries, so visibility is reset on every bind; each row shows its icon.
        vh.iconView.setVisibility(View.VISIBLE);
        // A recycled row may arrive hidden, so it is made visible again before it is filled.
        convertView.setVisibility(View.VISIBLE);
        switch (getItemViewType(position)) {
            case ALL_BINDER:
                vh.iconView.setImageResource(R.drawable.common_timeline);
                vh.nameView.setText(R.string.All);
                count = allCount;
                break;
            case IMPORTANT_BINDER:
                vh.iconView.setImageResource(R.drawable.common_dropdown_favorite);
                vh.nameView.setText(R.string.Favorites);
                count = favoriteCount;
                break;
            case UNREAD_BINDER:
                vh.iconView.setImageResource(R.drawable.common_dropdown_unread);
                vh.nameView.setText(R.string.Unread);
                count = unreadCount;
                break;
            case BUSINESS_BINDER:
                vh.iconView.setImageResource(R.drawable.common_dropdown_team);
                // An org category shows its name followed by the localized Business label in
                // parentheses, for example "Sales(Business)".
                vh.nameView.setText(category.getName() + "(" + convertView.getResources().getString(R.string.Business) + ")");
                count = category.getBinderCount();
                break;
            case DEFAULT_CATEGORY:
                vh.iconView.setImageResource(R.drawable.common_dropdown_category);
                vh.nameView.setText(R.string.Default_Category);
                count = category.getBinderCount();
                break;
            case CATEGORY:
                vh.iconView.setImageResource(R.drawable.common_dropdown_category);
                vh.nameView.setText(category.getName());
                count = category.getBinderCount();
                break;
            case TEAM:
                vh.iconView.setImageResource(R.drawable.common_dropdown_team);
                vh.nameView.setText(category.getName());
                count = category.getBinderCount();
                break;
            default:
                break;
        }

        // Passing null when the row is not checked clears a tint left from an earlier bind of this
        // recycled view.
        ColorFilter colorFilter = null;
        if(isChecked(category)) {
            colorFilter = brandingColorFilter;
        }

        vh.iconView.setColorFilter(colorFilter);

        // A zero count hides the badge but keeps its space (INVISIBLE rather than GONE); the text
        // is still set either way.
        if (count == 0) {
            vh.countView.setVisibility(View.INVISIBLE);
        } else {
            vh.countView.setVisibility(View.VISIBLE);
        }
        vh.countView.setText(String.valueOf(count));
    }

    private boolean isChecked(UserCategory category) {
        return checkedCategory != null && checkedCategory.equals(category);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        FilterViewHolder vh = new FilterViewHolder();
        // Inflated without a parent, so the layout's own root layout parameters are not resolved
        // against the list at inflate time.
        View view = LayoutInflater.from(context).inflate(R.layout.timeline_filter_item, null);
        vh.iconView = (ImageView)view.findViewById(R.id.filter_icon);
        vh.nameView = (TextView)view.findViewById(R.id.filter_name);
        vh.countView = (TextView)view.findViewById(R.id.filter_num);
        if (view != null) {
            view.setTag(vh);
        }

        return view;
    }

    /**
     * Only stores the selection; the caller must notify the adapter before the highlights change.
     */
    public void setCheckedCategory(UserCategory selectedCategory) {
        this.checkedCategory = selectedCategory;
    }
}
