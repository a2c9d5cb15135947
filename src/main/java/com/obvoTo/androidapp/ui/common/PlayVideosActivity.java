package com.obvoTo.androidapp.ui.common;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obvoTo.androidapp.R;

/**
 * Plays the video at the "Video_url" extra with the file name ("Video_file_name") as the title.
 */
public class PlayVideosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoUrl = getIntent().getStringExtra("Video_url");
        setContentView(R.layout.activity_play_videos);
        Toolbar toolbar = findViewById(R.id.video_toolbar);
        String fileName = getIntent().getStringExtra("Video_file_name");
        toolbar.setTitle(fileName != null ? fileName : "");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        VideoView videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.start();
    }
}
