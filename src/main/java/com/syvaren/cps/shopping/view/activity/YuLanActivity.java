/*
 * Shows a read-only preview of a task that arrives as a JSON string. onCreate parses the "context"
 * intent extra into a fabuenwumodel; initview then fills the header text views and hands the task
 * steps to YuLanAdapter, and setpview turns the category ID into a label. The adapter picks one of
 * six row layouts per step from its step ID. For each row it binds the step number, the first step
 * datum as text and, for image rows, the second datum as an attachment path loaded with Glide.
 * Every control in the rows shares one click handler that only shows a toast, so nothing can be
 * done from this screen. The model is parsed once in onCreate and must be set before initview and
 * setpview read it.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.fabuenwumodel;
import com.syvaren.cps.shopping.view.ListViewForScrollView;
import com.syvaren.cps.shopping.view.custom.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends TakePhotoActivity, but the only photo callback it overrides just passes the result to
 * the superclass.
 */
public class YuLanActivity extends TakePhotoActivity {

    /**
     * Raw JSON from the "context" extra, kept alongside the parsed model that every fill method
     * reads.
     */
    private String taskJson;
    fabuenwumodel jsonmodel;
    private TextView yulan_title;
    private TextView yulan_name;
    private TextView yulan_money;
    private TextView yulan_taskmsg;
    private TextView yulan_tasktext;
    private ListViewForScrollView lv;
    private TextView xuansangid;
    private TextView yulan_type;
    private CircleImageView header_img;

    /**
     * Sizes a ListView to the full height of its rows by measuring each one with unspecified
     * constraints, summing the heights and adding one divider per gap. For example, three rows of
     * 100px with a 2px divider give 300 + 2 × 2 = 304. It is static so any ListView can use it,
     * and it returns without change when no adapter is set yet.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        //获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh through the adapter with no recycled view, so the measured size
        // is that of a fully bound row.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            //计算子项View的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        // The existing layout params are edited in place and keep their width; only the height is
        // replaced.
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);

        // Setting the params back is what makes the view request a new layout; changing the height
        // field alone would not resize it on screen.
        listView.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById call below, or the lookups return
        // null.
        setContentView(R.layout.activity_yu_lan);
        TextView promptTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView back = (ImageView) findViewById(R.id.toolbar_return_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        promptTitle.setText("任务详情");
        // The whole task arrives as one JSON string under the "context" key rather than as
        // separate extras.
        taskJson = getIntent().getStringExtra("context");

        // The model has to be parsed before initview, because initview and setpview read it
        // straight away.
        jsonmodel = new Gson().fromJson(taskJson, fabuenwumodel.class);
        initview();
    }

    /*给布局填充数据*/
    private void initview() {

        header_img = (CircleImageView) findViewById(R.id.yulan_img);
        xuansangid = (TextView) findViewById(R.id.xuansangid);
        yulan_type = (TextView) findViewById(R.id.yulan_type);
        yulan_name = (TextView) findViewById(R.id.yulan_name);
        yulan_name.setText(jsonmodel.getName());
        yulan_money = (TextView) findViewById(R.id.yulan_money);
        // The unit price is shown as-is with a yuan suffix; no formatting or rounding is applied.
        yulan_money.setText(jsonmodel.getUnitPrice() + "元");
        yulan_title = (TextView) findViewById(R.id.yulan_title);
        yulan_title.setText(jsonmodel.getTitle());
        yulan_taskmsg = (TextView) findViewById(R.id.yulan_taskmsg);
        // Builds the progress line with the completed count fixed at 0 and the remaining count
        // taken from the volume. For example, volume 50, submit deadline 24 and audit deadline 48
        // give "已完成0个，剩余50个。24小时内提交,48小时内审核!".
        yulan_taskmsg.setText("已完成0个，剩余" + jsonmodel.getVolume() + "个。" + jsonmodel.getSubmitDeadline() + "小时内提交," + jsonmodel.getAuditedDeadline() + "小时内审核!");
        yulan_tasktext = (TextView) findViewById(R.id.yulan_tasktext);
        yulan_tasktext.setText(jsonmodel.getDescription());
        lv = (ListViewForScrollView) findViewById(R.id.yulan_lv);
        setListViewHeightBasedOnChildren(lv);
        // The adapter replaces a null step list with an empty one, so a task without steps shows
        // an empty list.
        lv.setAdapter(new YuLanAdapter(jsonmodel.getTaskSteps(), YuLanActivity.this));

        // Runs last because it writes to yulan_type, which is looked up earlier in this method.
        setpview();
    }

