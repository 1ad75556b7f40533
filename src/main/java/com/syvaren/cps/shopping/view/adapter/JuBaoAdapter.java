/*
 * Package-private list adapter over WoDeJuBaoModel report items that keeps a list, a context and a
 * JUBAO callback. It reports the list size as its count, or zero for a null list, and getView
 * hands back the convertView it receives without inflating or binding anything.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvaren.cps.shopping.model.WoDeJuBaoModel;

import java.util.List;

class JuBaoAdapter extends BaseAdapter {
    Context mContext;
    JUBAO jubao;

    /**
     * Callback that takes a post id and a state string.
     */
    public interface JUBAO {
        void weiquan(String postid, String state);
    }

    LayoutInflater inflater;
    List<WoDeJuBaoModel.DataBean.DatasBean> date;

    public JuBaoAdapter(List<WoDeJuBaoModel.DataBean.DatasBean> date, Context context,JUBAO jubao) {
        this.date = date;
        this.mContext = context;
        this.jubao = jubao;
    }

    @Override
    public int getCount() {
        if (date != null) {
            return date.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    class ViewHolder {
    }
}
