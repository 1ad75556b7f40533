/*
 * Hosts three pages in one layout and switches them by visibility. The hall page holds three
 * fragments that are added the first time each is chosen and then switched by show and hide. The
 * "mine" page reads login state from the user-info preferences on every resume, sends menu screens
 * to login when no token is stored, and logs out by clearing stored data. The category dialog
 * posts a MessageEvent on the default EventBus with hallIndex + 1 and the chosen type id, so
 * hallIndex must track the last hall tab.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.MessageEvent;
import com.syvaren.cps.shopping.model.entity.UserEntity;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.SPUtil;
import com.syvaren.cps.shopping.utils.SharedPreferencesManager;
import com.syvaren.cps.shopping.utils.UserInfoUtils;
import com.syvaren.cps.shopping.view.fragment.EasyFragment;
import com.syvaren.cps.shopping.view.fragment.GaoJiaFragment;
import com.syvaren.cps.shopping.view.fragment.OtherFragment;
import com.syvaren.cps.shopping.view.fragment.SouYeFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页 (SouYeFragment) / 大厅 (高价, 简单, 其他 + 分类选择) / 我的 (菜单).
 * 分类选择发送 MessageEvent(当前大厅标签 1|2|3, 任务类型 id).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Fragment tags for the hall tabs; position i matches hallTabs[i] and newHallFragment(i).
     */
    private static final String[] HALL_TAGS = {"gaojia", "easy", "other"};

    private TextView[] bottomTabs;
    private TextView[] hallTabs;
    private View[] pages;
    /**
     * The last hall tab selected, 0 at start. It is kept while another page is shown, so returning
     * to the hall shows the same tab.
     */
    private int hallIndex;
    private TextView mUser;
    private TextView mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomTabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home),
                (TextView) findViewById(R.id.main_tab_hall), (TextView) findViewById(R.id.main_tab_mine)};
        hallTabs = new TextView[]{(TextView) findViewById(R.id.hall_tab_gaojia),
                (TextView) findViewById(R.id.hall_tab_easy), (TextView) findViewById(R.id.hall_tab_other)};
        pages = new View[]{findViewById(R.id.main_home), findViewById(R.id.main_hall), findViewById(R.id.main_mine)};
        mUser = (TextView) findViewById(R.id.mine_user);
        mLogin = (TextView) findViewById(R.id.mine_login);
        // Every id here goes to the single onClick switch below, so an id added here also needs a
        // case there.
        int[] clickIds = {R.id.main_tab_home, R.id.main_tab_hall, R.id.main_tab_mine, R.id.hall_tab_gaojia,
                R.id.hall_tab_easy, R.id.hall_tab_other, R.id.hall_category, R.id.mine_login, R.id.mine_manage,
                R.id.mine_mission, R.id.mine_report, R.id.mine_wallet};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // After recreation the FragmentManager restores the tagged fragment itself, so the tag
        // lookup keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag("souye") == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_home, new SouYeFragment(), "souye").commit();
        }
        // Starts on the home page; no hall fragment exists until the hall page is first shown.
        selectPage(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so a login or logout done in another screen shows up here.
        showUser();
    }

    private void showUser() {
        if (UserInfoUtils.isSharedLogin(this)) {
            // Reached only when a token is stored; the line shows the cached user's nickname
            // followed by the mobile.
            UserEntity user = CacheInfo.getUserInfoFromCache(this);
            mUser.setText("当前用户：" + user.getNickname() + "  " + user.getMobile());
            mLogin.setText("退出登录");
        } else {
            mUser.setText("未登录");
            mLogin.setText("登录");
        }
    }

    /**
     * pages and bottomTabs share indices: 0 is home, 1 is hall, 2 is mine. Showing the hall
     * re-applies the remembered hall tab, which also adds that tab's fragment on the first visit.
     */
    private void selectPage(int index) {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            bottomTabs[i].setTextColor(i == index ? Color.parseColor("#ff5722") : Color.parseColor("#333333"));
        }
        if (index == 1) {
            selectHall(hallIndex);
        }
    }

    /**
     * Builds one transaction. The chosen fragment is added under its tag if it is absent, or shown
     * otherwise, and the others are hidden if they exist. Hiding rather than replacing keeps each
     * fragment and its view alive, so switching back does not reload it. For example, if tab 2 is
     * chosen first, only OtherFragment is added; gaojia and easy stay absent until chosen.
     */
    private void selectHall(int index) {
        hallIndex = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < HALL_TAGS.length; i++) {
            hallTabs[i].setTextColor(i == index ? Color.parseColor("#ff5722") : Color.parseColor("#333333"));
            Fragment fragment = fm.findFragmentByTag(HALL_TAGS[i]);
            if (i == index) {
                if (fragment == null) {
                    ft.add(R.id.hall_content, newHallFragment(i), HALL_TAGS[i]);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commit();
    }

    /**
     * Any index other than 0 or 1 yields OtherFragment.
     */
    private Fragment newHallFragment(int index) {
        switch (index) {
            case 0:
                return new GaoJiaFragment();
            case 1:
                return new EasyFragment();
            default:
                return new OtherFragment();
        }
    }

    /**
     * The two string arrays are read in parallel: the tapped position indexes names for display
     * and ids for the event, so both arrays need the same order and length.
     */
    private void chooseCategory() {
        final String[] names = getResources().getStringArray(R.array.task_type_names);
        final String[] ids = getResources().getStringArray(R.array.task_type_ids);
        new AlertDialog.Builder(this).setTitle("请选择任务类型").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // hallIndex + 1 maps 0–2 to 1–3; for example, with the easy tab selected the event
                // carries 2.
                EventBus.getDefault().post(new MessageEvent(hallIndex + 1, ids[which]));
            }
        }).show();
    }

    /**
     * Clears the whole user-info file, not just the token, and removes the vip key so it reads 0.
     * showUser then sets the labels back to the logged-out state.
     */
    private void logout() {
        SharedPreferencesManager.getUserInfoPreferences(this).edit().clear().apply();
        SPUtil.remove("viped");
        CacheInfo.setInitUserInfo();
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
        showUser();
    }

    /**
     * Opens cls only when a token is stored. Otherwise it opens login, and the target screen is
     * not opened after the login succeeds.
     */
    private void open(Class<?> cls) {
        if (UserInfoUtils.isSharedLogin(this)) {
            startActivity(new Intent(this, cls));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_home:
                selectPage(0);
                break;
            case R.id.main_tab_hall:
                selectPage(1);
                break;
            case R.id.main_tab_mine:
                selectPage(2);
                break;
            case R.id.hall_tab_gaojia:
                selectHall(0);
                break;
            case R.id.hall_tab_easy:
                selectHall(1);
                break;
            case R.id.hall_tab_other:
                selectHall(2);
                break;
            case R.id.hall_category:
                chooseCategory();
                break;
            // One view does both jobs: it logs out when a token is stored and opens login
            // otherwise. showUser sets its label to match.
            case R.id.mine_login:
                if (UserInfoUtils.isSharedLogin(this)) {
                    logout();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.mine_manage:
                open(ManageActivity.class);
                break;
            case R.id.mine_mission:
                open(MyMissionActivity.class);
                break;
            case R.id.mine_report:
                open(ComplaintsReportActivity.class);
                break;
            case R.id.mine_wallet:
                open(MyWalletActivity.class);
                break;
        }
    }
}
