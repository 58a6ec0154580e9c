/*
 * Takes the image address from the launching intent and has Glide load it into the single
 * ImageView, with the load tied to this activity's lifecycle.
 */
package com.misaren.tomatoaspect.activity.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.misaren.tomatoaspect.R;
import com.misaren.tomatoaspect.activity.base.BaseActivity;

/**
 * Shows one image full screen; a tap closes it.
 */
public class ImagePreviewActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_URL = "extra_image_url";

    /**
     * Stores the url under EXTRA_IMAGE_URL, the key that onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, ImagePreviewActivity.class);
        starter.putExtra(EXTRA_IMAGE_URL, url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ImageView imageView = (ImageView) findViewById(R.id.iv_preview);
        Glide.with(this).load(getIntent().getStringExtra(EXTRA_IMAGE_URL)).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the image closes the preview; the base class's swipe-back
                // also works here.
                finish();
            }
        });
    }
}
