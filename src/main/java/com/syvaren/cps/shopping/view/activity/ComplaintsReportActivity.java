/*
 * Two-tab page that swaps the report list fragments in a single container. tabs and fragments are
 * parallel arrays, so tabs[i] selects fragments[i]. select recolors the tabs and replaces the
 * container's content, and onCreate opens tab 0.
 */
package com.syvaren.cps.shopping.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.view.fragment.MyBeiJuBaoFragment;
import com.syvaren.cps.shopping.view.fragment.MyJuBaoFragment;

/**
 * 举报维权: 我的举报 / 被举报 两个标签 (传入的 taskid 为签约 id, 两个列表都显示).
 */
public class ComplaintsReportActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Parallel to fragments; the order of the two arrays must match.
     */
    private TextView[] tabs;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("举报维权");
        tabs = new TextView[]{(TextView) findViewById(R.id.complaints_tab_jubao),
                (TextView) findViewById(R.id.complaints_tab_beijubao)};
        fragments = new Fragment[]{new MyJuBaoFragment(), new MyBeiJuBaoFragment()};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_complaints_report;
    }

    /**
     * Matches the clicked view by reference; a view that is not in tabs does nothing.
     */
    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                select(i);
            }
        }
    }

    private void select(int index) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.parseColor("#ff5722") : Color.parseColor("#333333"));
        }
        // replace removes the current fragment and re-adds the chosen instance, so each switch,
        // even to the tab already shown, rebuilds that fragment's view.
        getSupportFragmentManager().beginTransaction().replace(R.id.complaints_content, fragments[index]).commit();
    }
}
