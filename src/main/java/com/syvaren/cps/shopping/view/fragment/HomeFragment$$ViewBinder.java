/*
 * Connects a HomeFragment's view fields and click handlers to the views of its layout, and later
 * clears those fields. bind looks up each view by resource id through the supplied Finder, casts
 * it to the field's declared type and stores it on the target; two more views get debounced click
 * listeners that forward to the target's onViewClicked. unbind nulls the same fourteen fields so
 * the fragment keeps no references to views once its layout is gone. bind must run before the
 * fragment reads any of these fields.
 */
package com.syvaren.cps.shopping.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.view.custom.TipView;
import com.youth.banner.Banner;

/**
 * Bounding T by HomeFragment lets the same binder serve any subclass, since only the fields and
 * method shown here are touched.
 */
public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view in turn and is overwritten by the next lookup.
    View view;
    // findRequiredView throws if source holds no view with this id, and the quoted text names the
    // field in the error message.
    view = finder.findRequiredView(source, R.id.tv_kuaibao_title, "field 'tv_kuaibao_title'");
    // castView converts the found view to the field's declared type and fails with the same
    // description if the types do not match.
    target.tv_kuaibao_title = finder.castView(view, R.id.tv_kuaibao_title, "field 'tv_kuaibao_title'");
    view = finder.findRequiredView(source, R.id.tipView, "field 'tipView'");
    target.tipView = finder.castView(view, R.id.tipView, "field 'tipView'");
    view = finder.findRequiredView(source, R.id.tv_bimai, "field 'tvBimai'");
    target.tvBimai = finder.castView(view, R.id.tv_bimai, "field 'tvBimai'");
    view = finder.findRequiredView(source, R.id.iv_header_home_pinpaizhuanqu, "field 'ivHeaderHomePinpaizhuanqu'");
    target.ivHeaderHomePinpaizhuanqu = finder.castView(view, R.id.iv_header_home_pinpaizhuanqu, "field 'ivHeaderHomePinpaizhuanqu'");
    view = finder.findRequiredView(source, R.id.iv_header_home_xinzhuang, "field 'ivHeaderHomeXinzhuang'");
    target.ivHeaderHomeXinzhuang = finder.castView(view, R.id.iv_header_home_xinzhuang, "field 'ivHeaderHomeXinzhuang'");
    view = finder.findRequiredView(source, R.id.iv_header_home_chaodijia, "field 'ivHeaderHomeChaodijia'");
    target.ivHeaderHomeChaodijia = finder.castView(view, R.id.iv_header_home_chaodijia, "field 'ivHeaderHomeChaodijia'");
    view = finder.findRequiredView(source, R.id.iv_header_home_renqi, "field 'ivHeaderHomeRenqi'");
    target.ivHeaderHomeRenqi = finder.castView(view, R.id.iv_header_home_renqi, "field 'ivHeaderHomeRenqi'");
    view = finder.findRequiredView(source, R.id.iv_channel_img_01, "field 'iv_channel_img_01'");
    target.iv_channel_img_01 = finder.castView(view, R.id.iv_channel_img_01, "field 'iv_channel_img_01'");
    view = finder.findRequiredView(source, R.id.iv_channel_img_02, "field 'iv_channel_img_02'");
    target.iv_channel_img_02 = finder.castView(view, R.id.iv_channel_img_02, "field 'iv_channel_img_02'");
    view = finder.findRequiredView(source, R.id.iv_channel_img_03, "field 'iv_channel_img_03'");
    target.iv_channel_img_03 = finder.castView(view, R.id.iv_channel_img_03, "field 'iv_channel_img_03'");
    view = finder.findRequiredView(source, R.id.iv_channel_img_04, "field 'iv_channel_img_04'");
    target.iv_channel_img_04 = finder.castView(view, R.id.iv_channel_img_04, "field 'iv_channel_img_04'");
    view = finder.findRequiredView(source, R.id.fragment_home_banner, "field 'fragmentHomeBanner'");
    target.fragmentHomeBanner = finder.castView(view, R.id.fragment_home_banner, "field 'fragmentHomeBanner'");
    view = finder.findRequiredView(source, R.id.iv_aishenghuo_bg, "field 'iv_aishenghuo_bg'");
    target.iv_aishenghuo_bg = finder.castView(view, R.id.iv_aishenghuo_bg, "field 'iv_aishenghuo_bg'");
    // The field name differs from the id name here, so the description quotes the field, which is
    // what a maintainer would search for.
    view = finder.findRequiredView(source, R.id.tv_aishenghuo_title, "field 'tvShopViewTitle'");
    target.tvShopViewTitle = finder.castView(view, R.id.tv_aishenghuo_title, "field 'tvShopViewTitle'");
    // These two views are never stored as fields; both share onViewClicked, which can tell them
    // apart by the id of the view it receives.
    view = finder.findRequiredView(source, R.id.iv_gongnue, "method 'onViewClicked'");
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_yaoqing, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only the fourteen fields are cleared; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.tv_kuaibao_title = null;
    target.tipView = null;
    target.tvBimai = null;
    target.ivHeaderHomePinpaizhuanqu = null;
    target.ivHeaderHomeXinzhuang = null;
    target.ivHeaderHomeChaodijia = null;
    target.ivHeaderHomeRenqi = null;
    target.iv_channel_img_01 = null;
    target.iv_channel_img_02 = null;
    target.iv_channel_img_03 = null;
    target.iv_channel_img_04 = null;
    target.fragmentHomeBanner = null;
    target.iv_aishenghuo_bg = null;
    target.tvShopViewTitle = null;
  }
}
