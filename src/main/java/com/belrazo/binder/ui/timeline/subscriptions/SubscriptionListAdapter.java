/*
 * Shows subscription apps as rows with a cover, name, unread badge, latest article title and
 * latest activity time. The list comes from setSubscriptionApps and is read directly by getCount
 * and getView, so the caller must notify after replacing it. When an app has no local cover path,
 * a bundled raw cover is shown. If the app reports a cover, a download is started, and its success
 * notifies the adapter so the row is rebound with the saved file. In two-pane mode the row whose
 * id matches selectedId gets the selected background.
 */
package com.belrazo.binder.ui.timeline.subscriptions;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.imagecache.Scheme;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.EmojiocnEllipsizedMultilineTextView;
import com.belrazo.core.webapp.SortedSubscriptionAppManager;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.core.webapp.SubscriptionArticle;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Only success acts: it redraws the rows so that getView finds the new cover path. Progress
     * and failure leave the placeholder cover in place.
     */
    private final SubscriptionApp.DownloadCallback downloadCallback = new SubscriptionApp.DownloadCallback() {
        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onSuccess() {
            notifyDataSetChanged();
        }

        @Override
        public void onFailure(int code) {
        }
    };

    /**
     * Starts empty, so getCount returns 0 before the first setSubscriptionApps.
     */
    private List<SubscriptionApp> subscriptionApps = new ArrayList<>();
    private String selectedId;

    SubscriptionListAdapter(@NonNull Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subscriptionApps.size();
    }

    @Override
    public Object getItem(int position) {
        return subscriptionApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the same id may refer to a different app after the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SubscriptionViewHolder holder;

        // A recycled row already carries its holder as the tag; only a new row is inflated and has
        // its views looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.timeline_item_subscriptions, null);

            holder = new SubscriptionViewHolder();
            holder.coverView = (BinderCoverContainer) convertView.findViewById(R.id.subscriptions_cover);
            holder.titleView = (TextView) convertView.findViewById(R.id.subscriptions_title);
            holder.badgeView = (TextView) convertView.findViewById(R.id.subscriptions_badge);
            holder.infoView = (EmojiocnEllipsizedMultilineTextView) convertView.findViewById(R.id.info);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);

            convertView.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) convertView.getTag();
        }

        SubscriptionApp subscriptionApp = subscriptionApps.get(position);
        SubscriptionArticle article = subscriptionApp.getLastArticle();

        String path = subscriptionApp.getCoverPath();
        Uri coverUri;
        if (!TextUtils.isEmpty(path)) {
            coverUri = Uri.parse(Scheme.FILE.wrap(path));
        } else {
            // Builds an android.resource URI from the package name and the id of the raw default
            // cover.
            coverUri = Uri.parse(Scheme.ANDROID_RESOURCE.wrap(context.getPackageName()
                    + '/' + R.raw.binder_cover_subscriptions));

            // Apps without any cover stay on the placeholder; a download is tried only when
            // hasCover is true.
            if (subscriptionApp.hasCover()) {
                subscriptionApp.downloadCover(downloadCallback);
            }
        }

        holder.coverView.showThumbnail(coverUri, false);
        holder.titleView.setText(subscriptionApp.getName());
        holder.badgeView.setVisibility(subscriptionApp.hasUnreadArticles() ? View.VISIBLE : View.GONE);

        if (article != null) {
            holder.infoView.setText(article.getTitle());
        } else {
            // Cleared explicitly so that a recycled row does not keep another app's article title.
            holder.infoView.setText("");
        }
        holder.timeView.setText(DateFormatUtil.formatDate(SortedSubscriptionAppManager.getLastTimeStamp(subscriptionApp)));

        highlightSelected(convertView, subscriptionApp.getId());

        return convertView;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list appear on the next
     * redraw.
     */
    void setSubscriptionApps(@NonNull List<SubscriptionApp> subscriptionApps) {
        this.subscriptionApps = subscriptionApps;
    }

    void setSelectedId(String subscriptionAppId) {
        this.selectedId = subscriptionAppId;
    }

    /**
     * Outside two-pane mode the background is left as inflated. Inside it, each bind sets one of
     * two backgrounds, so a recycled row loses a stale highlight. The row's id must be non-null,
     * while a null selectedId simply highlights nothing.
     */
    private void highlightSelected(View view, String subscriptionId) {
        if (AndroidUtils.isTwoPaneMode(this.context)) {
            if (subscriptionId.equals(this.selectedId)) {
                view.setBackgroundColor(context.getResources().getColor(R.color.list_cell_selected));
            } else {
                view.setBackgroundResource(R.drawable.time_line_list_selector);
            }
        }
    }

    private static class SubscriptionViewHolder {
        private BinderCoverContainer coverView;
        private TextView titleView;
        private TextView badgeView;
        private EmojiocnEllipsizedMultilineTextView infoView;
        private TextView timeView;
    }
}
