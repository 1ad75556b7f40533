/*
 * Lists BeiJuBaoModel.DataBean.DatasBean report records in a ListView, showing a customer avatar,
 * task title, source, report time, report text and image, plea text and image, and the judgement
 * state. The list and a role value come from the constructor, and UpDate refills the list in
 * place. getView recycles rows through a ViewHolder and toggles the check icon and plea views
 * according to the record's state string. A tap on the check icon hands the record id to the
 * BianShu callback, and a tap on the view-task text opens NetXiangQiActivity for the record's
 * task; both find the record by the position stored in the view tag.
 */
package com.syvaren.cps.shopping.view.adapter;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.BeiJuBaoModel;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyJuBaoAdapter extends BaseAdapter implements View.OnClickListener{
    /**
     * Compared only with 1: in state "1" a role of 1 hides the check icon, and any other role
     * shows it.
     */
    private final int role;

    /**
     * Null input is ignored; the list reference stays the same and only its contents change.
     */
    public void UpDate(List<BeiJuBaoModel.DataBean.DatasBean> date) {
        if (date != null) {
            this.dates.clear();
            this.dates.addAll(date);
            notifyDataSetChanged();
        }
    }


    /**
     * Receives the id of the record whose check icon was tapped.
     */
    public interface BianShu {
        void bianshumsg(String postid);
    }

    BianShu shu;
    LayoutInflater inflater;
    List<BeiJuBaoModel.DataBean.DatasBean> dates;
    Context mContext;
    /**
     * A null list becomes a new empty list, so dates is never null afterwards.
     */
    public MyJuBaoAdapter(List<BeiJuBaoModel.DataBean.DatasBean> dates, Context context, BianShu shu, int role){
        this.shu = shu;
        this.role = role;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        if(dates != null){
            this.dates = dates;
        }else{
            this.dates = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        if(dates != null){
            return dates.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e("我被举报", "getView: 我是断点");
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.beijubaolv_layout,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Customer, task and report data are read without null checks, so a record missing any of
        // them throws while binding.
        String img = dates.get(position).getCustomer().getHeadpicUrl();
        Glide.with(mContext).load(img).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(viewHolder.headeric);

        // When the stored user id matches the task creator, the source is labelled 来自会员, otherwise
        // 来自商家; both labels show the creator's id.
        if (CacheInfo.getUserID(mContext).equals(dates.get(position).getTask().getCreateUser())){
            viewHolder.user.setText("来自会员:UID"+dates.get(position).getTask().getCreateUser());
        }else {
            viewHolder.user.setText("来自商家:UID"+dates.get(position).getTask().getCreateUser());
        }
        String time =dates.get(position).getReportTime();
        viewHolder.jubaotime.setText("举报时间:"+time);

        // Report data must hold at least two entries: index 0 is the report text and index 1 an
        // attachment name.
        String value1 =  dates.get(position).getReportDatas().get(0).getValue();
        viewHolder.yuanyintext.setText("举报内容:"+value1);

        String value2 =dates.get(position).getReportDatas().get(1).getValue();
        // The attachment name is appended to the host path, so a name of a.png loads HOST +
        // /attach/attachment/ajax/visit/a.png.
        Glide.with(mContext).load(AppConfig.HOST + "/attach/attachment/ajax/visit/"+value2).into(viewHolder.yuanyinimg);

        String pingpanstate = dates.get(position).getState();
        // For task code T1 and title Sale, the row title reads [T1]Sale.
        String s ="["+dates.get(position).getTask().getTaskCode()+"]"+dates.get(position).getTask().getTitle();
        viewHolder.title.setText(s);
// 状态判断，若为1代表等待辩诉，若为2代表等待评判，若为3代表已评判，需判断胜诉还是败诉
        if(pingpanstate.equals("1")){

            // Both branches end with the plea views hidden and the state text set to 等待辩诉 by the
            // lines after this block.
            if(role == 1){
                viewHolder.checkimg.setVisibility(View.GONE);
                viewHolder.bianshutext.setVisibility(View.GONE);
                viewHolder.bianshuimg.setVisibility(View.GONE);
                viewHolder.pingpanstate.setText("等待辩诉");
            }else {
                viewHolder.checkimg.setVisibility(View.VISIBLE);
            }
            viewHolder.bianshutext.setVisibility(View.GONE);
            viewHolder.bianshuimg.setVisibility(View.GONE);
            viewHolder.pingpanstate.setText("等待辩诉");
        }else if(pingpanstate.equals("2")||pingpanstate.equals("3")){
            viewHolder.checkimg.setVisibility(View.GONE);
            // When plea data is present, it must hold at least two entries: text at 0 and an
            // attachment name at 1. When it is absent, the plea views are hidden.
            if (dates.get(position).getPleaDatas() != null){
                viewHolder.bianshutext.setVisibility(View.VISIBLE);
                viewHolder.bianshuimg.setVisibility(View.VISIBLE);

                String bianshutext = dates.get(position).getPleaDatas().get(0).getValue();
                String bianshuimg = dates.get(position).getPleaDatas().get(1).getValue();
                viewHolder.bianshutext.setText("辩诉内容:"+bianshutext);
                Glide.with(mContext).load(AppConfig.HOST + "/attach/attachment/ajax/visit/"+bianshuimg).into(viewHolder.bianshuimg);
            }else {
                viewHolder.bianshutext.setVisibility(View.GONE);
                viewHolder.bianshuimg.setVisibility(View.GONE);
            }
            if(pingpanstate.equals("3")){
                // Win or loss is decided by comparing the recorded winner with the stored user id;
                // a null winner throws here.
                if(dates.get(position).getWinner().equals(CacheInfo.getUserID(mContext))){
                    viewHolder.pingpanstate.setText("已评判(胜诉)");
                }else {
                    viewHolder.pingpanstate.setText("已评判(败诉)");
                }
            }else if(pingpanstate.equals("2"))
            {
                viewHolder.pingpanstate.setText("等待评判");
            }

        }
        // Listeners and position tags are reset on every bind so recycled rows act on their
        // current record.
        viewHolder.checkimg.setOnClickListener(this);
        viewHolder.checkimg.setTag(position);
        viewHolder.cakantijiao.setOnClickListener(this);
        viewHolder.cakantijiao.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // One listener serves both views, so the view id decides whether to call back or open the
        // task page.
        switch (v.getId()){
            case R.id.check_img:
                shu.bianshumsg(dates.get((Integer)v.getTag()).getId());
                break;
            case R.id.cakantijiao:
                Intent intent = new Intent(mContext,NetXiangQiActivity.class);
                // The record's task id, not its own id, goes in the taskid extra.
                intent.putExtra("taskid",dates.get((Integer)v.getTag()).getTaskId());
                intent.putExtra("signId","");
                mContext.startActivity(intent);
                break;
        }
    }

    class ViewHolder {
        CircleImageView headeric;
        TextView title;
        TextView user;
        TextView jubaotime;
        TextView yuanyintext;
        TextView bianshutext;
        TextView cakantijiao;
        ImageView yuanyinimg;
        ImageView bianshuimg;
        ImageView checkimg;
        TextView pingpanstate;
        public ViewHolder(View view) {
            headeric = view.findViewById(R.id.beijubao_header);
            title = view.findViewById(R.id.beijubao_title);
            user = view.findViewById(R.id.beijubao_user);
            jubaotime = view.findViewById(R.id.beijubao_jubao);
            yuanyintext = view.findViewById(R.id.beijubao_yuanyintext);
            bianshutext = view.findViewById(R.id.beijubao_bianshutext);
            cakantijiao = view.findViewById(R.id.cakantijiao);
            yuanyinimg = view.findViewById(R.id.beijubao_yuanyinimg);
            bianshuimg = view.findViewById(R.id.checked_img);
            checkimg = view.findViewById(R.id.check_img);
            pingpanstate = view.findViewById(R.id.pingpanstate);
        }
    }
}
