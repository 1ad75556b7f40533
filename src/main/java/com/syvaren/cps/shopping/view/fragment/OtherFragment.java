/*
 * Shows a paged task list for one category, 10 per page and sorted by unitPrice in descending
 * order, with pull-down refresh and pull-up paging. Page 1 is reloaded in replace mode on every
 * resume, on pull-down, and when an EventBus MessageEvent of type 3 brings a new category id.
 * Pull-up asks for p+1 without touching p, and p moves forward only when a reply is applied,
 * taking the page number the server returns. The fragment registers with EventBus when its view is
 * created and unregisters when the view is destroyed.
 */
package com.syvaren.cps.shopping.view.fragment;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.GaoJiaModel;
import com.syvaren.cps.shopping.model.MessageEvent;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.adapter.DaTingAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OtherFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView lv;
    private ImageView empty;
    List<GaoJiaModel.DataBean.DatasBean> data;
    /**
     * Current category id sent as the category parameter; Event replaces it.
     */
    private String typeid="297e0fb66811ae32016811ae438c0000";
    private DaTingAdapter adapter;
    /**
     * Last page applied to the list, set from the server's reply rather than counted locally.
     */
    private int p=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        EventBus.getDefault().register(this);
        initview(view);
        return   view;
    }

    private void initview(View view) {
        data = new ArrayList<>();
        lv = (PullToRefreshListView) view.findViewById(R.id.datingother_lv);
        empty = (ImageView) view.findViewById(R.id.datingothermpty_view);
        lv.setEmptyView(empty);
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        adapter = new DaTingAdapter(null,getContext());
        lv.setAdapter(adapter);
    }
    @Override
    public void onResume() {
        // Every return to the fragment discards the loaded pages and starts again from page 1.
        super.onResume();
        p=1;
        initdate(p,typeid,0);
    }
    private void initdate(int p, String id, int type) {
        // A type of 0 empties the list before the request, and a type of 1 appends to it.
        if(type==0){
            data.clear();
            adapter.UpDate(data);
        }
        String url=AppConfig.HOST + "/shd/api/tasks?status=0&category="+id+"&size=10&direction=desc&properties=unitPrice&uid="+CacheInfo.getUserID(getContext())+"&page="+p;
        RequestParams entity = new RequestParams(url);
        entity.addHeader("token",CacheInfo.getUserToken(getContext()));
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("code")==0){
                        Gson gson=new Gson();
                        GaoJiaModel gaoJiaModel = gson.fromJson(result, GaoJiaModel.class);
                        // A page beyond the total adds nothing and leaves p alone. With pages=2
                        // and p=2, a pull-up requests 3, which is more than 2, so the end toast
                        // shows and the next pull-up asks for 3 again.
                        if(p<=gaoJiaModel.getData().getPages()){
                            data.addAll(gaoJiaModel.getData().getDatas());
                            adapter.UpDate(data);
                            OtherFragment.this.p=gaoJiaModel.getData().getPage();
                        }else {
                            // Uses the App instance as the context for this toast.
                            Toast.makeText(App.getInstance(),"已经到底了",Toast.LENGTH_SHORT).show();
                        }

                    }else if(object.getInt("code")==701){
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error and cancel alike, so the refresh indicator always
                // stops.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        p=1;
        initdate(p,typeid,0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the next page without changing p; p only moves forward through the reply
        // handling in initdate.
        initdate(p+1,typeid,1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        // Only type 3 events change the category. The message is taken as the new id, and the list
        // reloads from page 1.
        if (messageEvent.getTypy()==3) {
            typeid=messageEvent.getMessage();
            p=1;
            initdate(p,typeid,0);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so events stop reaching a fragment whose
        // views are gone.
        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);

        }
    }
}
