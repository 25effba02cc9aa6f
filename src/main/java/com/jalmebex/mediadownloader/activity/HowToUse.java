/*
 * Activity that shows the instructions text in a scroll view built in code, with no layout file.
 */
package com.jalmebex.mediadownloader.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.mediadownloader.R;

/**
 * A plain page of instructions.
 */
public class HowToUse extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.how_to_use);
        TextView text = new TextView(this);
        text.setId(android.R.id.text1);
        text.setText(R.string.how_to_use_body);
        // Padding values are raw pixels, so the margin looks smaller on denser screens.
        text.setPadding(32, 32, 32, 32);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
