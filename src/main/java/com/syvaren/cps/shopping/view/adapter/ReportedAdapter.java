/*
 * Keeps a list of untyped rows for a list view. A null list from the caller is replaced by an
 * empty one. UpDateRes replaces the contents in place and notifies observers, and getCount and
 * getItem read from that list by position.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class ReportedAdapter extends BaseAdapter {
    Context context;
    List<Object> date;
    LayoutInflater inflater;

    public ReportedAdapter(Context context, List<Object> date) {
        if (date == null) {
            inflater = LayoutInflater.from(context);
            this.date = new ArrayList<>();
        } else {
            this.date = date;
        }
    }

    /**
     * A null argument is ignored and the current rows stay unchanged.
     */
    public void UpDateRes(List<Object> date) {
        if (date != null) {
            this.date.clear();
            this.date.addAll(date);
            notifyDataSetChanged();

        }

    }

    @Override
    public int getCount() {
        if (date == null)
            return 0;
        return date.size();
    }

    @Override
    public Object getItem(int i) {
        return date.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return null;
    }

    class ViewHolder {
    }
}
