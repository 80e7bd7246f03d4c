package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;

/**
 * The voice message part of a chat row: the play button (its tag is the row's feed), showing stop while the feed
 * plays, and the length of the recording.
 */
public class VoiceFeedHolder {

    public ImageView ivPlay;
    public TextView tvTimer;
    private final View mRow;
    private boolean mNeedFixed;

    public VoiceFeedHolder(View row) {
        mRow = row;
        ivPlay = (ImageView) row.findViewById(R.id.iv_play_btn);
        tvTimer = (TextView) row.findViewById(R.id.tv_voice_timer);
    }

    /** A fixed width (a quoted voice message in a reply) rather than one that grows with the length. */
    public void setNeedFixed(boolean needFixed) {
        mNeedFixed = needFixed;
    }

    public void setTimerTextColor(int color) {
        if (tvTimer != null) {
            tvTimer.setTextColor(color);
        }
    }

    public void updateAudioState(DecoratedFeed feed) {
        if (ivPlay != null) {
            ivPlay.setTag(feed);
            ivPlay.setImageResource(feed.getTag() == AudioFeedState.PLAYING ? R.drawable.stop_button
                    : R.drawable.play_button);
        }
        BinderComment comment = feed.getOriginalFeed().getBinderComment();
        long duration = comment == null ? 0 : comment.getMediaDuration();
        if (tvTimer != null) {
            tvTimer.setText(DurationUtils.format(mRow.getContext(), duration));
            if (!mNeedFixed) {
                // one more dp of width a second, to a cap: a longer recording shows a longer bubble
                ViewGroup.LayoutParams lp = tvTimer.getLayoutParams();
                lp.width = (int) (mRow.getResources().getDisplayMetrics().density * (40 + Math.min(duration / 1000, 120)));
                tvTimer.setLayoutParams(lp);
            }
        }
    }
}
