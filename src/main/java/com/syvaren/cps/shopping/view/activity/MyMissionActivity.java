/*
 * Three-tab page that shows one task list fragment at a time in a single container. tabs and
 * fragments are parallel arrays built once in onCreate. select recolors every tab and replaces the
 * container's content with fragments[index], and the page opens on tab 0.
 */
package com.syvaren.cps.shopping.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.view.fragment.TaskedFragment;
import com.syvaren.cps.shopping.view.fragment.TaskfailFragment;
import com.syvaren.cps.shopping.view.fragment.TaskingFragment;

/**
 * 我的任务: 进行中 / 已通过 / 未通过 三个标签. 切换时替换内容, 列表重新加载.
 */
public class MyMissionActivity extends BaseActivity implements View.OnClickListener {

    private TextView[] tabs;
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的任务");
        tabs = new TextView[]{(TextView) findViewById(R.id.mission_tab_ing),
                (TextView) findViewById(R.id.mission_tab_ed), (TextView) findViewById(R.id.mission_tab_fail)};
        // Instances are created once and reused; each replace re-adds the same object, which
        // rebuilds its view.
        fragments = new Fragment[]{new TaskingFragment(), new TaskedFragment(), new TaskfailFragment()};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_mission;
    }

    /**
     * Clicks are matched by reference; a view that is not in tabs does nothing.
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
        // A tap on the tab already shown still runs replace, so that list also reloads.
        getSupportFragmentManager().beginTransaction().replace(R.id.mission_content, fragments[index]).commit();
    }
}
