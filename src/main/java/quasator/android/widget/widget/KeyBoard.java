/*
 * Builds the chat's input bar and passes each finished action to the KeyAction listener. The voice
 * key swaps the text box for a hold-to-talk button, and the more key shows or hides the
 * camera/gallery panel. Pressing the talk button starts a recording once the listener approves
 * audio and payment, and releasing it sends the file with its length in seconds. Recordings under
 * one second, or any recording cut off by onStop, are deleted instead. Photos are handed on only
 * when checkPic allows.
 */
package quasator.android.widget.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import making.mf.com.mmlib.R;

/**
 * The chat input: text with send, a photo from the camera or the gallery, and a voice message
 * recorded to a file while the talk button is held.
 */
public class KeyBoard extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public interface KeyAction {
        void onSendMsg(String msg);

        /** type 0 is the camera, 1 the gallery */
        void onTakePhoto(int type);

        void onSendVoice(float time, String voiceFile);

        /**
         * These three are asked before acting and veto the action by returning false. checkAudio
         * and checkPay gate recording, and checkPic gates the camera and gallery keys.
         */
        boolean checkPay();

        boolean checkAudio();

        boolean checkPic();
    }

    private KeyAction mAction;
    private EditText eInput;
    private TextView tVoice, tTalk;
    private View vMore, vPanel, vSend;
    private MediaRecorder mRecorder;
    private File mVoiceFile;
    /**
     * The uptime in milliseconds when the current recording started. It is the base for the
     * duration on release.
     */
    private long mStart;

    public KeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_key_board, this);
        eInput = (EditText) findViewById(R.id.et_key_input);
        tVoice = (TextView) findViewById(R.id.tv_key_voice);
        tTalk = (TextView) findViewById(R.id.tv_key_talk);
        vMore = findViewById(R.id.tv_key_more);
        vPanel = findViewById(R.id.ll_key_panel);
        vSend = findViewById(R.id.tv_key_send);
        tVoice.setOnClickListener(this);
        vMore.setOnClickListener(this);
        vSend.setOnClickListener(this);
        findViewById(R.id.tv_key_camera).setOnClickListener(this);
        findViewById(R.id.tv_key_gallery).setOnClickListener(this);
        tTalk.setOnTouchListener(this);
    }

    public void setActionListener(KeyAction action) {
        mAction = action;
    }

    /** Text only: no voice and no photos. */
    public void setTextOnly() {
        tVoice.setVisibility(GONE);
        vMore.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is ignored.
        if (mAction == null) return;
        if (v == vSend) {
            // The text is trimmed, so blank or whitespace-only input is not sent and the box keeps
            // its text.
            String text = eInput.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                eInput.setText("");
                mAction.onSendMsg(text);
            }
        } else if (v == tVoice) {
            // The talk button's visibility is the toggle state. Switching either way also hides
            // the photo panel.
            boolean talk = tTalk.getVisibility() != VISIBLE;
            tTalk.setVisibility(talk ? VISIBLE : GONE);
            eInput.setVisibility(talk ? GONE : VISIBLE);
            vSend.setVisibility(talk ? GONE : VISIBLE);
            tVoice.setText(talk ? "键盘" : "语音");
            vPanel.setVisibility(GONE);
        } else if (v == vMore) {
            vPanel.setVisibility(vPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (mAction.checkPic()) {
            vPanel.setVisibility(GONE);
            mAction.onTakePhoto(v.getId() == R.id.tv_key_camera ? 0 : 1);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The checks short-circuit in order, so checkPay is only asked once audio is approved.
            // If a check fails, no recorder exists and the later release does nothing.
            if (mAction != null && mAction.checkAudio() && mAction.checkPay()) {
                startRecord();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float time = (SystemClock.uptimeMillis() - mStart) / 1000f;
            if (stopRecord()) {
                // A hold shorter than one second, for example 0.6 s, deletes the file and warns
                // instead of sending.
                if (time < 1) {
                    mVoiceFile.delete();
                    Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
                } else {
                    mAction.onSendVoice(time, Uri.fromFile(mVoiceFile).toString());
                }
            }
        }
        // Returning true keeps the touch stream, so the button receives the UP or CANCEL that ends
        // the recording.
        return true;
    }

    private void startRecord() {
        mVoiceFile = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            // The start time is set only after start succeeds, so on failure the old mStart is
            // left in place.
            mStart = SystemClock.uptimeMillis();
            tTalk.setText("松开 发送");
        } catch (Exception e) {
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
        }
    }

    /** True when a recording was running. */
    private boolean stopRecord() {
        if (mRecorder == null) return false;
        try {
            // stop throws when called right after start with no audio captured. The catch lets
            // release still run and the button text reset.
            mRecorder.stop();
        } catch (Exception e) {
            // stopped too early: nothing was recorded
        }
        mRecorder.release();
        mRecorder = null;
        tTalk.setText("按住 说话");
        return true;
    }

    public void onStop() {
        // A recording still running when the screen stops is stopped and its file deleted, so
        // nothing is sent.
        if (stopRecord()) {
            mVoiceFile.delete();
        }
        vPanel.setVisibility(GONE);
    }

    /** Back closes the photo panel first. */
    public boolean onKeyDown() {
        // Returns true when it consumed the key by closing the panel, and false to let the caller
        // handle back.
        if (vPanel.getVisibility() == VISIBLE) {
            vPanel.setVisibility(GONE);
            return true;
        }
        return false;
    }
}
