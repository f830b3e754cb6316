package quasator.android.acts.Acts;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import making.mf.com.mmlib.R;

/**
 * The call screen: plays the downloaded call media (extra Action_VUrl, a local path) with the
 * caller's name (Action_VName) until it ends or the call is hung up.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private VideoView mVideo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        ((TextView) findViewById(R.id.tv_call_name)).setText(getIntent().getStringExtra("Action_VName"));
        findViewById(R.id.tv_call_end).setOnClickListener(this);
        mVideo = (VideoView) findViewById(R.id.vv_call_media);
        mVideo.setOnCompletionListener(this);
        mVideo.setVideoPath(getIntent().getStringExtra("Action_VUrl"));
        mVideo.start();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    protected void onDestroy() {
        mVideo.stopPlayback();
        super.onDestroy();
    }
}