    /*判断请求的类型*/
    private void setpview() {

        // A switch on a String compares with equals. A category ID that matches none of the cases
        // leaves the type label with whatever text the layout gives it.
        switch (jsonmodel.getCategoryId()) {
            case "297e0fb668177db50168177dc99b0000"://下载app
                yulan_type.setText("下载APP");
                break;
            case "297e0fb668177e3f0168177e5dc10000"://账号注册
                yulan_type.setText("账号注册");
                break;
            case "297e0fb668177eae0168177ece740000"://认证绑卡
                yulan_type.setText("认证绑卡");
                break;
            case "297e0fb668177f130168177f27ec0000"://电商相关
                yulan_type.setText("电商相关");
                break;
            case "297e0fb66817805f0168178075f40000"://简单关注
                yulan_type.setText("简单关注");
                break;
            case "297e0fb66817830001681783118b0000"://简单转发
                yulan_type.setText("简单转发");
                break;
            case "297e0fb6681780c801681780dc0a0000"://简单投票
                yulan_type.setText("简单投票");
                break;
            case "297e0fb668178145016817815be80000"://简单采集
                yulan_type.setText("简单采集");
                break;
            case "297e0fb6681781af01681781c5900000"://社交分享
                yulan_type.setText("社交分享");
                break;
            case "297e0fb66817820001681782134f0000"://其他任务
                yulan_type.setText("其他任务");
                break;
        }


    }

    @Override
    public void takeSuccess(TResult result) {
        // Only delegates, so a photo taken here has no effect on this screen.
        super.takeSuccess(result);

    }


    //listview  适配器
    class YuLanAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * The context is used both for Glide requests and for the toast in onClick.
         */
        Context context;
        LayoutInflater inflater;
        /**
         * Never null after the constructor, which substitutes an empty list for null input.
         */
        List<fabuenwumodel.TaskStepsBean> date;

        public YuLanAdapter(List<fabuenwumodel.TaskStepsBean> date, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (date == null) {
                this.date = new ArrayList<>();
            } else {
                this.date = date;
            }
        }

