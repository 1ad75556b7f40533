/*
 * Builds the rows of a list of audited tasks, each showing the title, unit price, customer head
 * picture and audit time. The owner passes in the list and a Gengxin callback, and can later
 * replace the rows in place through UpDateRes. Tapping a row's link area opens the task detail
 * screen with the task id and the user-task id.
 */
package com.syvaren.cps.shopping.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.TaskedModel;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyMissionedAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater inflater;
    List<TaskedModel.Mytask.DataBean> date;
    Gengxin gx;
    Context mContext;
    /**
     * Keeps the caller's list rather than copying it, so UpDateRes changes that list as well. A
     * null list becomes an empty one.
     */
    public MyMissionedAdapter(Context context, List<TaskedModel.Mytask.DataBean> dataBeans, Gengxin gx) {
        mContext=context;
        inflater = LayoutInflater.from(context);
        this.gx =gx;
        if (dataBeans != null) {
            date = dataBeans;
        } else {
            date = new ArrayList<>();
        }
    }

    /**
     * A null argument changes nothing. Otherwise the rows are replaced and the list is told to
     * redraw.
     */
    public void UpDateRes(List<TaskedModel.Mytask.DataBean> dataBeans) {
        if (dataBeans != null) {
            date.clear();
            date.addAll(dataBeans);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return date != null ? date.size() : 0;
    }

    @Override
    public TaskedModel.Mytask.DataBean getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses recycled row views through the ViewHolder kept in the tag. Every shown field is
        // set again each time because a reused view still holds the last row's values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.taskedlv_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(getItem(position).getTitle());
        viewHolder.sanhjin.setText(getItem(position).getUnitPrice()+"元");
        Glide.with(mContext).load(getItem(position).getCustomer().getHeadpicUrl()).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(viewHolder.img);
        viewHolder.shehetime.setText("于" + getItem(position).getUserTask().getAuditTime() + "审核");
        viewHolder.tiaozhuan.setOnClickListener(this);
        // The tag holds the current position, so onClick finds the right item after recycling.
        viewHolder.tiaozhuan.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Only the link area has this listener, so no view id is checked before opening the detail
        // screen with the keys taskid and signId.
        Intent intent=new Intent(mContext, NetXiangQiActivity.class);
        intent.putExtra("taskid",date.get((int)view.getTag()).getId());
        intent.putExtra("signId",date.get((int)view.getTag()).getUserTask().getId());
        mContext.startActivity(intent);
    }

    class ViewHolder {
        CircleImageView img;
        TextView title, shehetime, sanhjin;
        LinearLayout tiaozhuan;

        public ViewHolder(View convertView) {
            img = convertView.findViewById(R.id.tasked_img);
            title = convertView.findViewById(R.id.tasked_title);
            shehetime = convertView.findViewById(R.id.tasked_shenhetime);
            sanhjin = convertView.findViewById(R.id.tasked_sangjin);
            tiaozhuan = convertView.findViewById(R.id.tianzhuan);
        }
    }

    /**
     * 更新数据接口
     */
    public interface Gengxin {
        void gengxinshuju(String num);
    }
}
