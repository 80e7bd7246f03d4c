package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.util.Log;

import java.io.IOException;

/**
 * Plays the voice messages of the chat, one at a time, with Android's MediaPlayer. The feed playing holds
 * {@link AudioFeedState#PLAYING} as its tag (STOPPED once it ends); the listener hears each change and the end.
 */
public class VoiceFeedHelper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /** Hears a voice message start or stop, and reach its end. */
    public interface OnVoiceCommentListener {
        void onPlayStateChanged(DecoratedFeed feed);

        void onPlayCompleted(DecoratedFeed feed);
    }

    private static final String TAG = VoiceFeedHelper.class.getSimpleName();
    private final OnVoiceCommentListener listener;
    private MediaPlayer player;
    private DecoratedFeed curFeed;

    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;
    }

    /** Plays the feed's voice message; a tap on the one playing stops it. */
    public void play(DecoratedFeed feed) {
        boolean same = isCurFeedPlaying(feed);
        stop();
        BinderComment comment = feed == null ? null : feed.getOriginalFeed().getBinderComment();
        if (same || comment == null || comment.getMediaPath() == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(comment.getMediaPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play(), cannot play {}", comment.getMediaPath(), e);
            release();
            return;
        }
        curFeed = feed;
        setState(feed, AudioFeedState.PLAYING);
    }

    /** Stops the voice message playing, if any. */
    public void stop() {
        DecoratedFeed feed = curFeed;
        release();
        if (feed != null) {
            setState(feed, AudioFeedState.STOPPED);
        }
    }

    public boolean isPlaying() {
        return curFeed != null;
    }

    public boolean isCurFeedPlaying(DecoratedFeed feed) {
        return curFeed != null && curFeed.equals(feed);
    }

    /** Whether the screen is on (a pause with the screen on leaves the chat; one with it off keeps playing). */
    public boolean isScreenOn() {
        Context context = ApplicationDelegate.getContext();
        PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public void cleanup() {
        stop();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        DecoratedFeed feed = curFeed;
        stop();
        if (feed != null && listener != null) {
            listener.onPlayCompleted(feed);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError(), what={}, extra={}", what, extra);
        stop();
        return true;
    }

    private void setState(DecoratedFeed feed, AudioFeedState state) {
        feed.setTag(state);
        if (listener != null) {
            listener.onPlayStateChanged(feed);
        }
    }

    private void release() {
        curFeed = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