        @Override
        public int getCount() {
            // One row per task step, in list order.
            return date != null ? date.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return date.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The view holder pattern is used here. A new row is inflated for its type and gets
            // its holder stored as the tag; a recycled row reuses that tag. ListView only passes
            // back a convertView made for the same view type, which is why each cast to a holder
            // matches. Every type reads getStepDatas().get(0) for its text, and types 1, 2 and 4
            // also read get(1) as an image path, so those steps need that many data entries.
            if (view == null) {
                int type = getItemViewType(i);
                switch (type) {
                    case 0:
                        // Passing the parent with attachToRoot false applies the row's XML layout
                        // params without adding the row, because ListView adds it itself.
                        view = inflater.inflate(R.layout.yulan1_layout, viewGroup, false);
                        SetpOneViewHolder viewHolder1 = new SetpOneViewHolder(view);
                        viewHolder1.buhao.setText("" + date.get(i).getRank());//步骤的步号
                        viewHolder1.title.setText(date.get(i).getStepDatas().get(0).getValue());//步骤内容
                        viewHolder1.bt.setOnClickListener(this);
                        view.setTag(viewHolder1);
                        break;
                    case 1:
                        view = inflater.inflate(R.layout.yulan2_layout, viewGroup, false);
                        SetpTwoViewHolder viewHolder2 = new SetpTwoViewHolder(view);
                        viewHolder2.buhao.setText("" + date.get(i).getRank());
                        viewHolder2.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        // The image URL is AppConfig.HOST, then "/attach/attachment/ajax/visit/",
                        // then the second datum's value. A value of "abc" gives HOST +
                        // "/attach/attachment/ajax/visit/abc".
                        Glide.with(context).load(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getStepDatas().get(1).getValue()).into(viewHolder2.img);
                        view.setTag(viewHolder2);
                        break;
                    case 2:
                        view = inflater.inflate(R.layout.yulan3_layout, viewGroup, false);
                        SetpThreeViewHolder viewHolder3 = new SetpThreeViewHolder(view);
                        viewHolder3.buhao.setText("" + date.get(i).getRank());
                        viewHolder3.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        ////二维码
                        String er_url = date.get(i).getStepDatas().get(1).getValue();
                        Glide.with(context).load(AppConfig.HOST + "/attach/attachment/ajax/visit/" + er_url).into(viewHolder3.img);

                        viewHolder3.bt.setOnClickListener(this);
                        view.setTag(viewHolder3);
                        break;
                    case 3:
                        view = inflater.inflate(R.layout.yulan4_layout, viewGroup, false);
                        SetpFourViewHolder viewHolder4 = new SetpFourViewHolder(view);
                        viewHolder4.buhao.setText("" + date.get(i).getRank());
                        viewHolder4.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        viewHolder4.bt.setOnClickListener(this);
                        view.setTag(viewHolder4);
                        break;
                    case 4:
                        view = inflater.inflate(R.layout.yulan5_layout, viewGroup, false);
                        SetpFiveViewHolder viewHolder5 = new SetpFiveViewHolder(view);
                        viewHolder5.buhao.setText("" + date.get(i).getRank());
                        viewHolder5.title.setText(date.get(i).getStepDatas().get(0).getValue());

                        /////照片
                        String photo = date.get(i).getStepDatas().get(1).getValue();
                        String url = AppConfig.HOST + "/attach/attachment/ajax/visit/" + photo;
                        Glide.with(context).load(url).into(viewHolder5.img);

                        viewHolder5.sangchuan.setOnClickListener(this);
                        view.setTag(viewHolder5);
                        break;
                    case 5:
                        view = inflater.inflate(R.layout.yulan6_layout, viewGroup, false);
                        SetpSixViewHolder viewHolder6 = new SetpSixViewHolder(view);
                        viewHolder6.buhao.setText("" + date.get(i).getRank());
                        viewHolder6.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        // Turning off the cursor and both focus modes keeps the keyboard from
                        // opening, so a tap goes to the click listener (and its toast) instead of
                        // starting text entry.
                        viewHolder6.et.setCursorVisible(false);         //设置输入框中的光标不可见
                        viewHolder6.et.setFocusable(false);             //无焦点
                        viewHolder6.et.setFocusableInTouchMode(false);     //触摸时也得不到焦点
                        viewHolder6.et.setOnClickListener(this);
                        view.setTag(viewHolder6);
                        break;
                }
            } else {
                // A recycled row still shows the previous step's data, so every field is bound
                // again here exactly as in the inflate branch.
                int type = getItemViewType(i);
                switch (type) {
                    case 0:
                        SetpOneViewHolder viewHolder1 = (SetpOneViewHolder) view.getTag();
                        viewHolder1.buhao.setText("" + date.get(i).getRank());
                        viewHolder1.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        viewHolder1.bt.setOnClickListener(this);
                        break;
                    case 1:
                        SetpTwoViewHolder viewHolder2 = (SetpTwoViewHolder) view.getTag();
                        viewHolder2.buhao.setText("" + date.get(i).getRank());
                        viewHolder2.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        // Glide is asked again for each rebind, so the image view gets the current
                        // step's picture and not the one left from the recycled row.
                        Glide.with(context).load(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getStepDatas().get(1).getValue()).into(viewHolder2.img);
                        break;
                    case 2:
                        SetpThreeViewHolder viewHolder3 = (SetpThreeViewHolder) view.getTag();
                        viewHolder3.buhao.setText("" + date.get(i).getRank());
                        viewHolder3.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        ////二维码
                        String er_url = date.get(i).getStepDatas().get(1).getValue();
                        Glide.with(context).load(AppConfig.HOST + "/attach/attachment/ajax/visit/" + er_url).into(viewHolder3.img);
                        viewHolder3.bt.setOnClickListener(this);
                        break;
                    case 3:
                        SetpFourViewHolder viewHolder4 = (SetpFourViewHolder) view.getTag();
                        viewHolder4.buhao.setText("" + date.get(i).getRank());
                        viewHolder4.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        viewHolder4.bt.setOnClickListener(this);
                        break;
                    case 4:
                        SetpFiveViewHolder viewHolder5 = (SetpFiveViewHolder) view.getTag();
                        viewHolder5.buhao.setText("" + date.get(i).getRank());
                        viewHolder5.title.setText(date.get(i).getStepDatas().get(0).getValue());

                        /////照片
                        String photo = date.get(i).getStepDatas().get(1).getValue();
                        String url = AppConfig.HOST + "/attach/attachment/ajax/visit/" + photo;
                        Glide.with(context).load(url).into(viewHolder5.img);
                        viewHolder5.sangchuan.setOnClickListener(this);
                        break;
                    case 5:
                        SetpSixViewHolder viewHolder6 = (SetpSixViewHolder) view.getTag();
                        viewHolder6.buhao.setText("" + date.get(i).getRank());
                        viewHolder6.title.setText(date.get(i).getStepDatas().get(0).getValue());
                        viewHolder6.et.setCursorVisible(false);         //设置输入框中的光标不可见
                        viewHolder6.et.setFocusable(false);             //无焦点
                        viewHolder6.et.setFocusableInTouchMode(false);     //触摸时也得不到焦点
                        viewHolder6.et.setOnClickListener(this);
                        break;
                }
            }
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // This must cover every value 0–5 returned by getItemViewType, because ListView keeps
            // a separate recycle pool for each type.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps the step ID to a layout type: default is 0, image carousel 1, web jump 2, QR
            // code 3, image upload 4 and text input 5. The second if-chain passes `where` through
            // unchanged for 0–5, so an ID not listed here yields -1.
            String stepId = date.get(position).getStepId();
            int where = -1;
            if (stepId.equals("297e0fb6681833e101681833f5050000")) {//默认
                where = 0;
            } else if (stepId.equals("297e0fb66818383f0168183851eb0000")) {//文字输入
                where = 5;
            } else if (stepId.equals("297e0fb6681837c101681837d5040000")) {//图片上传设置
                where = 4;
            } else if (stepId.equals("297e0fb668183714016818372eda0000")) {//二维码获取
                where = 3;
            } else if (stepId.equals("297e0fb66818363f0168183656740000")) {//网页跳转
                where = 2;
            } else if (stepId.equals("297e0fb66818356b016818357d440000")) {//图片获取轮播
                where = 1;
            }
            if (where == 0) {
                return 0;
            } else if (where == 1) {
                return 1;
            } else if (where == 2) {
                return 2;
            } else if (where == 3) {
                return 3;
            } else if (where == 4) {
                return 4;
            } else if (where == 5) {
                return 5;
            }
            return -1;
        }

