/*
 * Non-cancelable progress dialog that shows elapsed recording time as mm:ss, counting up once per
 * second. A Handler posts itself message 17 every 1000 ms; each tick adds a second and rewrites
 * the message text. show always restarts the count from 00:00, and hide and dismiss remove the
 * pending tick so the loop stops. The build factory sets the style, layout, centering and dim
 * level.
 */
package com.belrazo.binder.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.apache.commons.lang3.time.DateFormatUtils;

public class AudioRecordProgressDialog extends Dialog {
    private static final String logTag = AudioRecordProgressDialog.class.getSimpleName();

    private TextView messageView;
    private long elapsedSeconds = 0;
    private Handler timerHandler;

    public AudioRecordProgressDialog(@NonNull Context context) {
        super(context);
        initHandler(context);
    }

    public AudioRecordProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initHandler(context);
    }

    protected AudioRecordProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initHandler(context);
    }

    private void initHandler(Context context) {
        // The no-argument Handler binds to the Looper of the creating thread, so the dialog must
        // be constructed on a thread with a Looper, normally the main thread.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                elapsedSeconds++;
                // The elapsed time is formatted in UTC as milliseconds, so 75 seconds shows 01:15.
                // With no hour field, 3600 seconds shows 00:00 again.
                setMessage(DateFormatUtils.formatUTC(elapsedSeconds * 1000, "mm:ss"));
                // Each tick schedules the next one, so the timer runs until message 17 is removed.
                timerHandler.sendMessageDelayed(obtainMessage(17), 1000);
            }
        };
    }

    @Override
    public void show() {
        super.show();
        // Resetting after super.show restarts the count on every show, including after hide.
        resetDialog();
    }

    @Override
    public void hide() {
        super.hide();
        timerHandler.removeMessages(17);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        timerHandler.removeMessages(17);
    }

    public void setMessage(CharSequence message) {
        // The message view is looked up on first use, so the content view must already be set, as
        // build does before calling setMessage.
        if (messageView == null)
            messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);
    }

    public void resetDialog() {
        // Pending ticks are removed first so a repeated reset cannot leave two tick chains running
        // and double the count rate.
        timerHandler.removeMessages(17);
        elapsedSeconds = 0;
        setMessage("00:00");
        timerHandler.sendMessageDelayed(timerHandler.obtainMessage(17), 1000);
    }

    public static AudioRecordProgressDialog build(Context context) {
        AudioRecordProgressDialog dialog = new AudioRecordProgressDialog(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud_audio_record);
        dialog.setMessage("00:00");
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
