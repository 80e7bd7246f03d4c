/*
 * Robolectric tests for voice messages, with setUp handing the application to ApplicationDelegate
 * and clearing the SDK store. One test checks where AudioRecorder writes a recording and that a
 * discarding stop deletes it. The other builds two voice feeds, registers their media with
 * ShadowMediaPlayer and plays them through VoiceFeedHelper, recording each listener callback.
 */
package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.isdk.MxBinderSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Voice messages: AudioRecorder records to the file it names, VoiceFeedHelper plays one voice feed at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    private final MxBinderSdk server = SdkFactory.getBinderSdk();
    /**
     * Each entry is either "<tag> <path>" from a state change or "end <path>" from a completion.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        server.clear();
    }

    @Test
    public void recordingGoesToANewVoiceFileInTheTempFolderAndADiscardDeletesIt() {
        AudioRecorder recorder = AudioRecorder.getInstance();
        // Clearing the record path makes createFilePath pick a new voice<digits>.m4a file under
        // the temp folder's "chat" directory.
        recorder.setRecordPath(null);
        recorder.createFilePath();
        File file = new File(recorder.getRecordAbsPath());
        assertEquals(new File(ApplicationDelegate.getTempFolder(), "chat"), file.getParentFile());
        assertTrue(file.getName().matches("voice\\d+\\.m4a"));

        assertTrue(recorder.start());
        // stop(false) keeps the recorded file, while stop(true) after a fresh createFilePath
        // leaves no file at the new path.
        recorder.stop(false);
        assertTrue(file.exists());

        recorder.createFilePath();
        assertTrue(recorder.start());
        recorder.stop(true);
        assertFalse(new File(recorder.getRecordAbsPath()).exists());
    }

    @Test
    public void aVoiceFeedPlaysToItsEndAndATapOnAnotherStopsTheFirst() {
        DecoratedFeed first = voiceFeed("/voice/1.m4a", 1000);
        DecoratedFeed second = voiceFeed("/voice/2.m4a", 1000);
        VoiceFeedHelper helper = new VoiceFeedHelper(new VoiceFeedHelper.OnVoiceCommentListener() {
            @Override
            public void onPlayStateChanged(DecoratedFeed feed) {
                heard.add(feed.getTag() + " " + path(feed));
            }

            @Override
            public void onPlayCompleted(DecoratedFeed feed) {
                heard.add("end " + path(feed));
            }
        });

        helper.play(first);
        assertTrue(helper.isCurFeedPlaying(first));
        // Starting the second feed first stops the first, so STOPPED for 1.m4a comes before
        // PLAYING for 2.m4a. Idling 1500 ms outlasts the 1000 ms duration, so the second feed
        // reports STOPPED and then its completion.
        helper.play(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("PLAYING /voice/1.m4a", "STOPPED /voice/1.m4a",
                "PLAYING /voice/2.m4a", "STOPPED /voice/2.m4a", "end /voice/2.m4a"), heard);
        assertFalse(helper.isPlaying());
        assertEquals(AudioFeedState.STOPPED, second.getTag());
    }

    private DecoratedFeed voiceFeed(String path, int duration) {
        // ShadowMediaPlayer only plays data sources registered with media info, here given the
        // requested duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, null, Collections.<String, Object>emptyMap());
        // The feed points at a comment whose media_path the helper plays, and path reads that same
        // value back through the wrapped BinderFeed.
        String comment = server.createObject("comment", binder, Collections.<String, Object>singletonMap("media_path", path));
        String feed = server.createObject("feed", binder, Collections.<String, Object>singletonMap("comment", comment));
        return new DecoratedFeed(EntityBase.wrap(binder, feed, BinderFeed.class));
    }

    private static String path(DecoratedFeed feed) {
        return feed.getOriginalFeed().getBinderComment().getMediaPath();
    }
}