        @Override
        public void onClick(View view) {
            // Shared by the buttons, the upload image and the text field in every row type. It
            // ignores which view was clicked and only tells the user to sign up before doing the
            // task.
            Toast.makeText(context, "请先报名,再做任务...", Toast.LENGTH_SHORT).show();
        }

        /*默认*/
        class SetpOneViewHolder {
            TextView buhao;//步数
            TextView title;//步骤内容
            Button bt;//提交按钮

            /**
             * Looks up the views in yulan1_layout (type 0); the buhao, title and button IDs must
             * exist in that layout.
             */
            public SetpOneViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp1_buhao);
                title = (TextView) view.findViewById(R.id.setp1_title);
                bt = (Button) view.findViewById(R.id.setp1_bt);
            }
        }

        /*图片获取轮播*/
        class SetpTwoViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;

            /**
             * Binds the views of yulan2_layout (type 1), which has no button, so this row gets no
             * click listener.
             */
            public SetpTwoViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp2_buhao);
                title = (TextView) view.findViewById(R.id.setp2_title);
                img = (ImageView) view.findViewById(R.id.setp2_img);
            }
        }

        /* 网页跳转*/
        class SetpThreeViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;
            Button bt;

            /**
             * Binds the views of yulan3_layout (type 2), which shows an image from the second
             * datum plus a button.
             */
            public SetpThreeViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp3_buhao);
                title = (TextView) view.findViewById(R.id.setp3_title);
                img = (ImageView) view.findViewById(R.id.setp3_img);
                bt = (Button) view.findViewById(R.id.setp3_bt);
            }
        }

        /*二维码获取*/
        class SetpFourViewHolder {
            TextView buhao;
            TextView title;
            Button bt;

            /**
             * Binds the views of yulan4_layout (type 3), which has text and a button but no image.
             */
            public SetpFourViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp4_buhao);
                title = (TextView) view.findViewById(R.id.setp4_title);
                bt = (Button) view.findViewById(R.id.setp4_bt);
            }
        }

        /*图片上传设置*/
        class SetpFiveViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;
            ImageView sangchuan;

            /**
             * Binds the views of yulan5_layout (type 4); the sangchuan image, not a button, gets
             * the click listener.
             */
            public SetpFiveViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp5_buhao);
                title = (TextView) view.findViewById(R.id.setp5_title);
                img = (ImageView) view.findViewById(R.id.setp5_img);
                sangchuan = (ImageView) view.findViewById(R.id.setp5_sangchuan);
            }
        }

        /*文字输入*/
        class SetpSixViewHolder {
            TextView buhao;
            TextView title;
            EditText et;

            /**
             * Binds the views of yulan6_layout (type 5), whose EditText is made unfocusable in
             * getView.
             */
            public SetpSixViewHolder(View view) {
                buhao = (TextView) view.findViewById(R.id.setp6_buhao);
                title = (TextView) view.findViewById(R.id.setp6_title);
                et = (EditText) view.findViewById(R.id.setp6_et);
            }
        }
    }
}
