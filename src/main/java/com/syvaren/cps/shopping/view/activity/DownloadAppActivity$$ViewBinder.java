/*
 * Connects a DownloadAppActivity instance to the views of its inflated layout. bind looks up
 * sixteen views by resource id in the given source, casts each one to the type of the matching
 * target field, stores it, and attaches one shared click route to five of them. unbind clears the
 * same sixteen fields. bind must run after the layout exists, because every lookup is required.
 * The description strings are used only in error messages when a lookup or cast fails.
 */
package com.syvaren.cps.shopping.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syvaren.cps.shopping.R;

/**
 * The type bound T lets the binder serve DownloadAppActivity and its subclasses, writing directly
 * into the activity's package-visible fields.
 */
public class DownloadAppActivity$$ViewBinder<T extends DownloadAppActivity> implements ButterKnife.ViewBinder<T> {


    /**
     * Fields are bound in declaration order, and every lookup goes through findRequiredView. A
     * layout missing any of these ids therefore makes bind fail at the first absent view instead
     * of leaving a null field. The one local view variable is reused, so each listener is attached
     * to the view found just before it.
     */
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // castView turns the generic View into the field's declared type, here EditText. A view of
        // another class fails with the description that names entry_name.
        view = finder.findRequiredView(source, R.id.entry_name, "field 'entry_name'");
        target.entry_name = finder.castView(view, R.id.entry_name, "field 'entry_name'");
        view = finder.findRequiredView(source, R.id.reward_heading, "field 'reward_heading'");
        target.reward_heading = finder.castView(view, R.id.reward_heading, "field 'reward_heading'");
        view = finder.findRequiredView(source, R.id.task_description, "field 'task_description'");
        target.task_description = finder.castView(view, R.id.task_description, "field 'task_description'");
        // This description names both the field and onViewClicked because the same view also gets
        // a click listener below, so an error message points to both bindings.
        view = finder.findRequiredView(source, R.id.limit_submission_time, "field 'limit_submission_time' and method 'onViewClicked'");
        target.limit_submission_time = finder.castView(view, R.id.limit_submission_time, "field 'limit_submission_time'");
        // The debouncing listener collapses rapid repeated taps into one call. Every clickable
        // view routes into the same onViewClicked, which dispatches on the view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_up_audit_time, "field 'setting_up_audit_time' and method 'onViewClicked'");
        target.setting_up_audit_time = finder.castView(view, R.id.setting_up_audit_time, "field 'setting_up_audit_time'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.limit_submission_timeparent, "field 'limit_submission_timeparent'");
        target.limit_submission_timeparent = finder.castView(view, R.id.limit_submission_timeparent, "field 'limit_submission_timeparent'");
        view = finder.findRequiredView(source, R.id.setting_up_audit_timepareat, "field 'setting_up_audit_timepareat'");
        target.setting_up_audit_timepareat = finder.castView(view, R.id.setting_up_audit_timepareat, "field 'setting_up_audit_timepareat'");
        view = finder.findRequiredView(source, R.id.same_number_iscanbe_redonetrue, "field 'same_number_iscanbe_redonetrue'");
        target.same_number_iscanbe_redonetrue = finder.castView(view, R.id.same_number_iscanbe_redonetrue, "field 'same_number_iscanbe_redonetrue'");
        view = finder.findRequiredView(source, R.id.same_number_iscanbe_redonefalse, "field 'same_number_iscanbe_redonefalse'");
        target.same_number_iscanbe_redonefalse = finder.castView(view, R.id.same_number_iscanbe_redonefalse, "field 'same_number_iscanbe_redonefalse'");
        view = finder.findRequiredView(source, R.id.same_number_iscanbe_redoneparent, "field 'same_number_iscanbe_redoneparent'");
        target.same_number_iscanbe_redoneparent = finder.castView(view, R.id.same_number_iscanbe_redoneparent, "field 'same_number_iscanbe_redoneparent'");
        // payment_of_guarantee_mount also routes to onViewClicked, where its id matches no case
        // and the click ends in the default branch.
        view = finder.findRequiredView(source, R.id.payment_of_guarantee_mount, "field 'payment_of_guarantee_mount' and method 'onViewClicked'");
        target.payment_of_guarantee_mount = finder.castView(view, R.id.payment_of_guarantee_mount, "field 'payment_of_guarantee_mount'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.reward_unit_price, "field 'reward_unit_price'");
        target.reward_unit_price = finder.castView(view, R.id.reward_unit_price, "field 'reward_unit_price'");
        view = finder.findRequiredView(source, R.id.reward_places, "field 'reward_places'");
        target.reward_places = finder.castView(view, R.id.reward_places, "field 'reward_places'");
        view = finder.findRequiredView(source, R.id.prepaid_bounty, "field 'prepaid_bounty'");
        target.prepaid_bounty = finder.castView(view, R.id.prepaid_bounty, "field 'prepaid_bounty'");
        view = finder.findRequiredView(source, R.id.next_step, "field 'next_step' and method 'onViewClicked'");
        target.next_step = finder.castView(view, R.id.next_step, "field 'next_step'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.clean_date, "field 'clean_date' and method 'onViewClicked'");
        target.clean_date = finder.castView(view, R.id.clean_date, "field 'clean_date'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }


    /**
     * Clears exactly the fields bind set, so the activity stops holding its views. The click
     * listeners stay attached to the views themselves.
     */
    public void unbind(T target) {
        target.entry_name = null;
        target.reward_heading = null;
        target.task_description = null;
        target.limit_submission_time = null;
        target.setting_up_audit_time = null;
        target.limit_submission_timeparent = null;
        target.setting_up_audit_timepareat = null;
        target.same_number_iscanbe_redonetrue = null;
        target.same_number_iscanbe_redonefalse = null;
        target.same_number_iscanbe_redoneparent = null;
        target.payment_of_guarantee_mount = null;
        target.reward_unit_price = null;
        target.reward_places = null;
        target.prepaid_bounty = null;
        target.next_step = null;
        target.clean_date = null;
    }
}
