/*
 * Binds task sign-up rows to list items. Each row shows the customer's avatar, nickname and UID,
 * plus a status label and timing text chosen by the row's numeric taskState. Row clicks open
 * detail screens, and only state 124 rows show a report or view-report button. All clicks go to
 * one onClick, which finds the row from the position kept in the view's tag. Report taps go to the
 * JUBAO host.
 */
package com.syvaren.cps.shopping.view.activity;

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
import com.syvaren.cps.shopping.model.TaskMsgModel;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

class TaskMsgAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Owned by the adapter. UpDate refills it with a copy and never keeps the caller's list.
     */
    List<TaskMsgModel.DataBean.DatasBean> date;
    LayoutInflater inflater;
    Context mContext;
    JUBAO jubao;
    /**
     * Implemented by the host screen, which receives the user-task id and the customer id of the
     * row being reported.
     */
    public  interface JUBAO{
        void weiquan(String data,String userid);
    }

    public TaskMsgAdapter(List<TaskMsgModel.DataBean.DatasBean> date, Context context, JUBAO jubao) {
        inflater = LayoutInflater.from(context);
        this.jubao = jubao;
        this.mContext=context;
        // A null list becomes an empty one, so getCount and UpDate always have a list to work on.
        if (date != null) {
            this.date = date;
        } else {
            this.date = new ArrayList<>();
        }
    }

    /**
     * Null input is ignored and the current rows are kept. Otherwise the contents are swapped and
     * the list redrawn.
     */
    public void UpDate(List<TaskMsgModel.DataBean.DatasBean> data) {
        if (data != null) {
            date.clear();
            date.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return date != null ? date.size() : 0;
    }

    @Override
    public TaskMsgModel.DataBean.DatasBean getItem(int i) {
        return date.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids are not stable across refreshes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Inflates only when no recycled view is offered and reuses the holder stored in its tag
        // otherwise.
        if (view == null) {
            view = inflater.inflate(R.layout.taskmsglv_layout, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The default portrait icon shows while loading and if the avatar fails.
        Glide.with(mContext).load(date.get(i).getCustomer().getHeadpicUrl()).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(holder.img);
        holder.title.setText("提交用户:" + date.get(i).getCustomer().getNickname() + "(UID:" + date.get(i).getCustomer().getId() + ")");
        int state = date.get(i).getTaskState();
        holder.tianzhuan.setOnClickListener(this);
        // The row position is kept in the tag so onClick can look up the row.
        holder.tianzhuan.setTag(i);
        // Both report buttons are hidden on every bind, because a recycled view may have shown
        // them for an earlier state 124 row.
        holder.jibao.setVisibility(View.GONE);
        holder.cakanjubao.setVisibility(View.GONE);

        switch (state) {
            case 110:
                holder.tishi.setText("审核通过");
                holder.shenhe.setText("审核时间" + date.get(i).getUserTask().getAuditTime());
                break;
            case 113:
                holder.tishi.setText("已经报名");
                holder.shenhe.setText("将在" + date.get(i).getSubmitDeadline() + "小时内提交");
                break;
            case 114:
                holder.tishi.setText("审核超时");
                holder.shenhe.setText("审核已经超时,任务归档为未通过");
                break;
            case 121:
                holder.tishi.setText("等待审核");
                holder.shenhe.setText("请在" + date.get(i).getAuditedDeadline() + "小时内审核");
                break;
            case 123:
                holder.tishi.setText("审核超时");
                holder.shenhe.setText("审核已经超时,任务归档为未通过");
                break;
            case 120:
                holder.tishi.setText("审核通过");
                holder.shenhe.setText("审核时间" + date.get(i).getUserTask().getAuditTime());
                break;
            case 124:
                holder.tishi.setText("审核失败");
                holder.shenhe.setText("审核时间" + date.get(i).getUserTask().getAuditTime());
                // A row without a task report gets the report button, and one with a report gets
                // the view-report button.
                if (date.get(i).getTaskReport() == null) {
                    holder.jibao.setVisibility(View.VISIBLE);
                } else {
                    holder.cakanjubao.setVisibility(View.VISIBLE);
                }
                holder.cakanjubao.setOnClickListener(this);
                holder.jibao.setOnClickListener(this);
                holder.jibao.setTag(i);
                holder.cakanjubao.setTag(i);
                break;
        }


        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tianzhuan:
                // Rows in state 113 do nothing on tap. Every other state opens TiJiaoMsgActivity
                // with the row id and the user-task id.
                if (date.get((int) v.getTag()).getTaskState() != 113) {
                    Intent intent = new Intent(mContext, TiJiaoMsgActivity.class);
                    intent.putExtra("taskid", date.get((int) v.getTag()).getId());
                    intent.putExtra("signId", date.get((int) v.getTag()).getUserTask().getId());
                    mContext.startActivity(intent);
                }
                break;
            case R.id.taskmsglv_jubaoweiquan:
                // The host receives the user-task id and the customer id and opens its report
                // dialog.
                jubao.weiquan(date.get((int) v.getTag()).getUserTask().getId(), String.valueOf( date.get((int) v.getTag()).getCustomer().getId()));
                break;
            case R.id.taskmsglv_cakanjubaoweiquan:
                // The user-task id is passed under the key "taskid" to show the existing report.
                Intent intent = new Intent(mContext,ComplaintsReportActivity.class);
                intent.putExtra("taskid", date.get((int) v.getTag()).getUserTask().getId());
                mContext.startActivity(intent);
                break;
        }
    }

    class ViewHolder {
        CircleImageView img;
        TextView title, shenhe, tishi, jibao, cakanjubao;
        LinearLayout tianzhuan;

        public ViewHolder(View view) {
            img = view.findViewById(R.id.taskmsglv_img);
            title = view.findViewById(R.id.taskmsglv_title);
            shenhe = view.findViewById(R.id.taskmsglv_shenhetime);
            tishi = view.findViewById(R.id.taskmsglv_tishi);
            jibao = view.findViewById(R.id.taskmsglv_jubaoweiquan);
            cakanjubao = view.findViewById(R.id.taskmsglv_cakanjubaoweiquan);
            tianzhuan = view.findViewById(R.id.tianzhuan);
        }
    }
}
