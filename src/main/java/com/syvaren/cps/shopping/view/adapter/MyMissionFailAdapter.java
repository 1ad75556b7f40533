/*
 * Builds the rows of a list of failed tasks: each row shows the task title, the customer's head
 * picture, the audit result with any reason text and picture, and either the price or a fixed
 * message, depending on the task state. The owner supplies the list and a JUBAO callback, and
 * UpDateRes later swaps the rows in place. Clicks from every row go to the adapter's single
 * onClick. It reads the row position back from the clicked view's tag, then either hands the task
 * and customer ids to JUBAO or opens another screen with an Intent.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.TaskfailModel;
import com.syvaren.cps.shopping.view.activity.ComplaintsReportActivity;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyMissionFailAdapter extends BaseAdapter implements View.OnClickListener {
    Context mcontext;
    LayoutInflater inflater;
    List<TaskfailModel.Mytask.DataBean> date;
    JUBAO jubao;

    /**
     * The list given here is kept, not copied, so UpDateRes clears and refills the caller's own
     * list. A null list is replaced by an empty one, so getCount and getItem never see null.
     */
    public MyMissionFailAdapter(Context context, List<TaskfailModel.Mytask.DataBean> date, JUBAO jubao) {
        this.jubao = jubao;
        this.mcontext = context;
        inflater = LayoutInflater.from(context);
        if (date == null) {
            this.date = new ArrayList<>();
        } else {
            this.date = date;
        }
    }

    /**
     * A null argument leaves the rows as they were. Otherwise the contents are replaced and
     * notifyDataSetChanged makes the list redraw its visible rows.
     */
    public void UpDateRes(List<TaskfailModel.Mytask.DataBean> dataBeans) {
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
    public TaskfailModel.Mytask.DataBean getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Row views are recycled. A new view is inflated only when there is none to reuse, and its
        // ViewHolder is stored in the tag so later calls skip the findViewById lookups. A reused
        // view still carries the previous row's text and visibility, so each field below must be
        // set again for this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.taskfaillv_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        viewHolder.title.setText(getItem(position).getTitle());
        // The portrait icon is shown both while the head picture loads and if it fails to load.
        Glide.with(mcontext).load(getItem(position).getCustomer().getHeadpicUrl()).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(viewHolder.img);
        if (getItem(position).getUserTask().getAuditDatas() != null) {
            Log.e("测试", "getView: " + getItem(position).getUserTask().getAuditDatas().size());
            // With two or more audit entries, the first entry's value is shown as text next to a
            // picture whose path is the second entry's value appended to the attachment path on
            // HOST. With exactly one entry of type 1, only the text is shown, in the other text
            // view. Example: entries with values "blurry" and "abc" show "blurry" and load HOST +
            // "/attach/attachment/ajax/visit/abc".
            if (getItem(position).getUserTask().getAuditDatas().size() > 0) {
                int type = getItem(position).getUserTask().getAuditDatas().get(0).getType();
                if (getItem(position).getUserTask().getAuditDatas().size() > 1) {
                    viewHolder.yuanyin.setVisibility(View.GONE);
                    viewHolder.yuanyin2.setVisibility(View.VISIBLE);
                    viewHolder.yuanyinimg.setVisibility(View.VISIBLE);
                    String yuanyin = getItem(position).getUserTask().getAuditDatas().get(0).getValue();
                    viewHolder.yuanyin2.setText(yuanyin);
                    String pic = getItem(position).getUserTask().getAuditDatas().get(1).getValue();
                    Glide.with(mcontext).load(AppConfig.HOST + "/attach/attachment/ajax/visit/" + pic).into(viewHolder.yuanyinimg);
                } else if (getItem(position).getUserTask().getAuditDatas().size() == 1 && type == 1) {
                    viewHolder.yuanyin.setVisibility(View.VISIBLE);
                    viewHolder.yuanyin2.setVisibility(View.GONE);
                    viewHolder.yuanyinimg.setVisibility(View.GONE);
                    String yuanyin = getItem(position).getUserTask().getAuditDatas().get(0).getValue();
                    viewHolder.yuanyin.setText(yuanyin);
                }
            }

        }
        // In this state the reason views are hidden even if the block above just showed them, and
        // the price and time views get fixed messages. Every other state shows the unit price with
        // a currency suffix and the audit time.
        if (date.get(position).getTaskState() == 114) {
            viewHolder.yuanyin.setVisibility(View.GONE);
            viewHolder.yuanyin2.setVisibility(View.GONE);
            viewHolder.yuanyinimg.setVisibility(View.GONE);
            viewHolder.time.setText("审核已经超时,任务归档为未通过");
            viewHolder.sangjin.setText("审核超时");
        } else {
            viewHolder.sangjin.setText(getItem(position).getUnitPrice() + "元");
            viewHolder.time.setText("于" + getItem(position).getUserTask().getAuditTime() + "审核");
        }
        // The position is stored in the tag on every bind because the view may be recycled for
        // another row; onClick reads it back to find the right item.
        viewHolder.jubao.setOnClickListener(this);
        viewHolder.jubao.setTag(position);
        // For these rows the view-report button is always hidden and the complaint button always
        // shown.
        viewHolder.chakan.setVisibility(View.GONE);
        viewHolder.jubao.setVisibility(View.VISIBLE);
        viewHolder.tiaozhuan.setOnClickListener(this);
        viewHolder.tiaozhuan.setTag(position);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id and reads the row position from the tag that getView
        // stored.
        switch (view.getId()) {
            case R.id.taskfail_jubaoweiquan:

                int position = (int) view.getTag();
                // The complaint itself is left to the owner, which receives the user-task id and
                // the customer id as a string.
                jubao.weiquan(getItem(position).getUserTask().getId(), getItem(position).getCustomer().getId() + "");
                break;
            case R.id.taskmsglv_cakanjubaoweiquan:
                //查看举报结果
                Intent intent = new Intent(mcontext, ComplaintsReportActivity.class);
                intent.putExtra("taskid", date.get((int) view.getTag()).getUserTask().getId());
                mcontext.startActivity(intent);
                break;
            case R.id.tianzhuan:
                Intent intent1 = new Intent(mcontext, NetXiangQiActivity.class);
                // The detail screen gets both the task id and the user-task id, under the keys
                // taskid and signId.
                intent1.putExtra("taskid", date.get((int) view.getTag()).getId());
                intent1.putExtra("signId", date.get((int) view.getTag()).getUserTask().getId());
                mcontext.startActivity(intent1);
                break;
        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        CircleImageView img;
        TextView title, time, yuanyin, sangjin, jubao, chakan, yuanyin2;
        ImageView yuanyinimg;
        LinearLayout tiaozhuan;

        public ViewHolder(View convertView) {
            img = convertView.findViewById(R.id.taskfail_img);
            title = convertView.findViewById(R.id.taskfail_title);
            time = convertView.findViewById(R.id.taskfail_shenhetime);
            yuanyin = convertView.findViewById(R.id.taskfail_yuanyin);
            yuanyin2 = convertView.findViewById(R.id.taskfail_yuanyin2);
            sangjin = convertView.findViewById(R.id.tasking_sangjin);
            jubao = convertView.findViewById(R.id.taskfail_jubaoweiquan);
            chakan = convertView.findViewById(R.id.taskmsglv_cakanjubaoweiquan);
            yuanyinimg = convertView.findViewById(R.id.taskfail_yuanyinimg);
            tiaozhuan = convertView.findViewById(R.id.tianzhuan);
        }
    }

    /**
     * 维权
     */
    public interface JUBAO {
        /**
         * Receives the user-task id first and the customer id second, in the order onClick passes
         * them.
         */
        void weiquan(String taskid, String id);
    }

}
