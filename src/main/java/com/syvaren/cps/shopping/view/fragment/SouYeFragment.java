/*
 * Builds a home screen with a swipe-to-refresh task list, a rotating image banner, a scrolling
 * news tip line and a row of menu buttons. onCreateView inflates the layout and wires the views
 * once in initview. Every onResume and every swipe calls initedate, which fires four independent
 * requests (banner, news, task list, categories), and their callbacks update views on the main
 * thread. The task list is fetched through xUtils with the cached token as a header, while the
 * other three go through RetrofitFactory with RxJava. onClick routes the menu buttons to other
 * activities, and the login-gated ones send signed-out users to LoginActivity instead.
 */
package com.syvaren.cps.shopping.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.pceggs.workwall.util.PceggsWallUtils;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.GaoJiaModel;
import com.syvaren.cps.shopping.model.entity.BannerEntity;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.CategoriesEntity;
import com.syvaren.cps.shopping.model.entity.NewsEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.UserInfoUtils;
import com.syvaren.cps.shopping.view.activity.HomeMenuTwoActivity;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.activity.MyMissionActivity;
import com.syvaren.cps.shopping.view.activity.NewsDetailActivity;
import com.syvaren.cps.shopping.view.activity.NewsListActivity;
import com.syvaren.cps.shopping.view.activity.ReleaseTaskActivity;
import com.syvaren.cps.shopping.view.activity.SearchTaskActivity;
import com.syvaren.cps.shopping.view.activity.WebActivity;
import com.syvaren.cps.shopping.view.adapter.DaTingAdapter;
import com.syvaren.cps.shopping.view.custom.GlideImageLoader;
import com.syvaren.cps.shopping.view.custom.TipView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 */
public class SouYeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    private SwipeRefreshLayout shuaxin;
    private ListView lv;
    private TextView mytask;

    private TextView jingxuan;
    private TextView baoyou;
    private TextView fabu;
    private TextView shiwanGame_v;
    /**
     * Configured in initview, but it gets its images and click handling only once getBanner
     * succeeds.
     */
    Banner fragmentHomeBanner;
    /**
     * Reused across reloads and cleared before each fill, so repeated resumes or refreshes never
     * stack duplicate slides.
     */
    List<String> bannerImages = new ArrayList<>();
    private ImageView empty;
    TipView tipView;
    TextView tvSearch;//搜索
    private DaTingAdapter adapter;

    /**
     * Holds the rows last handed to the adapter; getdate clears it, then replaces the reference
     * with the parsed list on success.
     */
    List<GaoJiaModel.DataBean.DatasBean> data;


    public SouYeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sou_ye, container, false);
        // Runs on every view creation, before any click on shiwanGame_v can reach
        // PceggsWallUtils.loadAd.
        PceggsWallUtils.setAuthorities("com.syvaren.cps.shopping.fileprovider");
        initview(view);
        return view;
    }

    private void initview(View view) {
        data = new ArrayList<>();
        //头部的跑马灯
        tipView = (TipView) view.findViewById(R.id.tipView);
        shuaxin = (SwipeRefreshLayout) view.findViewById(R.id.shuaxin);
        lv = (ListView) view.findViewById(R.id.lv);
        empty = (ImageView) view.findViewById(R.id.empty_view);
        // ListView shows this image instead of rows whenever the adapter is empty, for example
        // between getdate clearing the list and its response arriving.
        lv.setEmptyView(empty);
        // Starts with no rows; getdate supplies them later through UpDate.
        adapter = new DaTingAdapter(null, getContext());
        lv.setAdapter(adapter);
        jingxuan = (TextView) view.findViewById(R.id.jingxuan);
        jingxuan.setOnClickListener(this);
        baoyou = (TextView) view.findViewById(R.id.baoyou);
        baoyou.setOnClickListener(this);
        fabu = (TextView) view.findViewById(R.id.fabu);
        fabu.setOnClickListener(this);
        mytask = (TextView) view.findViewById(R.id.mytask);
        mytask.setOnClickListener(this);
        shiwanGame_v = (TextView) view.findViewById(R.id.shiwanGame_v);
        shiwanGame_v.setOnClickListener(this);


        // A swipe calls onRefresh, which reloads all four sources; the spinner is turned off only
        // in getdate's onFinished, so the task request alone decides when it stops.
        shuaxin.setOnRefreshListener(this);

        fragmentHomeBanner = (Banner) view.findViewById(R.id.fragment_home_banner);
        //设置图片加载器
        fragmentHomeBanner.setImageLoader(new GlideImageLoader());
        //设置是否自动轮播
        fragmentHomeBanner.isAutoPlay(true);
        //设置轮播时间
        fragmentHomeBanner.setDelayTime(3000);
        //设置指示器位置（当banner模式中有指示器时）
        fragmentHomeBanner.setIndicatorGravity(BannerConfig.CENTER);

        tvSearch = (TextView) view.findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchTaskActivity.class));
            }
        });
    }

    /**
     * The four requests run concurrently and may complete in any order; each callback touches only
     * its own view, so the order of these calls carries no dependency.
     */
    private void initedate() {
        getBanner();
        getNewsList();
        getdate();
        getCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the screen is current after returning from login, task
        // release or any other activity started here.
        initedate();
    }

    private void getdate() {


        // Emptying the adapter first shows the empty view until the response arrives, and it keeps
        // stale rows from remaining when the request fails or returns a non-zero code.
        data.clear();
        adapter.UpDate(data);

        // Requests page 1 of 20 tasks with status 0, sorted by unitPrice descending, for the
        // cached user ID.
        String url = AppConfig.HOST + "/shd/api/tasks?status=0&size=20&direction=desc&properties=unitPrice&uid="
                + CacheInfo.getUserID(getContext()) + "&page=1";
        Log.e("高价", "initdate: " + url);
        RequestParams params = new RequestParams(url);
        params.addHeader("token", CacheInfo.getUserToken(getContext()));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("高价", "onSuccess: " + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);

                    // Code 0 parses the whole body again with Gson into GaoJiaModel and shows its
                    // datas list; code 701 opens LoginActivity with the server's msg; any other
                    // code leaves the list empty.
                    if (jsonObject.getInt("code") == 0) {
                        Gson gson = new Gson();
                        GaoJiaModel gaoJiaModel = gson.fromJson(result, GaoJiaModel.class);
                        data = gaoJiaModel.getData().getDatas();
                        adapter.UpDate(data);
                    } else if (jsonObject.getInt("code") == 701) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("chuowu", "onSuccess: " + e.toString());
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("chuowu", "onSuccess: " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancellation, so the refresh spinner
                // stops whatever the outcome.
                shuaxin.setRefreshing(false);
            }
        });

    }

    /**
     * 获取头部新闻列表
     */
    private void getNewsList() {
        // Page 1 with 6 news items; only their titles feed the tip line.
        RetrofitFactory.getInstence().API().newsList(1, 6).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<NewsEntity>(getActivity()) {

            @Override
            protected void onSuccees(BaseEntity<NewsEntity> t) {
                Log.e("TAG", JSON.toJSONString(t.getData().getDatas()));
                List<String> tipList = new ArrayList<>();
                List<NewsEntity.DatasBean> newsList = t.getData().getDatas();
                for (int i = 0; i < newsList.size(); i++) {
                    tipList.add(newsList.get(i).getTitle());
                }
                tipView.setTipList(tipList);
                // Any tap on the tip line opens the full news list, not the item that happens to
                // be showing.
                tipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), NewsListActivity.class));
                    }
                });
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {

            }
        });
    }



    private void getBanner(){

        RetrofitFactory.getInstence().API().getBanner(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<BannerEntity>>(getActivity()) {


            @Override
            protected void onSuccees(BaseEntity<List<BannerEntity>> t) {
                bannerImages.clear();
                // Only image URLs go to the banner; the full entries stay in t so a click can look
                // its entry up by index.
                for(BannerEntity bannerEntity : t.getData()) {
                    bannerImages.add(bannerEntity.getImageUrl());
                }
                //轮播banner
                fragmentHomeBanner.setImages(bannerImages);
                fragmentHomeBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // position indexes t.getData() in the same order as bannerImages. urlType
                        // 1 opens target as a web page with the entry's title; urlType 3 parses
                        // target as an integer article id; any other type ignores the tap.
                        if (t.getData().get(position).getUrlType() == 1) {
                            Intent intent=new Intent(getActivity(), WebActivity.class);
                            intent.putExtra("title", t.getData().get(position).getTitle());
                            intent.putExtra("url", t.getData().get(position).getTarget());
                            startActivity(intent);
                        } else if (t.getData().get(position).getUrlType() == 3) {
                            // A target that is not an integer makes parseInt throw; the catch only
                            // logs, so the tap opens nothing.
                            try {
                                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                                intent.putExtra("id", Integer.parseInt(t.getData().get(position).getTarget()));
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e("异常", "调取文章信息失败");
                            }
                        }
                    }
                });
                // Called after setImages so the rotation uses the freshly loaded list.
                fragmentHomeBanner.start();//banner开始轮播
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {

            }
        });

    }

    @Override
    public void onRefresh() {

        // Same full reload as onResume.
        initedate();
    }

    public void getCategories() {
        // Requests page 1 with size 100; the result is only written to the log and never shown.
        RetrofitFactory.getInstence().API().commoditySpecialCategories(1, 100)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<CategoriesEntity>(getActivity()) {

            @Override
            protected void onSuccees(BaseEntity<CategoriesEntity> t) {
                Log.e("按钮点击", "onSuccees: "+t.getData().getDatas().get(0).getName()+t.getData().getDatas().get(0).getId());
                Log.e("按钮点击", "onSuccees: "+t.getData().getDatas().get(3).getName()+t.getData().getDatas().get(3).getId());

            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // One intent is built up front for the two category buttons; the other cases start their
        // own intents and leave this one unused.
        Intent intent = new Intent(getActivity(), HomeMenuTwoActivity.class);
        switch (v.getId()) {
            case R.id.jingxuan:
                //品质优选
                intent.putExtra("title", "品质优选");
                // id goes in as a String and TYPE as an int, so the receiving side must read each
                // with the matching getter or get the default value.
                intent.putExtra("id", "1");
                intent.putExtra("TYPE", 1);
                startActivity(intent);
                break;
            case R.id.baoyou:
                //9.9包邮
                intent.putExtra("title", "9.9包邮");
                intent.putExtra("id", "4");
                intent.putExtra("TYPE", 1);
                startActivity(intent);
                break;
            case R.id.fabu:
                // The login state comes from UserInfoUtils.isSharedLogin; when it is false, the
                // user is sent to LoginActivity with a toast instead.
                if (UserInfoUtils.isSharedLogin(getContext())) {
                    startActivity(new Intent(getContext(), ReleaseTaskActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.mytask:

                if (UserInfoUtils.isSharedLogin(getContext())) {
                    startActivity(new Intent(getContext(), MyMissionActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
                }


                break;
            case R.id.shiwanGame_v:
                if (UserInfoUtils.isSharedLogin(getActivity())) {
                    // Opens the wall with the configured XW_PID and XW_KEY and the cached user ID.
                    PceggsWallUtils.loadAd(getActivity(), AppConfig.XW_PID, AppConfig.XW_KEY, CacheInfo.getUserID(getContext()));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
