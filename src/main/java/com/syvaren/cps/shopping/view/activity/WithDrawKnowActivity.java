/*
 * Shows the fixed rules for converting and giving bonus. The text is the withdraw_know string
 * resource with AppConfig.MIN_SCORE filled into its format argument, so changing that minimum
 * changes the shown text too.
 */
package com.syvaren.cps.shopping.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.R;

/**
 * The rules for converting and giving away bonus (兑换/转赠须知).
 */
public class WithDrawKnowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("兑换与转赠须知");
        ((TextView) findViewById(R.id.with_draw_know_text)).setText(getString(R.string.withdraw_know, AppConfig.MIN_SCORE));
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_with_draw_know;
    }
}
