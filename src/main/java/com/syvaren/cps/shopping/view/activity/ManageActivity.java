/*
 * Shows the user's published tasks in a pull-to-refresh list that is loaded ten per page, and adds
 * a button that opens task publishing or the login screen. SetpView runs in onCreate before any
 * load because it creates the shared list and adapter that initdate fills. A type 0 load clears
 * the list and fetches page 1. A type 1 load appends the next page. The field p is the shared page
 * counter: it moves forward before a load-more and moves back when that load fails or goes past
 * the last page.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.RenWuGuanLi;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.UserInfoUtils;
import com.syvaren.cps.shopping.view.adapter.RenWuGuanLiAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, RenWuGuanLiAdapter.VuleCalBack {


    RenWuGuanLiAdapter adapter;

    @Bind(R.id.task_lv)
    PullToRefreshListView lv;
    @Bind(R.id.taskempty_view)
    ImageView emptyimg;
    @Bind(R.id.task_fabu)
    Button fabu;

    /**
     * Backing list that is passed to the adapter after every successful load. It is created in
     * SetpView.
     */
    List<RenWuGuanLi.shuju.DataBean> data;

    /**
     * 1-based number of the last page requested.
     */
    private int p = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("任务管理");
        SetpView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared on reload, so start again from the first page
        p = 1;
        initdate(p, 0);
    }

    /**
     * Here p is the page to request. The parameter shadows the field, and the callbacks below read
     * the parameter, not the field. The list is cleared before the request is sent, not when it
     * succeeds.
     */
    private void initdate(int p, final int type) {
        if (type == 0) {
            data.clear();
        }
        String uri = AppConfig.HOST + "/shd/api/user/task/public/?page=" + p + "&size=10";
        final RequestParams entity = new RequestParams(uri);
        String userToken = CacheInfo.getUserToken(this);
        entity.addHeader("token", userToken);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Gson gson = new Gson();
                        RenWuGuanLi renWuGuanLi = gson.fromJson(result, RenWuGuanLi.class);
                        // Only appends are checked against the page count. For example, with 3
                        // pages, a pull-up that raised the field to 4 fails this test, so the
                        // field goes back to 3 and a toast reports the end instead of adding rows.
                        if (type == 0 || p <= renWuGuanLi.getData().getPages()) {
                            data.addAll(renWuGuanLi.getData().getDatas());
                            adapter.UpDate(data);
                        } else {
                            ManageActivity.this.p--;
                            Toast.makeText(mContext, "已经到底了", Toast.LENGTH_SHORT).show();
                        }
                    } else if (object.getInt("code") == 701) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                        Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, object.getString("msg"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a failed append moves the page back, so the next pull-up asks for the same
                // page again. A failed reload leaves p at 1.
                if (type == 1) ManageActivity.this.p--;
                Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh indicator always stops.
                lv.onRefreshComplete();
            }
        });
    }

    private void SetpView() {
        data = new ArrayList<>();
        lv.setEmptyView(emptyimg);
        // BOTH allows pull-down, which reloads, and pull-up, which loads more.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        // The adapter starts with no rows and receives the list through UpDate. Passing this makes
        // finsh its callback.
        adapter = new RenWuGuanLiAdapter(null, mContext, this);
        lv.setAdapter(adapter);

    }


    @OnClick({R.id.task_fabu})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.task_fabu:
                if (UserInfoUtils.isSharedLogin(this)) {
                    startActivity(new Intent(this, ReleaseTaskActivity.class));

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_manage;
    }

    @Override
    public void finsh(String data) {
        p = 1;
        initdate(p, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        p = 1;
        initdate(p, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request. initdate moves it back on error or past the
        // last page.
        p++;
        initdate(p, 1);
    }
}
