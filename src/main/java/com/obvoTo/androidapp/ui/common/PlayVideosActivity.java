package com.obvoTo.androidapp.ui.common;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obvoTo.androidapp.R;

/**
 * Plays the video at the "Video_url" extra with the file name ("Video_file_name") as the title.
 */
public class PlayVideosActivity extends AppCompatActivity {

    private VideoView videoView;
    private int resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("Video_url");
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(this, R.string.video_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_play_videos);
        Toolbar toolbar = findViewById(R.id.video_toolbar);
        String fileName = getIntent().getStringExtra("Video_file_name");
        toolbar.setTitle(fileName != null ? fileName : "");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            Toast.makeText(this, R.string.video_cannot_play, Toast.LENGTH_SHORT).show();
            return true;
        });
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && resumePosition > 0) {
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }
}
