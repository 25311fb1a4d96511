package com.altarel.photo.filter.editor.youtube;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.youtube.LoadingOverlayView;

/**
 * Stands in for the tutorial video player: no video service is in this build, so the screen
 * shows the player's message panel for the video id given under "video_url_key".
 */
public class YoutubeActivity extends AppCompatActivity {

    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("video_url_key");
        LoadingOverlayView overlay = new LoadingOverlayView(this);
        overlay.showMessage();
        setContentView(overlay);
    }

    public String getVideoId() {
        return videoId;
    }
}
