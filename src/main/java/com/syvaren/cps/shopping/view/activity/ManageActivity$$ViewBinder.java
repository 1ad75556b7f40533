/*
 * Looks up the activity's three views by resource id, casts them into its fields and routes clicks
 * on the button to the activity's click handler. unbind clears the same fields so the activity
 * stops holding those views.
 */
package com.syvaren.cps.shopping.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syvaren.cps.shopping.R;

public class ManageActivity$$ViewBinder<T extends ManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.task_lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.task_lv, "field 'lv'");
    view = finder.findRequiredView(source, R.id.taskempty_view, "field 'emptyimg'");
    target.emptyimg = finder.castView(view, R.id.taskempty_view, "field 'emptyimg'");
    // findRequiredView fails when the id is absent, so the layout must contain all three views.
    view = finder.findRequiredView(source, R.id.task_fabu, "field 'fabu' and method 'onViewClicked'");
    target.fabu = finder.castView(view, R.id.task_fabu, "field 'fabu'");
    // The debouncing listener drops a repeat click that arrives before the first one is handled,
    // so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.lv = null;
    target.emptyimg = null;
    target.fabu = null;
  }
}
