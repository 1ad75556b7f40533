/*
 * Backs a list of tasks the user published. Each task's numeric state picks a status label, an
 * action caption, a colour and whether the pending-review line shows. getView binds one row and
 * tags its three clickable views with the row position; onClick reads that tag back to open a
 * detail screen or to send a cancel or delete request. Both requests carry the cached user token
 * as a header. A zero code reports "200" through the VuleCalBack passed to the constructor, and a
 * 701 code opens the login screen.
 */
package com.syvaren.cps.shopping.view.adapter;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.RenWuGuanLi;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.activity.TaskMsgActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click listener for every row, so one onClick serves all rows and tells them
 * apart by view id and tag.
 */
public class RenWuGuanLiAdapter extends BaseAdapter implements View.OnClickListener {
    Context mContext;
    /**
     * Rows in display order; positions used as view tags index into this list, so it must not
     * change between binding and clicking.
     */
    List<RenWuGuanLi.shuju.DataBean> data;
    LayoutInflater inflater;

    /**
     * A null list is replaced by an empty one, so getView, UpDate and onClick never see null; a
     * non-null list is kept as given rather than copied.
     */
    public RenWuGuanLiAdapter( List<RenWuGuanLi.shuju.DataBean> data,Context mContext, VuleCalBack callback) {
        this.callback=callback;
        this.mContext = mContext;
        inflater=LayoutInflater.from(mContext);

        if (data==null){
            this.data= new ArrayList<>();
        }else {
            this.data=data;
        }
    }

    @Override
    public int getCount() {
        if (data!=null)
            return data.size();
        else
            return 0;

    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the held list is emptied and
     * refilled in place, then the list view is told to redraw.
     */
    public void UpDate(List<RenWuGuanLi.shuju.DataBean> data){
        if ( data!= null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();

        }

    }


    @Override
    public RenWuGuanLi.shuju.DataBean getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow a task after UpDate reorders the
        // rows.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only when a
        // row is first inflated.
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.renwuguanlilv_layout, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        String task_state_txt ;
        String task_info_text ;
        int task_info_color ;
        boolean task_info_btn_enabled;
        int task_xiangqin_auditvisibility;

        // Each state code sets five values together. For example, 221 gives the label "[未审核]", the
        // caption "删除任务", a grey and disabled detail view and a hidden review line, while 220
        // gives "已审核", "取消发布", blue and enabled. Any unlisted code falls to the default, which
        // shows "异常状态" with the cancel caption.
        switch(data.get(i).getTaskState()) {
            case 200:
                task_state_txt = "已完成" ;
                task_info_text = "取消发布" ;
                task_info_color = Color.BLUE ;
                task_info_btn_enabled = true ;
                task_xiangqin_auditvisibility = View.VISIBLE ;
                break ;
            case 221:
                task_state_txt = "未审核" ;
                task_info_text = "删除任务" ;
                task_info_color = Color.parseColor("#cccccc") ;
                task_info_btn_enabled = false ;
                task_xiangqin_auditvisibility = View.GONE ;
                break ;
            case 211:
                task_state_txt = "未缴费" ;
                task_info_text = "删除任务" ;
                task_info_color = Color.parseColor("#cccccc") ;
                task_info_btn_enabled = false ;
                task_xiangqin_auditvisibility = View.GONE ;
                break ;
            case 223:
                task_state_txt = "未通过审核" ;
                task_info_text = "删除任务" ;
                task_info_color = Color.parseColor("#cccccc") ;
                task_info_btn_enabled = false ;
                task_xiangqin_auditvisibility = View.GONE ;
                break ;
            case 220:
                task_state_txt = "已审核" ;
                task_info_text = "取消发布" ;
                task_info_color = Color.BLUE ;
                task_info_btn_enabled = true ;
                task_xiangqin_auditvisibility = View.VISIBLE ;
                break ;
            case 241:
                task_state_txt = "已中止" ;
                task_info_text = "删除任务" ;
                task_info_color = Color.BLUE ;
                task_info_btn_enabled = true ;
                task_xiangqin_auditvisibility = View.VISIBLE ;
                break ;
            case 240:
                task_state_txt = "已取消" ;
                task_info_text = "删除任务" ;
                task_info_color = Color.BLUE ;
                task_info_btn_enabled = true ;
                task_xiangqin_auditvisibility = View.VISIBLE ;
                break ;
            default:
                task_state_txt = "异常状态" ;
                task_info_text = "取消发布" ;
                task_info_color = Color.BLUE ;
                task_info_btn_enabled = true ;
                task_xiangqin_auditvisibility = View.VISIBLE ;
                break ;
        }



        // The status label is wrapped in square brackets, for example "[已完成]" for state 200.
        holder.taskState.setText("["+task_state_txt+"]");
        holder.title.setText(getItem(i).getTitle());
        // The unit price and remaining count are shown with their units appended, so a price of 5
        // reads "5元".
        holder.sangjin.setText(getItem(i).getUnitPrice()+"元");
        holder.shengyu.setText(getItem(i).getRemainVolume()+"人");
        // The listener and the position tag are set again on every bind, because a recycled row
        // would otherwise keep the position of the row it last showed.
        holder.xiangqing.setOnClickListener(this);
        holder.xiangqing.setTag(i);
        // The enabled flag and colour go to the detail view, while the caption from the switch
        // goes to the cancel/delete view.
        holder.xiangqing.setEnabled(task_info_btn_enabled);
        holder.xiangqing.setTextColor(task_info_color);
        holder.quxiao.setOnClickListener(this);
        holder.quxiao.setTag(i);
        holder.quxiao.setText(task_info_text);
        holder.tiaozhuan.setOnClickListener(this);
        holder.tiaozhuan.setTag(i);
        holder.remainAudit.setText("有"+getItem(i).getRemainAuditTask()+"个人需要审核");
        // The review line shows only for states that leave it VISIBLE, which are 200, 220, 240,
        // 241 and unknown codes.
        holder.remainAudit.setVisibility(task_xiangqin_auditvisibility);




        return view;
    }

