/*
 * Subclasses supply a layout id. onCreate inflates that layout, binds annotated views, and wires
 * the shared return arrow, so subclasses call super.onCreate before touching any view.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.syvaren.cps.shopping.R;

/**
 * 带标题栏的页面基类: 布局由 bindLayout() 给出 (其中 include 了 include_toolbar),
 * 设置布局后绑定 ButterKnife, 返回箭头关闭页面.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind and findViewById, which look up views
        // in the inflated layout. Every subclass layout must contain toolbar_return_iv.
        setContentView(bindLayout());
        mContext = this;
        ButterKnife.bind(this);
        findViewById(R.id.toolbar_return_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public abstract int bindLayout();

    /**
     * Looks the view up on each call, so it is valid only after super.onCreate has set the layout.
     */
    public TextView getToolbarTitle() {
        return (TextView) findViewById(R.id.toolbar_title);
    }
}
