package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.R;

/**
 * The rules for converting and giving away bonus (兑换/转赠须知).
 */
public class WithDrawKnowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_know);
        ((TextView) findViewById(R.id.toolbar_title)).setText("兑换与转赠须知");
        findViewById(R.id.toolbar_return_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.with_draw_know_text)).setText(getString(R.string.withdraw_know, AppConfig.MIN_SCORE));
    }
}
