/*
 * Records microphone audio into an MPEG-4/AAC file through a lazily created shared instance.
 * Callers first run createFilePath, which picks a timestamped file under a chat subfolder of the
 * configured path or the temp folder, creates it and stores its absolute path. start then records
 * into that path, and stop ends the recording and can delete the file. The recorder and both paths
 * live in the instance between calls, so createFilePath must run before start.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    private static final String TAG = AudioRecorder.class.getSimpleName();
    private static volatile AudioRecorder instance = null;
    private MediaRecorder recorder;
    /**
     * Base folder for new recordings; when null or empty, createFilePath replaces it with the
     * application temp folder.
     */
    private String recordPath;
    private String recordAbsPath;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setRecordPath(String path) {
        this.recordPath = path;
    }

    public String getRecordAbsPath() {
        return this.recordAbsPath;
    }

    /**
     * Builds "<recordPath>/chat/voice<millis>.m4a"; for example, a clock of 12345 gives
     * "<recordPath>/chat/voice12345.m4a".
     */
    public void createFilePath() {
        // set default path if no record path setting.
        if (recordPath == null || TextUtils.isEmpty(recordPath)) {
            recordPath = ApplicationDelegate.getTempFolder();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("chat/");
        sb.append("voice");
        sb.append(String.valueOf(System.currentTimeMillis()));
        sb.append(".m4a");
        String recordFileName = sb.toString();

        File f = new File(recordPath, recordFileName);
        if (!f.exists()) {
            // The chat subfolder must exist before createNewFile. If creating the file fails, the
            // error is only printed and the path is still recorded below.
            f.getParentFile().mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.recordAbsPath = f.getAbsolutePath();
    }

    /**
     * Returns false and releases the recorder if setting the output, prepare or start throws.
     * Source, format and encoder are set before the output file and prepare, the order
     * MediaRecorder requires.
     */
    public boolean start() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        boolean isSuccess = true;
        try {
            recorder.setOutputFile(recordAbsPath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            isSuccess = false;
            Log.e(TAG, "start recording error", e);
        } catch (IOException e) {
            isSuccess = false;
            Log.e(TAG, "start recording error", e);
        } catch (RuntimeException e) {
            isSuccess = false;
            Log.e(TAG, "start recording error", e);
        } finally {
            if (!isSuccess) {
                recorder.release();
                recorder = null;
            }
        }
        return isSuccess;
    }

    /**
     * Does nothing when no recording is active. Errors from stop are logged and the recorder is
     * still released. With cleanFile, the file from the last createFilePath is deleted.
     */
    public void stop(boolean cleanFile) {
        if (recorder == null)
            return;
        try {
            recorder.stop();
        } catch (Throwable t) {
            Log.e(TAG, "AudioRecorder", "stop()", t);
        } finally {
            recorder.release();
            recorder = null;
        }

        if (cleanFile && !TextUtils.isEmpty(recordAbsPath)) {
            File f = new File(recordAbsPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
