/*
 * Dialog that inflates a given layout, stretches to full width and forwards clicks on listed child
 * views to one listener. The constructor wires each id in clickIds to this dialog's onClick.
 * onClick passes the dialog and the clicked view to the listener set by
 * setOnCenterItemClickListener. getCustomView gives access to the inflated views so callers can
 * fill them in.
 */
package com.syvaren.cps.shopping.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog showing the given layout; clicks on the views with the given ids go to its listener.
 */
public class NetPathDialog extends Dialog implements View.OnClickListener {

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(NetPathDialog dialog, View view);
    }

    private final View customView;
    private OnCenterItemClickListener listener;

    public NetPathDialog(Context context, int layoutResId, int[] clickIds) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        customView = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(customView);
        // Set after setContentView so the window takes the full screen width while its height
        // follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : clickIds) {
            // Every id must exist in the inflated layout; a missing one makes findViewById return
            // null and this call throw.
            customView.findViewById(id).setOnClickListener(this);
        }
    }

    public View getCustomView() {
        return customView;
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
