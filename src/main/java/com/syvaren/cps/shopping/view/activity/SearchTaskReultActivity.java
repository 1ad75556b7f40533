/*
 * Shows a paged, pull-to-refresh list of tasks matching the keyword passed in by the search
 * screen. Each page is fetched over HTTP with xUtils, and the JSON is first checked by its code
 * field. It is then parsed with Gson and added to the shared data list that the adapter displays.
 * Pulling down reloads page 1 and replaces the list; pulling up requests p + 1 and appends. p only
 * changes after a page actually loads, and code 701 opens the login screen.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.GaoJiaModel;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.adapter.DaTingAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchTaskReultActivity extends AppCompatActivity implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lv;
    private DaTingAdapter adapter;
    /**
     * The last page number loaded successfully, 1-based; it is set from the server's reported page
     * rather than incremented locally.
     */
    private int p = 1;
    private ImageView empty;
    private String keywords;
    /**
     * Accumulates every loaded page and is handed to adapter.UpDate after each successful load.
     */
    List<GaoJiaModel.DataBean.DatasBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task_reult);
        Intent intent = getIntent();
        keywords = intent.getStringExtra("keywords");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView toolbarReturnIv = (ImageView) findViewById(R.id.toolbar_return_iv);
        toolbarReturnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTitle.setText("搜索结果");
        initviwe();
    }

    private void initviwe() {
        data = new ArrayList<>();
        lv = (PullToRefreshListView) findViewById(R.id.datinggaojia_lv);
        empty = (ImageView) findViewById(R.id.datinggaojiampty_view);
        // The image is shown by the list whenever the adapter has no items.
        lv.setEmptyView(empty);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        // The adapter is created without data; items first arrive through UpDate after the initial
        // request succeeds.
        adapter = new DaTingAdapter(null, this);
        lv.setAdapter(adapter);
        setpview(p, 0);
    }

    // type 0 replaces the list, any other type appends the loaded page
    private void setpview(final int page, final int type) {
        if (type == 0) {
            // The list is cleared up front, before the response arrives.
            data.clear();
        }
        // Requests 10 tasks per page, sorted by unitPrice descending, filtered by the cached user
        // ID and keyword; Uri.encode escapes spaces and non-ASCII text in the keyword.
        String uri = AppConfig.HOST + "/shd/api/tasks?status=0&page=" + page + "&size=10"
                + "&direction=desc&properties=unitPrice" + "&uid=" + CacheInfo.getUserID(this) + "&keyword=" + Uri.encode(keywords);
        RequestParams entity = new RequestParams(uri);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A plain JSONObject is read first so the code can be checked before the full
                    // Gson parse.
                    if (object.getInt("code") == 0) {
                        // 获取数据成功
                        Gson gson = new Gson();
                        GaoJiaModel gaoJiaModel = gson.fromJson(result, GaoJiaModel.class);
                        // A request past the last page appends nothing: e.g. with pages = 3, a
                        // pull-up asks for page 4, p stays 3 and the end-of-list toast is shown.
                        if (page <= gaoJiaModel.getData().getPages()) {
                            // Taking p from the server means the next pull-up asks for that page
                            // plus one.
                            SearchTaskReultActivity.this.p = gaoJiaModel.getData().getPage();
                            SearchTaskReultActivity.this.data.addAll(gaoJiaModel.getData().getDatas());
                            adapter.UpDate(data);
                        } else {
                            Toast.makeText(App.getInstance(), "已经到底了", Toast.LENGTH_SHORT).show();
                        }

                    } else if (object.getInt("code") == 701) {
                        // Code 701 opens LoginActivity, and the server's msg is then shown as a
                        // toast.
                        startActivity(new Intent(App.getInstance(), LoginActivity.class));
                        Toast.makeText(App.getInstance(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(App.getInstance(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; onFinished still runs and stops the refresh
                    // indicator.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(App.getInstance(), "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the pull indicator always
                // stops here.
                lv.onRefreshComplete();
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // p is reset so that later pull-ups count on from the first page again.
        p = 1;
        setpview(p, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // p is not incremented here; only onSuccess updates it, so a failed load retries the same
        // next page.
        setpview(p + 1, 1);
    }
}
