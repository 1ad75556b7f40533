/*
 * Shows one picture at full size, loaded by Glide from the "URL" extra, and closes when the
 * picture is tapped.
 */
package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;

/**
 * Shows one picture (extra "URL") at full size; a tap closes it.
 */
public class TaskBigImgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("查看大图");
        ImageView img = (ImageView) findViewById(R.id.task_big_img);
        // The whole image view is the close target, so any tap on the picture finishes the screen
        // and returns to the caller.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Glide.with(this).load(getIntent().getStringExtra("URL")).into(img);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_task_big_img;
    }
}
