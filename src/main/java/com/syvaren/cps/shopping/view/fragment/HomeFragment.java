/*
 * Fragment for the home page that inflates fragment_home and lets ButterKnife fill its view
 * fields.
 */
package com.syvaren.cps.shopping.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.view.custom.TipView;
import com.youth.banner.Banner;

import butterknife.ButterKnife;

/**
 * A home page whose views are bound by HomeFragment$$ViewBinder.
 */
public class HomeFragment extends Fragment {

    /**
     * Fields stay non-private because the generated binder assigns them directly; they are null
     * until onCreateView has run the bind.
     */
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
        // Binding must follow inflation, since the binder looks the views up inside the returned
        // view.
        ButterKnife.bind(this, view);
        return view;
    }

    public void onViewClicked(View view) {
    }
}
