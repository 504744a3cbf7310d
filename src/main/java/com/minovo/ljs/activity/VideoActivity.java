package com.minovo.ljs.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays the video of the intent's "url". Result codes read by the screens' onActivityResult:
 * {@link #RESULT_LUCKY_PLAYED} when a lucky video ("lucky" true) has played to its end,
 * {@link #RESULT_LEFT} when the video is left (back, 关闭) before that.
 */
public class VideoActivity extends Activity {

    static final int RESULT_LUCKY_PLAYED = 1;
    static final int RESULT_LEFT = 2;

    VideoView videoView;
    private boolean lucky;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lucky = getIntent().getBooleanExtra("lucky", false);
        setResult(RESULT_LEFT);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(this);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setPadding(40, 40, 40, 40);
        close.setOnClickListener(v -> finish());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        if (!lucky) {
            // a lucky video is watched to its end; only a plain one can be paused and sought
            videoView.setMediaController(new MediaController(this));
        }
        videoView.setOnCompletionListener(mp -> onVideoCompleted());
        videoView.setVideoPath(getIntent().getStringExtra("url"));
        videoView.start();
    }

    private void onVideoCompleted() {
        if (lucky) {
            setResult(RESULT_LUCKY_PLAYED);
            finish();
        }
    }
}