    @Override
    public void onClick(View view) {
        // The tag on each clicked view is the Integer position set in getView, and it is cast back
        // here to find the task.
        switch (view.getId()) {
            case R.id.myfbatask_xiangqing:
                Intent intent2 = new Intent(mContext, TaskMsgActivity.class);
                intent2.putExtra("taskid", data.get((Integer) view.getTag()).getId());
                mContext.startActivity(intent2);
                break;
            case R.id.tianzhuan:
                Intent intent = new Intent(mContext, NetXiangQiActivity.class);
                intent.putExtra("taskid", data.get((Integer) view.getTag()).getId());
                // NetXiangQiActivity gets an empty signId along with the task id.
                intent.putExtra("signId","");
                mContext.startActivity(intent);
                break;
            case R.id.myfbatask_quxiao:
                int task_state_code = data.get((Integer) view.getTag()).getTaskState() ;

                // States 221, 211, 223, 240 and 241 go to delete, and all others, including 200,
                // 220 and unknown codes, go to cancel. For example, 240 deletes and 220 cancels,
                // which matches the caption each state shows.
                if(task_state_code == 221 || task_state_code == 211 || task_state_code == 223 || task_state_code == 240 || task_state_code == 241)
                    delete((Integer) view.getTag());
                else
                    quxiao((Integer) view.getTag());

                break;
        }
    }

    /**
     * Set once in the constructor; both requests call it only when the server answers with code 0.
     */
    VuleCalBack callback;

    /**
     * finsh receives "200" after a successful cancel or delete.
     */
    public interface  VuleCalBack{
        void finsh(String code);
    }

    //取消任务
    private void quxiao(int line) {

        // Cancel is a GET with the task id appended to the path, and the user's token goes in a
        // "token" header.
        RequestParams requestParams = new RequestParams(AppConfig.HOST + "/shd/api/user/task/cancel/" + data.get(line).getId());
        requestParams.addHeader("token", CacheInfo.getUserToken(mContext));

        // The request runs asynchronously, so the click returns before any reply arrives.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    // Code 0 means success and 701 sends the user to login; every other code shows
                    // the server's msg. A reply that is not valid JSON, or lacks code, only prints
                    // a stack trace and shows nothing.
                    if (json.getInt("code") == 0) {
                        callback.finsh("200");
                        Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT).show();
                    } else if (json.getInt("code") == 701) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Any transport failure shows the same generic network-error toast, whatever the
                // throwable.
                Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }



    /**
     * Deletion is refused while reviews remain: remainAuditTask is a string parsed as an int. For
     * example, "3" shows a toast and sends no request, while "0" or null lets the request go
     * ahead.
     */
    private void delete(int line) {

        if(data.get(line).getRemainAuditTask() != null && Integer.parseInt(data.get(line).getRemainAuditTask()) > 0){
            Toast.makeText(mContext, "全部审核完成才可删除任务", Toast.LENGTH_SHORT).show();
            return ;
        }

        // Delete uses a different path from cancel but the same token header and the same reply
        // handling.
        RequestParams requestParams = new RequestParams(AppConfig.HOST + "/shd/api/tasks/delete/" + data.get(line).getId());
        requestParams.addHeader("token", CacheInfo.getUserToken(mContext));

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getInt("code") == 0) {
                        callback.finsh("200");
                        Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                    } else if (json.getInt("code") == 701) {
                        mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



    /**
     * Caches the row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView title;
        TextView sangjin;
        TextView shengyu;
        TextView xiangqing;
        TextView quxiao;
        LinearLayout tiaozhuan;
        TextView remainAudit ;
        TextView taskState ;

        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.myfbatask_title);
            sangjin = (TextView) view.findViewById(R.id.myfbatask_sangjin);
            shengyu = (TextView) view.findViewById(R.id.myfbatask_shengyu);
            xiangqing = (TextView) view.findViewById(R.id.myfbatask_xiangqing);
            quxiao = (TextView) view.findViewById(R.id.myfbatask_quxiao);
            remainAudit = (TextView) view.findViewById(R.id.myfbatask_shengyushenhe);
            // The whole LinearLayout is clickable and opens NetXiangQiActivity for the row's task.
            tiaozhuan = (LinearLayout) view.findViewById(R.id.tianzhuan);
            taskState = (TextView)view.findViewById(R.id.myfbatask_task_state);
        }
    }
}
