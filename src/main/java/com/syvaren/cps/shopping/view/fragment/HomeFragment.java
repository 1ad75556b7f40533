package com.syvaren.cps.shopping.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.BannerEntity;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.entity.NewsEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.view.activity.NewsListActivity;
import com.syvaren.cps.shopping.view.custom.GlideImageLoader;
import com.syvaren.cps.shopping.view.custom.TipView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A home page: news ticker and banner; its views are bound by HomeFragment$$ViewBinder.
 */
public class HomeFragment extends Fragment {

    TextView tv_kuaibao_title;
    TipView tipView;
    TextView tvBimai;
    ImageView ivHeaderHomePinpaizhuanqu;
    ImageView ivHeaderHomeXinzhuang;
    ImageView ivHeaderHomeChaodijia;
    ImageView ivHeaderHomeRenqi;
    ImageView iv_channel_img_01;
    ImageView iv_channel_img_02;
    ImageView iv_channel_img_03;
    ImageView iv_channel_img_04;
    Banner fragmentHomeBanner;
    ImageView iv_aishenghuo_bg;
    TextView tvShopViewTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        fragmentHomeBanner.setImageLoader(new GlideImageLoader());
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewsListActivity.class));
            }
        });
        getNewsList();
        getBanner();
        return view;
    }

    private void getNewsList() {
        RetrofitFactory.getInstence().API().newsList(1, 6).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<NewsEntity>(getActivity()) {
            @Override
            protected void onSuccees(BaseEntity<NewsEntity> t) {
                List<String> tipList = new ArrayList<>();
                for (NewsEntity.DatasBean news : t.getData().getDatas()) {
                    tipList.add(news.getTitle());
                }
                tipView.setTipList(tipList);
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
            }
        });
    }

    private void getBanner() {
        RetrofitFactory.getInstence().API().getBanner(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<BannerEntity>>(getActivity()) {
            @Override
            protected void onSuccees(BaseEntity<List<BannerEntity>> t) {
                List<String> images = new ArrayList<>();
                for (BannerEntity bannerEntity : t.getData()) {
                    images.add(bannerEntity.getImageUrl());
                }
                fragmentHomeBanner.setImages(images);
                fragmentHomeBanner.start();
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
            }
        });
    }

    public void onViewClicked(View view) {
    }
}
