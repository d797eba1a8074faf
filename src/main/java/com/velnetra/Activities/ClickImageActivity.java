/*
 * Shows one image full screen in a pinch-zoomable view, with Glide loading it from a URI string
 * passed in the launching intent.
 */
package com.velnetra.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;
import com.velnetra.R;

public class ClickImageActivity extends AppCompatActivity {
    private ZoomageView zoomageView;
    private String imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_image);

        // The string must be present in the intent, because Uri.parse throws on null.
        imageUri = getIntent().getStringExtra("clicked_image_uri");
        zoomageView = findViewById(R.id.clicked_imageView);
        Glide.with(ClickImageActivity.this)
                .load(Uri.parse(imageUri))
                .into(zoomageView);
    }
}
