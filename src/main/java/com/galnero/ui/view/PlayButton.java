/*
 * A TextView that plays the voice attachment of one chat message when clicked. It draws a red dot
 * in its top-right corner until the message has been heard. A non-null mediaPlayer means the
 * button is playing: playAudio creates and starts a player, stopAudio releases it, and both update
 * the icon and notify an optional listener. A static field holds the one playing button across all
 * instances, so starting playback on one button first stops any other. Playback that finishes on
 * its own ends through the same stopAudio path.
 */
package com.galnero.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galnero.R;
import com.galnero.utils.Utils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.VoiceMessage;

/**
 * 语音消息播放按钮：显示时长，未听过时右上角有红点，点击播放/停止语音。同一时间只有一个按钮在播放。
 */
public class PlayButton extends TextView implements View.OnClickListener {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;

    /**
     * 正在播放的按钮，开始播放另一条语音时先停掉它
     */
    private static PlayButton playingButton;

    private Message msgInfo;
    /**
     * Defaults to true, so no dot is drawn until setReadStatus(false) is called.
     */
    private boolean isRead = true;
    private MediaPlayer mediaPlayer;
    private OnStateChangedListener onStateChangedListener;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 4 dp. It is both the radius and the offset from the top and right edges, so the circle
     * touches both edges.
     */
    private int dotRadius;

    public PlayButton(Context context) {
        super(context);
        init(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        dotRadius = Utils.dipToPx(context, 4);
        dotPaint.setColor(getResources().getColor(R.color.color_warn_text));
        setCompoundDrawablePadding(Utils.dipToPx(context, 6));
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.h_view_voice_idle, 0, 0, 0);
        setOnClickListener(this);
    }

    /**
     * 设置要播放的语音消息；换了消息时停止正在播放的语音
     */
    public void setMsgInfo(Message msgInfo) {
        // Compares by reference: passing the same Message object again leaves playback running.
        if (this.msgInfo != msgInfo && isPlaying()) {
            stopAudio();
        }
        this.msgInfo = msgInfo;
    }

    /**
     * 语音时长，单位秒
     */
    public void setAudioLength(int seconds) {
        // For example, 5 is shown as 5''.
        setText(seconds + "''");
    }

    /**
     * 是否已听过，未听过时显示红点
     */
    public void setReadStatus(boolean isRead) {
        this.isRead = isRead;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null;
    }

    @Override
    public void onClick(View v) {
        if (isPlaying()) {
            stopAudio();
        } else {
            playAudio();
        }
    }

    private void playAudio() {
        // A null message, or content that is not a VoiceMessage, is ignored without feedback.
        if (msgInfo == null || !(msgInfo.getContent() instanceof VoiceMessage)) {
            return;
        }
        if (playingButton != null && playingButton != this) {
            playingButton.stopAudio();
        }
        VoiceMessage voiceMessage = (VoiceMessage) msgInfo.getContent();
        MediaPlayer player = new MediaPlayer();
        // prepare runs synchronously. On any failure the new player is released and the method
        // returns before the fields, icon or listener change; another button stopped above stays
        // stopped.
        try {
            player.setDataSource(getContext(), voiceMessage.getUri());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopAudio();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            return;
        }
        // The fields are set only after start succeeds, so isPlaying stays false on failure.
        mediaPlayer = player;
        playingButton = this;
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.h_view_voice_playing, 0, 0, 0);
        markListened();
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(STATE_PLAYING);
        }
    }

    public void stopAudio() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            // An IllegalStateException from stop is printed, and release still runs.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        mediaPlayer = null;
        if (playingButton == this) {
            playingButton = null;
        }
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.h_view_voice_idle, 0, 0, 0);
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(STATE_STOPPED);
        }
    }

    /**
     * A received voice message counts as listened once it has been played.
     */
    private void markListened() {
        // Runs only while the message is unread. Sent messages just lose the dot; received ones
        // are also marked listened in RongIMClient, with no callback.
        if (isRead) {
            return;
        }
        setReadStatus(true);
        if (msgInfo.getMessageDirection() == Message.MessageDirection.RECEIVE) {
            msgInfo.getReceivedStatus().setListened();
            RongIMClient.getInstance().setMessageReceivedStatus(msgInfo.getMessageId(),
                    msgInfo.getReceivedStatus(), null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isRead) {
            // The circle's centre is at (width - r, r).
            canvas.drawCircle(getWidth() - dotRadius, dotRadius, dotRadius, dotPaint);
        }
    }

    public interface OnStateChangedListener {
        /**
         * @param state {@link #STATE_PLAYING} 开始播放，{@link #STATE_STOPPED} 停止
         */
        void onStateChanged(int state);
    }
}
