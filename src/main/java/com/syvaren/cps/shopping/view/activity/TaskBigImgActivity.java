package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;

/**
 * Shows one picture (extra "URL") at full size; a tap closes it.
 */
public class TaskBigImgActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_big_img);
        ((TextView) findViewById(R.id.toolbar_title)).setText("查看大图");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.toolbar_return_iv).setOnClickListener(close);
        ImageView img = (ImageView) findViewById(R.id.task_big_img);
        img.setOnClickListener(close);
        Glide.with(this).load(getIntent().getStringExtra("URL")).into(img);
    }
}
