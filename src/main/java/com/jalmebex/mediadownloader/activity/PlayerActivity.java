/*
 * Activity that plays the URL from its intent in a full-screen VideoView with standard media
 * controls, titled from the intent extra.
 */
package com.jalmebex.mediadownloader.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Previews a found media URL; the extras "url" and "title" name it.
 */
public class PlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        VideoView video = new VideoView(this);
        video.setId(android.R.id.primary);
        video.setMediaController(new MediaController(this));
        setContentView(video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // VideoView defers playback until the source is prepared, so starting right after setting
        // the URI is allowed.
        video.start();
    }
}
