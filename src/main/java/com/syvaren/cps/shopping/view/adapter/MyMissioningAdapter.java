/*
 * Builds the rows of a list of tasks still in progress and handles their buttons. getView uses the
 * user-task state to choose the deadline text, the status text, and which of the timeout and
 * cancel views show. It calls getmitime to add the audit deadline, in hours, to the sign-up or
 * submit time. Every button in a row shares the adapter's onClick, which reads the position from
 * the view's tag. Cancel and delete send a GET request with the user token in a header and, on
 * success, call Gengxin with that position so the owner can reload. The other two buttons open the
 * task detail screen.
 */
package com.syvaren.cps.shopping.view.adapter;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.TaskingModel;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyMissioningAdapter extends BaseAdapter implements View.OnClickListener {
    Context mcontext;
    LayoutInflater inflater;
    List<TaskingModel.Mytask.DataBean> date;
    Gengxin gx;

    /**
     * Keeps the caller's list by reference, so UpDateRes changes it as well. A null list becomes
     * an empty one.
     */
    public MyMissioningAdapter(Context context, List<TaskingModel.Mytask.DataBean> dataBeans,
                               Gengxin gx) {
        this.gx = gx;
        this.mcontext = context;
        inflater = LayoutInflater.from(context);
        if (dataBeans == null) {
            date = new ArrayList<>();
        } else {
            date = dataBeans;
        }

    }

    /**
     * A null argument changes nothing. Otherwise the contents are swapped and the list redraws.
     */
    public void UpDateRes(List<TaskingModel.Mytask.DataBean> dataBeans) {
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
    public TaskingModel.Mytask.DataBean getItem(int position) {
        return date.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled row views keep their ViewHolder in the tag, so every field below is reset for
        // each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.taskinglv_layout, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(getItem(position).getTitle());
        viewHolder.sangjin.setText(getItem(position).getUnitPrice() + "元");
        Glide.with(mcontext).load(getItem(position).getCustomer().getHeadpicUrl()).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(viewHolder.img);
        String time, zhuangtai;
        int quxiaobaoming, caoshi;
        // Every branch sets all four of time, zhuangtai, caoshi and quxiaobaoming, so nothing from
        // a recycled row is left showing. Unknown states blank both texts and hide both views.
        // States 113 and 114 count from the sign-up time and 121 and 123 from the submit time.
        // Only 113 shows the cancel button, and only 123 and 114 show the timeout view.
        switch (getItem(position).getUserTask().getTaskState()) {
            case 113://待提交
                time = getmitime(getItem(position).getAuditedDeadline(), getItem(position).getUserTask().getSignTime()) + "内审核";
                // The submit deadline is shown as a raw number of hours taken from the item, with
                // no date arithmetic.
                zhuangtai = "请在" + getItem(position).getSubmitDeadline() + "小时内提交";
                caoshi = View.GONE;
                quxiaobaoming = View.VISIBLE;
                break;
            case 121://审核中
                time = getmitime(getItem(position).getAuditedDeadline(), getItem(position).getUserTask().getSubmitTime()) + "内审核";
                zhuangtai = "审核中";
                caoshi = View.GONE;
                quxiaobaoming = View.GONE;

                break;
            case 123://审核超时
                time = getmitime(getItem(position).getAuditedDeadline(), getItem(position).getUserTask().getSubmitTime()) + "内审核";
                zhuangtai = "超时未审核";
                caoshi = View.VISIBLE;
                quxiaobaoming = View.GONE;
                break;
            case 114://提交超时
                time = getmitime(getItem(position).getAuditedDeadline(), getItem(position).getUserTask().getSignTime()) + "内审核";
                zhuangtai = "超时未提交";
                caoshi = View.VISIBLE;
                quxiaobaoming = View.GONE;
                break;
            default:
                time = "";
                zhuangtai = "";
                caoshi = View.GONE;
                quxiaobaoming = View.GONE;
                break;
        }

        viewHolder.sdate.setText(time);
        viewHolder.edate.setText(zhuangtai);
        viewHolder.caoshi.setVisibility(caoshi);
        // Positions are stored in the tags on every bind so that clicks on a recycled view resolve
        // to the row it now shows.
        viewHolder.quxiao.setOnClickListener(this);
        viewHolder.quxiao.setTag(position);
        viewHolder.quxiao.setVisibility(quxiaobaoming);
        // The retry-signup and delete buttons get listeners and tags, but getView never changes
        // their visibility, so that comes from the layout.
        viewHolder.myfbatasking_congxinbaoming.setOnClickListener(this);
        viewHolder.myfbatasking_congxinbaoming.setTag(position);
        viewHolder.myfbatasking_deltask.setOnClickListener(this);
        viewHolder.myfbatasking_deltask.setTag(position);
        viewHolder.tiaozhuan.setOnClickListener(this);
        viewHolder.tiaozhuan.setTag(position);
        return convertView;
    }

    /**
     * Returns the moment that lies time hours after date2, in the same yyyy-MM-dd HH:mm:ss form.
     * Example: time 24 with a start of 10:00:00 on some day adds 24 * 3600 * 1000 = 86,400,000 ms,
     * giving 10:00:00 the next day. Parsing and formatting use the same formatter and so the same
     * default time zone.
     */
    public String getmitime(int time, String date2) {
        long endtime = time * 3600 * 1000;
        Date date1 = null;
        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date1 = fm.parse(date2);
        } catch (ParseException e) {
            // A failed parse is only logged, and the method still returns a formatted time.
            e.printStackTrace();
        }
        // an unparsable start time counts from the epoch
        long l = (date1 != null ? date1.getTime() : 0L) + endtime;
        Date date = new Date(l);
        return fm.format(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tasking_quxiao:
                // The cancel request is built from the user-task id of the row at the tagged
                // position.
                quxiaobaoming((int) view.getTag());

                break;
            case R.id.myfbatasking_deltask:
                int position = (int) view.getTag();
                sanchurenwu(position);
                break;
            // The retry-signup button and the row link both open the detail screen with the same
            // taskid and signId extras.
            case R.id.myfbatasking_congxinbaoming:
                Intent intent2 = new Intent(mcontext, NetXiangQiActivity.class);
                intent2.putExtra("taskid",date.get((int)view.getTag()).getId());
                intent2.putExtra("signId",date.get((int)view.getTag()).getUserTask().getId());
                mcontext.startActivity(intent2);
                break;

            case R.id.tianzhuan:
                Intent intent = new Intent(mcontext, NetXiangQiActivity.class);
                intent.putExtra("taskid",date.get((int)view.getTag()).getId());
                intent.putExtra("signId",date.get((int)view.getTag()).getUserTask().getId());
                mcontext.startActivity(intent);
                break;

        }
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        CircleImageView img;
        TextView title, sdate, edate, sangjin, quxiao, myfbatasking_deltask, myfbatasking_congxinbaoming;
        RelativeLayout caoshi;
        LinearLayout tiaozhuan;

        public ViewHolder(View convertView) {
            img = convertView.findViewById(R.id.tasking_img);
            title = convertView.findViewById(R.id.tasking_title);
            sdate = convertView.findViewById(R.id.tasking_startdate);
            edate = convertView.findViewById(R.id.tasking_enddate);
            sangjin = convertView.findViewById(R.id.tasking_sangjin);
            quxiao = convertView.findViewById(R.id.tasking_quxiao);
            myfbatasking_deltask = convertView.findViewById(R.id.myfbatasking_deltask);
            myfbatasking_congxinbaoming = convertView.findViewById(R.id.myfbatasking_congxinbaoming);
            caoshi = convertView.findViewById(R.id.caoshi);
            tiaozhuan = convertView.findViewById(R.id.tianzhuan);
        }
    }

    /**
     * 更新数据接口
     */
    public interface Gengxin {
        /**
         * Receives the row position, as a string, of a task that was just deleted or cancelled.
         * The owner must refresh the list itself, because the adapter does not remove the row.
         */
        void gengxinshuju(String num);
    }

    /**
     * 删除任务
     */
    private void sanchurenwu(int position) {
        // Delete uses the task's own id in the path, while cancel uses the user-task id.
        String url = AppConfig.HOST + "/shd/api/user/task/sign/delete/" + getItem(position).getId();
        Log.e("删除任务", "sanchurenwu: " + url);
        RequestParams requestParams = new RequestParams(url);
        // The request is authorized by the token that CacheInfo returns for this context.
        requestParams.addHeader("token", CacheInfo.getUserToken(mcontext));
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("删除任务", "onSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 0 counts as success: it triggers Gengxin and a success toast. Code
                    // 701 opens LoginActivity and shows the server's msg, and any other code just
                    // shows msg. A reply that is not JSON, or lacks code or msg, throws
                    // JSONException, which is only logged, so the user sees nothing.
                    if (jsonObject.getInt("code") == 0) {
                        // The position is the one read from the tag when the button was clicked.
                        gx.gengxinshuju(position + "");
                        Toast.makeText(mcontext, "删除任务成功", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getInt("code") == 701) {
                        mcontext.startActivity(new Intent(mcontext, LoginActivity.class));
                        Toast.makeText(mcontext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mcontext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure shows only a generic network-error toast, and the request
                // is not retried.
                Toast.makeText(mcontext, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            // Cancellation and completion need no handling here.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消报名
     */
    private void quxiaobaoming(int position) {
        // Cancels by user-task id, sending the same token header as delete.
        RequestParams requestParams = new RequestParams(AppConfig.HOST + "/shd/api/user/task/sign/cancel/signId/" + getItem(position).getUserTask().getId());
        requestParams.addHeader("token", CacheInfo.getUserToken(mcontext));
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reply handling follows the delete request: code 0 calls Gengxin and shows
                    // success, 701 opens LoginActivity, other codes show msg, and unparsable
                    // replies are only logged.
                    if (jsonObject.getInt("code") == 0) {
                        Log.e("取消报名", "onSuccess: " + result);
                        gx.gengxinshuju(position + "");
                        Toast.makeText(mcontext, "取消报名成功", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getInt("code") == 701) {
                        mcontext.startActivity(new Intent(mcontext, LoginActivity.class));
                        Toast.makeText(mcontext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mcontext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.e("取消报名", "JSONException: " + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are logged and shown as a generic network-error toast.
                Log.e("取消报名", "onError: " + ex.toString());
                Toast.makeText(mcontext, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
