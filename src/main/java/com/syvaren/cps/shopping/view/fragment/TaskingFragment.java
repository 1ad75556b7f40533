/*
 * Shows a paged, pull-to-refresh list of the user's tasks from the "/task/sign/1" endpoint, using
 * the same paging rules as the failed-task list. The field p is reset to 1 with the list cleared
 * on resume, pull-down, or a reload asked for by the adapter through gengxinshuju. Pull-up
 * increments p and appends, and p is rolled back when the page is past the end or the request
 * fails.
 */
package com.syvaren.cps.shopping.view.fragment;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.TaskingModel;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.adapter.MyMissioningAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TaskingFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2, MyMissioningAdapter.Gengxin {


    MyMissioningAdapter adapter;
    List<TaskingModel.Mytask.DataBean> datas;
    private PullToRefreshListView lv;
    /**
     * Page currently loaded, counting from 1.
     */
    private int p = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tasking, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        datas = new ArrayList<>();
        lv = view.findViewById(R.id.tasking_lv);
        View view_empty_browse = LayoutInflater.from(App.getInstance()).inflate(R.layout.view_empty_browse, null, false);
        lv.setEmptyView(view_empty_browse);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        // The adapter receives this fragment as its Gengxin callback, so it can ask for a reload.
        adapter = new MyMissioningAdapter(getContext(),null, this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        p = 1;
        initdate(p, 0);
    }

    /**
     * type 0 clears the list and loads page p; type 1 appends page p. The callbacks read the
     * requested page from the parameter and write corrections to the field.
     */
    private void initdate(int p, final int type) {
        if (type == 0) {
            datas.clear();
            adapter.UpDateRes(datas);
        }
        RequestParams entity = new RequestParams(AppConfig.HOST + "/shd/api/user/task/sign/1?current=" + p);
        entity.addHeader("token", CacheInfo.getUserToken(getContext()));
        // A cache age of zero makes each request go to the server instead of returning a stored
        // response, so the list reflects the latest task state.
        entity.setCacheMaxAge(0L);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("进行中", "onSuccess: "+result );
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Log.e("TAG", "onSuccess: "+result );
                        Gson gson = new Gson();
                        TaskingModel taskingModel = gson.fromJson(result, TaskingModel.class);
                        // Past the last page, for example p = 2 when pages = 1, nothing is
                        // appended and a pull-up's increment is undone so the next one asks for
                        // the same page.
                        if (p <= taskingModel.getData().getPages()) {
                            datas.addAll(taskingModel.getData().getDatas());
                            adapter.UpDateRes(datas);
                        } else {
                            Toast.makeText(App.getInstance(), "已经到底了", Toast.LENGTH_SHORT).show();
                            if (type == 1) TaskingFragment.this.p = p - 1;
                        }
                    } else if (object.getInt("code") == 701 && isAdded()) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only an append rolls back p; a failed reload has already emptied the list.
                if (type == 1) TaskingFragment.this.p = p - 1;
                Log.e("进行中", "onError: "+ex.toString() );
                Toast.makeText(App.getInstance(), "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome so the pull indicator always stops.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void gengxinshuju(String data) {
        p=1;
        initdate(p, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        p = 1;
        initdate(p, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the request; the callbacks restore it when nothing new is loaded.
        p++;
        initdate(p, 1);
    }

}
