/*
 * Shows the user's tasks from the task/sign/2 endpoint, one page at a time, in a list that can be
 * pulled in both directions. The field p tracks the last page loaded. Resume, pull-down and the
 * adapter's gengxinshuju callback reset it to 1 and replace the list (tag 0), while pull-up
 * advances it and appends (tag 1). initdate appends a page only while it lies within the server's
 * page count, and it winds p back when a pull-up overruns or fails, so the next pull-up retries
 * the same page.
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
import com.syvaren.cps.shopping.model.TaskedModel;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.adapter.MyMissionedAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A simple {@link Fragment} subclass.
 */
public class TaskedFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2, MyMissionedAdapter.Gengxin {

    private PullToRefreshListView lv;
    MyMissionedAdapter adapter;

    public TaskedFragment() {
        // Required empty public constructor
    }

    List<TaskedModel.Mytask.DataBean> datas;
    /**
     * 1-based page number; it must end up equal to the last page actually loaded so the next
     * pull-up asks for the right one.
     */
    private int p = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tasked, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        datas = new ArrayList<>();
        lv = (PullToRefreshListView) view.findViewById(R.id.tasked_lv);

        // Inflated with the application context and no parent, then attached as the list's empty
        // view.
        View view_empty_browse = LayoutInflater.from(App.getInstance()).inflate(R.layout.view_empty_browse, null, false);
        lv.setEmptyView(view_empty_browse);

        // BOTH enables pull-down and pull-up, which map to onPullDownToRefresh and
        // onPullUpToRefresh.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);

        // Passing this as Gengxin lets the adapter ask for a reload through gengxinshuju.
        adapter = new MyMissionedAdapter(getContext(), null, this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        p = 1;
        initdate(p, 0);
    }

    /**
     * The parameter p shadows the field and is what the callback captures; the field is written
     * only through TaskedFragment.this.p. tag 0 clears before loading, tag 1 appends.
     */
    private void initdate(int p, int tag) {
        if (tag == 0) {
            datas.clear();
            adapter.UpDateRes(datas);
        }

        RequestParams params = new RequestParams(AppConfig.HOST + "/shd/api/user/task/sign/2?current=" + p);
        params.addHeader("token", CacheInfo.getUserToken(getContext()));

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("我的任务_已通过", "onSuccess: " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        TaskedModel taskedModel = gson.fromJson(result, TaskedModel.class);
                        // Example: the server reports 2 pages and the field is 2; a pull-up makes
                        // it 3, so 3 > 2, nothing is appended, the toast shows, and the field goes
                        // back to 2.
                        if (p <= taskedModel.getData().getPages()) {
                            datas.addAll(taskedModel.getData().getDatas());
                            adapter.UpDateRes(datas);
                        } else {
                            Toast.makeText(App.getInstance(), "已经到底了", Toast.LENGTH_SHORT).show();
                            if (tag == 1) TaskedFragment.this.p = p - 1;
                        }
                    } else if (jsonObject.getInt("code") == 701 && isAdded()) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed pull-up restores the previous page so the next pull-up requests the
                // same page again; a failed reset leaves p at 1.
                if (tag == 1) TaskedFragment.this.p = p - 1;
                Log.e("我的任务_已通过", "onError: " + ex.toString());
                Toast.makeText(App.getInstance(), "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends the pull indicator in either direction once the request completes, whatever
                // the result.
                lv.onRefreshComplete();
            }
        });

    }

    @Override
    public void gengxinshuju(String tag) {
        // The tag string is ignored; any adapter request reloads from page 1.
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
        p++;
        initdate(p, 1);
    }
}
