/*
 * A push-to-talk button. ACTION_DOWN starts a MediaRecorder writing an AMR-NB file. ACTION_MOVE
 * chooses between send and cancel by how far above the button the finger is. ACTION_UP either
 * sends the file as a RongIM VoiceMessage or deletes it. recorder, recordFile and startTime carry
 * one recording across these events. recorder is non-null only while recording, and recordFile is
 * cleared once the file is deleted or handed to a message. ACTION_CANCEL always discards the
 * recording.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galnero.GApp;
import com.galnero.R;
import com.galnero.utils.ToastUtil;
import com.galnero.utils.Utils;

import java.io.File;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.VoiceMessage;

/**
 * 按住说话按钮：按下开始录音（保存到 GApp.CHAT_PATH），松开发送语音消息到当前会话；按住上滑到按钮外松开则取消。
 */
public class RecordButton extends TextView {

    /**
     * 短于 1 秒的录音不发送
     */
    private static final long MIN_RECORD_TIME = 1000;

    private Conversation conversation;
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    /**
     * Whether the last move left the finger in the cancel zone; it is reset on each press.
     */
    private boolean isCancel = false;
    /**
     * 50 dp above the button's top edge.
     */
    private int cancelDistance;

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        cancelDistance = Utils.dipToPx(context, 50);
        setGravity(Gravity.CENTER);
        setText(R.string.h_view_record_press_to_talk);
    }

    /**
     * 设置语音消息发往的会话
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked strips the pointer index bits, so multi-touch events still match these
        // cases.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                isCancel = false;
                setText(R.string.h_view_record_release_to_send);
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding up past the button by cancelDistance turns the release into a cancel.
                boolean cancel = event.getY() < -cancelDistance;
                // The label changes only when the finger crosses the boundary.
                if (cancel != isCancel) {
                    isCancel = cancel;
                    setText(cancel ? R.string.h_view_record_release_to_cancel : R.string.h_view_record_release_to_send);
                }
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                setText(R.string.h_view_record_press_to_talk);
                if (isCancel) {
                    cancelRecord();
                } else {
                    stopRecordAndSend();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                setText(R.string.h_view_record_press_to_talk);
                cancelRecord();
                break;
            default:
                break;
        }
        // Always consuming the event keeps the move and up events of the gesture coming here.
        return true;
    }

    private void startRecord() {
        // The current time in the name gives each recording its own file under GApp.CHAT_PATH.
        recordFile = new File(GApp.CHAT_PATH, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // startTime is set only after start succeeds.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            // On failure the recorder is released and set to null, so the later ACTION_UP sends
            // nothing. The partial file is deleted and a toast is shown.
            e.printStackTrace();
            releaseRecorder();
            recordFile.delete();
            recordFile = null;
            ToastUtil.showShort(R.string.h_view_record_failed);
        }
    }

    /**
     * Stops the recorder; returns false when nothing usable was recorded.
     */
    private boolean stopRecord() {
        if (recorder == null) {
            return false;
        }
        // recorded starts true and is cleared only when stop throws.
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio was captured yet
            recorded = false;
        }
        // The recorder is released whether or not stop succeeded.
        releaseRecorder();
        return recorded;
    }

    private void cancelRecord() {
        // The result is not needed: the file is deleted either way.
        stopRecord();
        if (recordFile != null) {
            recordFile.delete();
            recordFile = null;
        }
    }

    private void stopRecordAndSend() {
        if (recorder == null) {
            return;
        }
        // The duration is read before stopRecord, so the time taken to stop is not counted.
        long recordTime = System.currentTimeMillis() - startTime;
        boolean recorded = stopRecord();
        // For example, releasing after 800 ms deletes the file and shows the too-short toast.
        if (!recorded || recordTime < MIN_RECORD_TIME) {
            recordFile.delete();
            recordFile = null;
            ToastUtil.showShort(R.string.h_view_record_too_short);
            return;
        }
        // Duration in whole seconds, rounded: 2.6 s is sent as 3.
        int duration = (int) ((recordTime + 500) / 1000);
        VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(recordFile), duration);
        // The file stays on disk for the message; clearing the field stops a later cancel from
        // deleting it.
        recordFile = null;
        // Sent with null callbacks, so the result is not observed here.
        RongIMClient.getInstance().sendMessage(conversation.getConversationType(), conversation.getTargetId(),
                voiceMessage, null, null, (RongIMClient.SendMessageCallback) null, null);
    }

    private void releaseRecorder() {
        // Callers must ensure recorder is non-null.
        recorder.release();
        recorder = null;
    }
}
