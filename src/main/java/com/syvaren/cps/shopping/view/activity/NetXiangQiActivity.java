/*
 * Shows one task's details from the server, lets the user sign up for it, and then collects an
 * answer for each step and posts them back as a submission. onCreate reads taskid and signId from
 * the Intent, initview binds the views to an adapter that starts empty, setpview fetches the task,
 * and tiancongshuju fills the header, counts the steps that need an answer into mStepSum and
 * passes the steps to YuLanAdapter. The single action button carries the task state as its tag:
 * 113 leads to submission through tijiaozuo, and any other value leads to sign-up through
 * baomingzuo. The adapter's click handler starts gallery picks, whose uploads come back through
 * takeSuccess and the hadler field into imgpath, while the text fields in step rows write into
 * textpath. tijiaozuo turns both maps into the request body, and state 121 makes the list
 * read-only, showing the answers already saved on the server.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.BaoMingModel;
import com.syvaren.cps.shopping.model.TiJiao;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.ListViewForScrollView;
import com.syvaren.cps.shopping.view.custom.CircleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends TakePhotoActivity so that getTakePhoto() and the takeSuccess callback are available when
 * a step needs an image from the gallery; it also serves as click listener for the main action
 * button.
 */
public class NetXiangQiActivity extends TakePhotoActivity implements View.OnClickListener {

    /**
     * The only action button. Its tag holds the task state that onClick reads. It is disabled when
     * tapped and enabled again in each request's onFinished, or right away when no request is
     * sent.
     */
    private Button baoming;
    private CircleImageView header_img;
    private TextView yulan_type;
    private TextView yulan_name;
    private TextView yulan_money;
    private TextView yulan_title;
    private TextView yulan_taskmsg;
    private TextView yulan_tasktext;
    private ListViewForScrollView lv;
    private TextView xuansangid;
    /**
     * Sign-up record id used in the submit URL. It is set from userTask in the detail response or
     * from the signId in the sign-up response, and it is separate from signId, which comes from
     * the Intent.
     */
    private String signid;
    /**
     * Task state from the detail response. 113 lets the adapter's clicks open links, save images
     * and upload answers. 121 makes the rows read-only, and any other state answers most taps with
     * a sign-up prompt. A successful sign-up sets it to 113.
     */
    private int taskState;
    /**
     * Maps a list position to the id of the image uploaded for that step. The handler fills it
     * after an upload succeeds, and tijiaozuo turns each entry into a step with data type 2.
     */
    private Map<Integer, String> imgpath = new HashMap<>();
    /**
     * Maps a list position to the text typed into that step's EditText. It is rewritten on every
     * edit, and tijiaozuo turns each entry into a step with data type 1.
     */
    private Map<Integer, String> textpath = new HashMap<>();
    /**
     * Created only when the upload image in a row is tapped while the state is 113. takeSuccess
     * sends the upload result to it, so it connects the picked image back to the row that was
     * tapped.
     */
    private Handler hadler;
    /**
     * The last parsed task detail. baomingernwu, tijiaozuo and the read-only rows of the adapter
     * all read it, so they rely on setpview having succeeded first.
     */
    private BaoMingModel.DataBean data;
    private YuLanAdapter adapter;
    private String taskid;
    /**
     * signId from the Intent, set to an empty string when the extra is missing. An empty value
     * selects the first-time branches in tiancongshuju and getView, and a non-blank value is sent
     * with the detail request.
     */
    private String signId;
    /**
     * Counts the steps whose id matches one of the two kinds the adapter shows as an image upload
     * (type 4) or a text entry (type 5). tijiaozuo submits only when the number of collected
     * answers equals this count.
     */
    private int mStepSum = 0;

    /**
     * Sets the layout, makes the toolbar arrow finish the screen, reads the ids and builds the
     * views. initview must run after setContentView, because it looks up views in the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_lan);
        TextView tv = (TextView) findViewById(R.id.toolbar_title);
        ImageView ivreturn = (ImageView) findViewById(R.id.toolbar_return_iv);
        ivreturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv.setText("任务详情");
        // Both extras are read before initview, because setpview builds its request URL from them
        // right away.
        taskid = getIntent().getStringExtra("taskid");
        signId = getIntent().getStringExtra("signId");
        // A missing signId becomes an empty string, so the later equals("") checks in
        // tiancongshuju and getView need no null check.
        if (signId == null) {
            signId = "";
        }
        initview();
    }


    /**
     * Binds the header views and attaches an adapter with an empty list, so the ListView can draw
     * before the network data arrives, and then starts the detail request.
     */
    private void initview() {
        header_img = (CircleImageView) findViewById(R.id.yulan_img);
        baoming = (Button) findViewById(R.id.task_baoming);//报名
        xuansangid = (TextView) findViewById(R.id.xuansangid);
        yulan_type = (TextView) findViewById(R.id.yulan_type);
        yulan_name = (TextView) findViewById(R.id.yulan_name);
        yulan_money = (TextView) findViewById(R.id.yulan_money);
        yulan_title = (TextView) findViewById(R.id.yulan_title);
        yulan_taskmsg = (TextView) findViewById(R.id.yulan_taskmsg);
        yulan_tasktext = (TextView) findViewById(R.id.yulan_tasktext);
        lv = (ListViewForScrollView) findViewById(R.id.yulan_lv);
        // Passing null makes the adapter create its own list, which UpDate later clears and
        // refills.
        adapter = new YuLanAdapter(null, this);
        lv.setAdapter(adapter);
        setpview();
    }

    /**
     * Fetches the task detail with an xUtils GET that carries the user token header. A non-blank
     * signId is added as a query parameter: taskid "t1" and signId "s9" give
     * HOST/shd/api/tasks/t1?signId=s9, and a blank signId leaves just HOST/shd/api/tasks/t1.
     */
    private void setpview() {
        String url = AppConfig.HOST + "/shd/api/tasks/" + taskid;
        if (signId != null && signId.trim().length() != 0) {
            url = url + "?signId=" + signId;
        }
        RequestParams params = new RequestParams(url);
        params.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The code field is read from a raw JSONObject first, so the full Gson parse
                    // into BaoMingModel runs only on a success response.
                    JSONObject job = new JSONObject(result);

                    if (job.getInt("code") == 0) {
                        Gson gson = new Gson();
                        BaoMingModel jsonmodel = gson.fromJson(result, BaoMingModel.class);
                        // The sign-up id is taken only when the response includes a userTask.
                        // Otherwise signid keeps its earlier value, which is null before any
                        // sign-up.
                        if (jsonmodel.getData().getUserTask() != null) {
                            signid = jsonmodel.getData().getUserTask().getId();
                        }

                        // Stored in the field before the view is filled, because button clicks and
                        // adapter rows read data later.
                        data = jsonmodel.getData();

                        tiancongshuju(data);

                    } else if (job.getInt("code") == 701) {
                        startActivity(new Intent(NetXiangQiActivity.this, LoginActivity.class));
                        Toast.makeText(NetXiangQiActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, so the screen keeps its empty fields
                    // and the button stays without a tag or listener.
                    Log.e("xiangqing", "onError: " + e.toString());
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are logged only, and nothing is shown to the user.
                Log.e("xiangqing", "onError: " + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Sets the button's look and tag from taskState, fills the header texts and avatar, maps the
     * category to a type label, counts the steps that need an answer and hands the steps to the
     * adapter. It runs once for each successful detail response.
     */
    private void tiancongshuju(BaoMingModel.DataBean jsonmodel) {
        taskState = jsonmodel.getTaskState();
        // With no signId the button is always shown, and state 113 also switches its background to
        // the submit image. The tag is set in every case, so onClick can always unbox it.
        if (signId.equals("")) {
            if (taskState != 113) {
                baoming.setVisibility(View.VISIBLE);
                baoming.setTag(taskState);
            } else {
                baoming.setVisibility(View.VISIBLE);
                baoming.setBackgroundResource(R.mipmap.btn_submit);
                baoming.setTag(taskState);
            }
        } else {
            // With a signId, state 121 only sets the tag and leaves the button's visibility as it
            // is. States 113 and any other value show the button, and 113 also gets the submit
            // background.
            switch (taskState) {
                case 113:
                    baoming.setVisibility(View.VISIBLE);
                    baoming.setBackgroundResource(R.mipmap.btn_submit);
                    baoming.setTag(taskState);
                    break;
                case 121:
                    baoming.setTag(taskState);
                    break;
                default:
                    baoming.setVisibility(View.VISIBLE);
                    baoming.setTag(taskState);
                    break;
            }
        }

        // The listener is attached after the tag is set, so a tap always finds an Integer tag to
        // read.
        baoming.setOnClickListener(this);
        String headpicUrl = jsonmodel.getCustomer().getHeadpicUrl();

        // Glide shows the default portrait while loading and also when the avatar URL fails or is
        // null.
        Glide.with(this).load(headpicUrl).asBitmap().error(R.mipmap.icon_portrait).placeholder(R.mipmap.icon_portrait).into(header_img);
        // Appending an empty string gives setText a String. An int passed directly to setText
        // would be taken as a string resource id.
        xuansangid.setText(jsonmodel.getTaskCode() + "");
        yulan_money.setText(jsonmodel.getUnitPrice() + "元");
        yulan_title.setText(jsonmodel.getTitle());
        // The completed count is volume minus remainVolume. For example, volume 50 and
        // remainVolume 12 show 38 completed and 12 remaining, followed by the submit and audit
        // deadlines as hour counts.
        yulan_taskmsg.setText("已完成" + (jsonmodel.getVolume() - jsonmodel.getRemainVolume()) + "个，剩余" + jsonmodel.getRemainVolume() + "个。" + jsonmodel.getSubmitDeadline() + "小时内提交," + jsonmodel.getAuditedDeadline() + "小时内审核!");
        yulan_tasktext.setText(jsonmodel.getDescription());
        yulan_name.setText(jsonmodel.getName());
        // Stays at -1 when the category id matches none of the ten known ids, and then the second
        // switch leaves the type label unchanged.
        int type = -1;
        // Map the category id to the task type shown in the header
        switch (jsonmodel.getCategoryId()) {
            case "297e0fb668177db50168177dc99b0000":
                type = 0;
                break;
            case "297e0fb668177e3f0168177e5dc10000":
                type = 1;
                break;
            case "297e0fb668177eae0168177ece740000":
                type = 2;
                break;
            case "297e0fb668177f130168177f27ec0000":
                type = 3;
                break;
            case "297e0fb66817805f0168178075f40000":
                type = 4;
                break;
            case "297e0fb66817830001681783118b0000":
                type = 5;
                break;
            case "297e0fb6681780c801681780dc0a0000":
                type = 6;
                break;
            case "297e0fb668178145016817815be80000":
                type = 7;
                break;
            case "297e0fb6681781af01681781c5900000":
                type = 8;
                break;
            case "297e0fb66817820001681782134f0000":
                type = 9;
                break;
        }
        // Turns the index from 0 to 9 into the label shown in the header. The value -1 matches no
        // case.
        switch (type) {
            case 1:
                yulan_type.setText("账号注册");
                break;
            case 2:
                yulan_type.setText("认证绑卡");
                break;
            case 3:
                yulan_type.setText("电商相关");
                break;
            case 4:
                yulan_type.setText("简单关注");
                break;
            case 5:
                yulan_type.setText("简单转发");
                break;
            case 6:
                yulan_type.setText("简单投票");
                break;
            case 7:
                yulan_type.setText("简单采集");
                break;
            case 8:
                yulan_type.setText("社交分享");
                break;
            case 9:
                yulan_type.setText("其他任务");
                break;
            case 0:
                yulan_type.setText("下载APP");
                break;
        }
        // Only steps with the two ids that getItemViewType maps to types 4 and 5 are counted,
        // because those rows are the only ones that put answers into imgpath or textpath.
        List<BaoMingModel.DataBean.TaskStepsBean> taskSteps = jsonmodel.getTaskSteps();
        for (int j = 0; j < taskSteps.size(); j++) {
            if (taskSteps.get(j).getStepId().equals("297e0fb6681837c101681837d5040000") || taskSteps.get(j).getStepId().equals("297e0fb66818383f0168183851eb0000") ) {
                mStepSum++;
            }
        }
        // The adapter copies these steps into its own list in order, so a list position in the
        // adapter equals the index into data's step list that tijiaozuo uses.
        adapter.UpDate(taskSteps);
    }


    /**
     * Called by TakePhoto after an image is picked. It uploads the file as the multipart field
     * "upfile" through Retrofit on the io scheduler and handles the result on the main thread.
     */
    @Override//拍照的照片
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);//上传图片
        // Kept final so the upload callback can send the local path along with the returned id.
        final String path = result.getImage().getPath();
        File file = new File(path);
        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The file name goes into the part's filename, and the form field name must match what the
        // upload endpoint expects.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("upfile", file.getName(), requestFile);
        //上传图片
        RetrofitFactory.getInstence().API().upfile(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    protected void onSuccees(BaseEntity<String> t) {
                        // The returned id and the local path are sent in a Bundle to hadler. Its
                        // handleMessage was set up by the tapped row, and it shows the image there
                        // and records the id under that row's position.
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // String.valueOf turns the id from the response into text for the Bundle
                        // and later for the submission body.
                        String imgid = String.valueOf(t.getId());
                        bundle.putString("imgid", imgid);
                        bundle.putString("path", path);
                        msg.setData(bundle);
                        hadler.sendMessage(msg);
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        // No entry is added to imgpath, so the step still counts as unanswered
                        // when tijiaozuo compares with mStepSum.
                        Toast.makeText(NetXiangQiActivity.this, "图片上传失败,请重新选择上传...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Handles only the main button. It is disabled first so repeated taps cannot start a second
     * request, and its tag, set in tiancongshuju or after sign-up, chooses the action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.task_baoming://从网络详情过来，此处是报名
                baoming.setEnabled(false);
                // Unboxes the Integer tag set earlier. The tag always holds the current taskState,
                // or 113 after a successful sign-up.
                baomingernwu((Integer) v.getTag());

                break;
        }
    }

    /**
     * Tag 113 means submit. Any other tag starts sign-up, unless the task was created by the
     * current user, in which case the button is enabled again at once because no request is sent.
     */
    private void baomingernwu(int tag) {
        if (tag != 113) {
            // 判断任务是否是自己发布的
            if (data.getCreateUser().equals(CacheInfo.getUserID(this))) {
                Toast.makeText(NetXiangQiActivity.this, "不能报名自己发布的任务", Toast.LENGTH_SHORT).show();
                baoming.setEnabled(true);
            } else {
                baomingzuo();
            }
        } else {
            tijiaozuo();
        }
    }

    /**
     * Builds one TiJiao for each collected answer: image ids from imgpath with data type 2, then
     * texts from textpath with data type 1. Each map key is a list position, used to look up that
     * step's rank and stepId in data's step list.
     */
    private void tijiaozuo() {
        List<TiJiao> list = new ArrayList<>();
        Iterator<Map.Entry<Integer, String>> iterator = imgpath.entrySet().iterator();
        while (iterator.hasNext()) {
            TiJiao m = new TiJiao();
            Map.Entry<Integer, String> next = iterator.next();
            // The rank is sent as a string. For example, the answer stored under position 3 for a
            // step ranked 4 becomes rank "4" with that step's stepId.
            int rank = data.getTaskSteps().get(next.getKey()).getRank();
            m.setRank(rank + "");
            m.setStepId(data.getTaskSteps().get(next.getKey()).getStepId());
            List<TiJiao.StepDatasBean> liststepDatas = new ArrayList<>();
            // Each submitted step holds exactly one data entry, the uploaded image id or the typed
            // text.
            TiJiao.StepDatasBean sdb = new TiJiao.StepDatasBean();
            sdb.setType(2);
            sdb.setValue(next.getValue());
            liststepDatas.add(sdb);
            m.setStepDatas(liststepDatas);
            list.add(m);
        }
        Iterator<Map.Entry<Integer, String>> iterator2 = textpath.entrySet().iterator();
        while (iterator2.hasNext()) {
            TiJiao m = new TiJiao();
            Map.Entry<Integer, String> next = iterator2.next();
            int rank = data.getTaskSteps().get(next.getKey()).getRank();
            m.setRank(rank + "");
            m.setStepId(data.getTaskSteps().get(next.getKey()).getStepId());
            List<TiJiao.StepDatasBean> liststepDatas = new ArrayList<>();
            TiJiao.StepDatasBean sdb = new TiJiao.StepDatasBean();
            sdb.setType(1);
            sdb.setValue(next.getValue());
            liststepDatas.add(sdb);
            m.setStepDatas(liststepDatas);
            list.add(m);
        }
        // Sends only when the number of answers equals mStepSum. For example, two upload steps and
        // one text step need three entries. A text step counts once its field has been edited at
        // all, because afterTextChanged stores whatever the field holds.
        if(list.size()==mStepSum) {
            // Uses signid from the detail response or from the sign-up response, not the signId
            // passed in the Intent.
            String url = AppConfig.HOST + "/shd/api/user/task/submit/taskId/" + taskid + "/signId/" + signid;
            RequestParams params = new RequestParams(url);
            params.addHeader("Content-Type", "application/json");
            params.addHeader("token", CacheInfo.getUserToken(this));
            // The body is the Gson JSON array of the TiJiao list, sent with a JSON content type
            // and the user token.
            params.setAsJsonContent(true);
            Gson gson = new Gson();
            String s = gson.toJson(list);

            params.setBodyContent(s);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject job = new JSONObject(result);
                        // On success the button is hidden, so the same answers cannot be submitted
                        // again from this screen.
                        if (job.getInt("code") == 0) {
                            Toast.makeText(NetXiangQiActivity.this, "提交成功...", Toast.LENGTH_SHORT).show();
                            baoming.setVisibility(View.GONE);

                        } else if (job.getInt("code") == 701) {
                            Toast.makeText(NetXiangQiActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(NetXiangQiActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure shows a generic toast. The collected answers stay in the
                    // maps, so the user can tap again.
                    Toast.makeText(NetXiangQiActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Runs after success, error or cancel, so the button is always usable again once
                // the request ends.
                @Override
                public void onFinished() {
                    baoming.setEnabled(true);
                }
            });
        } else {
            // Nothing is sent. The button is enabled again at once and the user is asked to fill
            // in every step.
            baoming.setEnabled(true);
            Toast.makeText(this, "请完整填写数据", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Signs up with a GET to the sign-up path for this task. On code 0 it stores the returned
     * signId in signid and sets both the button tag and taskState to 113, so the next tap submits
     * and the adapter's clicks allow uploads and other step actions.
     */
    private void baomingzuo() {
        String url = AppConfig.HOST + "/shd/api/user/task/sign/up/" + taskid;
        RequestParams params = new RequestParams(url);
        params.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject job = new JSONObject(result);
                    if (job.getInt("code") == 0) {

                        // The submit URL in tijiaozuo needs this id, so a response without
                        // data.signId falls into the JSONException handler and the state is not
                        // changed.
                        signid = job.getJSONObject("data").getString("signId");

                        baoming.setEnabled(true);
                        baoming.setBackgroundResource(R.mipmap.btn_submit);
                        baoming.setTag(113);
                        taskState = 113;
                        Toast.makeText(NetXiangQiActivity.this, "报名成功...", Toast.LENGTH_SHORT).show();
                    } else if (job.getInt("code") == 701) {
                        baoming.setEnabled(true);
                        // Code 701 opens LoginActivity. Other codes only show the message, and
                        // onFinished enables the button again.
                        startActivity(new Intent(NetXiangQiActivity.this, LoginActivity.class));

                        Toast.makeText(NetXiangQiActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NetXiangQiActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(NetXiangQiActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Enables the button after every outcome, including the cases that already did so
                // in onSuccess.
                baoming.setEnabled(true);
            }
        });
    }

    /**
     * Shows the task steps in six row layouts chosen by step id, and also acts as click listener
     * for the buttons and images inside those rows. What a row does depends on signId from the
     * Intent and on taskState: editable rows feed answers into the activity's maps, while state
     * 121 with a signId shows the user's saved answers read-only.
     */
    class YuLanAdapter extends BaseAdapter implements View.OnClickListener {
        List<BaoMingModel.DataBean.TaskStepsBean> date;
        Context context;
        LayoutInflater inflater;
        /**
         * Kept in a field because Picasso holds only a weak reference to a Target. A local Target
         * could be collected before the image finishes loading.
         */
        Target target;

        /**
         * A null list is replaced by a new empty list, so UpDate and getCount always have a list
         * to work on.
         */
        public YuLanAdapter(List<BaoMingModel.DataBean.TaskStepsBean> date, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            if (date == null) {
                this.date = new ArrayList<>();
            } else {
                this.date = date;
            }
        }

        /**
         * A null argument is ignored. Otherwise the list contents are replaced, not the list
         * itself, and the ListView is told to redraw.
         */
        public void UpDate(List<BaoMingModel.DataBean.TaskStepsBean> date) {
            if (date != null) {
                this.date.clear();
                this.date.addAll(date);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // The size of the current step list. It is zero until UpDate delivers the steps.
            return date == null ? 0 : date.size();
        }

        @Override
        public Object getItem(int position) {
            return date.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the row id, because steps have no stable numeric id.
            return position;
        }

        /**
         * Has three branches: no signId, a signId with any state but 121, and a signId with state
         * 121. Each one inflates the layout for getItemViewType when the row is new, or reuses the
         * holder stored in the row's tag, and then sets rank, title, images and listeners again.
         * Position tags on buttons let onClick find the step, and URL tags on images let it open
         * the full image.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // No signId: the first-time path. Every row gets its click listeners, and text rows
            // record input into textpath.
            if (signId.equals("")) {
                if (convertView == null) {
                    switch (getItemViewType(position)) {
                        case 0:
                            convertView = inflater.inflate(R.layout.yulan1_layout, parent, false);
                            SetpOneViewHolder svh1 = new SetpOneViewHolder(convertView);
                            svh1.buhao.setText(date.get(position).getRank() + "");
                            // The first two step data entries each carry a rank, and the title is
                            // the one ranked 1. For example, if entry 0 has rank 2, the title
                            // comes from entry 1, and entry 0 is later used as the link.
                            svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                            svh1.bt.setOnClickListener(this);
                            // The position tag lets onClick find this step's data when the button
                            // is tapped.
                            svh1.bt.setTag(position);
                            convertView.setTag(svh1);
                            break;
                        case 1:
                            convertView = inflater.inflate(R.layout.yulan2_layout, parent, false);
                            SetpTwoViewHolder svh2 = new SetpTwoViewHolder(convertView);
                            svh2.buhao.setText(date.get(position).getRank() + "");
                            svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            // Entry 1 holds an attachment id. The image URL is HOST plus the visit
                            // path plus that id, and the same URL is stored as the tag so a tap
                            // can open it full screen.
                            x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh2.img.setOnClickListener(this);
                            svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            convertView.setTag(svh2);
                            break;
                        case 2:
                            convertView = inflater.inflate(R.layout.yulan3_layout, parent, false);
                            SetpThreeViewHolder svh3 = new SetpThreeViewHolder(convertView);
                            svh3.buhao.setText(date.get(position).getRank() + "");
                            svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            String value = date.get(position).getStepDatas().get(1).getValue();
                            x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                            svh3.img.setOnClickListener(this);
                            svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                            svh3.bt.setOnClickListener(this);
                            // This button's position tag lets onClick build the download URL from
                            // the same attachment id.
                            svh3.bt.setTag(position);
                            convertView.setTag(svh3);
                            break;
                        case 3:
                            convertView = inflater.inflate(R.layout.yulan4_layout, parent, false);
                            SetpFourViewHolder svh4 = new SetpFourViewHolder(convertView);
                            svh4.buhao.setText(date.get(position).getRank() + "");
                            svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                            svh4.bt.setOnClickListener(this);
                            svh4.bt.setTag(position);
                            convertView.setTag(svh4);
                            break;
                        case 4:
                            convertView = inflater.inflate(R.layout.yulan5_layout, parent, false);
                            SetpFiveViewHolder svh5 = new SetpFiveViewHolder(convertView);
                            svh5.buhao.setText(date.get(position).getRank() + "");
                            svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh5.img.setOnClickListener(this);
                            svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh5.sangchuan.setOnClickListener(this);
                            // The upload image is tagged with its position, and the handler
                            // created on tap later records the uploaded id under that position in
                            // imgpath.
                            svh5.sangchuan.setTag(position);
                            convertView.setTag(svh5);
                            break;
                        case 5:
                            convertView = inflater.inflate(R.layout.yulan6_layout, parent, false);
                            SetpSixViewHolder svh6 = new SetpSixViewHolder(convertView);
                            svh6.buhao.setText(date.get(position).getRank() + "");
                            svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            // The watcher holds this row's position and writes the field's full
                            // text into textpath after every change.
                            svh6.watcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    textpath.put(position, s.toString());
                                }
                            };
                            // The watcher is kept in the holder so a later reuse of this row can
                            // remove it.
                            svh6.et.addTextChangedListener(svh6.watcher);
                            convertView.setTag(svh6);
                            break;
                    }
                } else {
                    // Row reuse: the holder from the row's tag is updated for the new position.
                    // This assumes the ListView returns a row of the same view type, which it does
                    // for adapters with several view types.
                    switch (getItemViewType(position)) {
                        case 0:
                            SetpOneViewHolder svh1 = (SetpOneViewHolder) convertView.getTag();
                            svh1.buhao.setText(date.get(position).getRank() + "");
                            svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                            svh1.bt.setOnClickListener(this);
                            svh1.bt.setTag(position);
                            break;
                        case 1:
                            SetpTwoViewHolder svh2 = (SetpTwoViewHolder) convertView.getTag();
                            svh2.buhao.setText(date.get(position).getRank() + "");
                            svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh2.img.setOnClickListener(this);
                            svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            break;
                        case 2:
                            SetpThreeViewHolder svh3 = (SetpThreeViewHolder) convertView.getTag();
                            svh3.buhao.setText(date.get(position).getRank() + "");
                            svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            String value = date.get(position).getStepDatas().get(1).getValue();
                            x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                            svh3.img.setOnClickListener(this);
                            svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                            svh3.bt.setOnClickListener(this);
                            svh3.bt.setTag(position);
                            break;
                        case 3:
                            SetpFourViewHolder svh4 = (SetpFourViewHolder) convertView.getTag();
                            svh4.buhao.setText(date.get(position).getRank() + "");
                            svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                            svh4.bt.setOnClickListener(this);
                            svh4.bt.setTag(position);
                            break;
                        case 4:
                            SetpFiveViewHolder svh5 = (SetpFiveViewHolder) convertView.getTag();
                            svh5.buhao.setText(date.get(position).getRank() + "");
                            svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh5.img.setOnClickListener(this);
                            svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            svh5.sangchuan.setOnClickListener(this);
                            svh5.sangchuan.setTag(position);
                            break;
                        case 5:
                            SetpSixViewHolder svh6 = (SetpSixViewHolder) convertView.getTag();
                            svh6.buhao.setText(date.get(position).getRank() + "");
                            svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                            // The reused EditText's old watcher is removed before the new one is
                            // added. Otherwise each edit would also be stored under the position
                            // the row showed before.
                            svh6.et.removeTextChangedListener(svh6.watcher);
                            svh6.watcher = new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    textpath.put(position, s.toString());
                                }
                            };
                            svh6.et.addTextChangedListener(svh6.watcher);
                            break;
                    }
                }
            } else {
                // A signId with any state but 121: same bindings as the first-time path, with a
                // separate new-row or reuse check in each case.
                if (taskState != 121) {

                    switch (getItemViewType(position)) {
                        case 0:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan1_layout, parent, false);
                                SetpOneViewHolder svh1 = new SetpOneViewHolder(convertView);
                                svh1.buhao.setText(date.get(position).getRank() + "");
                                svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                svh1.bt.setOnClickListener(this);
                                svh1.bt.setTag(position);
                                convertView.setTag(svh1);
                            } else {
                                SetpOneViewHolder svh1 = (SetpOneViewHolder) convertView.getTag();
                                svh1.buhao.setText(date.get(position).getRank() + "");
                                svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                svh1.bt.setOnClickListener(this);
                                svh1.bt.setTag(position);
                            }

                            break;
                        case 1:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan2_layout, parent, false);
                                SetpTwoViewHolder svh2 = new SetpTwoViewHolder(convertView);
                                svh2.buhao.setText(date.get(position).getRank() + "");
                                svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh2.img.setOnClickListener(this);
                                svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                convertView.setTag(svh2);
                            } else {
                                SetpTwoViewHolder svh2 = (SetpTwoViewHolder) convertView.getTag();
                                svh2.buhao.setText(date.get(position).getRank() + "");
                                svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh2.img.setOnClickListener(this);
                                svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            }

                            break;
                        case 2:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan3_layout, parent, false);
                                SetpThreeViewHolder svh3 = new SetpThreeViewHolder(convertView);
                                svh3.buhao.setText(date.get(position).getRank() + "");
                                svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                String value = date.get(position).getStepDatas().get(1).getValue();
                                x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.img.setOnClickListener(this);
                                svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.bt.setOnClickListener(this);
                                svh3.bt.setTag(position);
                                convertView.setTag(svh3);
                            } else {
                                SetpThreeViewHolder svh3 = (SetpThreeViewHolder) convertView.getTag();
                                svh3.buhao.setText(date.get(position).getRank() + "");
                                svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                String value = date.get(position).getStepDatas().get(1).getValue();
                                x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.img.setOnClickListener(this);
                                svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.bt.setOnClickListener(this);
                                svh3.bt.setTag(position);
                            }

                            break;
                        case 3:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan4_layout, parent, false);
                                SetpFourViewHolder svh4 = new SetpFourViewHolder(convertView);
                                svh4.buhao.setText(date.get(position).getRank() + "");
                                svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                svh4.bt.setOnClickListener(this);
                                svh4.bt.setTag(position);
                                convertView.setTag(svh4);
                            } else {
                                SetpFourViewHolder svh4 = (SetpFourViewHolder) convertView.getTag();
                                svh4.buhao.setText(date.get(position).getRank() + "");
                                svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                svh4.bt.setOnClickListener(this);
                                svh4.bt.setTag(position);
                            }

                            break;
                        case 4:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan5_layout, parent, false);
                                SetpFiveViewHolder svh5 = new SetpFiveViewHolder(convertView);
                                svh5.buhao.setText(date.get(position).getRank() + "");
                                svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.img.setOnClickListener(this);
                                svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.sangchuan.setOnClickListener(this);
                                svh5.sangchuan.setTag(position);
                                convertView.setTag(svh5);
                            } else {
                                SetpFiveViewHolder svh5 = (SetpFiveViewHolder) convertView.getTag();
                                svh5.buhao.setText(date.get(position).getRank() + "");
                                svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.img.setOnClickListener(this);
                                svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.sangchuan.setOnClickListener(this);
                                svh5.sangchuan.setTag(position);
                            }

                            break;
                        case 5:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan6_layout, parent, false);
                                SetpSixViewHolder svh6 = new SetpSixViewHolder(convertView);
                                svh6.buhao.setText(date.get(position).getRank() + "");
                                svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                svh6.watcher = new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        textpath.put(position, s.toString());
                                    }
                                };
                                svh6.et.addTextChangedListener(svh6.watcher);
                                convertView.setTag(svh6);
                            } else {
                                SetpSixViewHolder svh6 = (SetpSixViewHolder) convertView.getTag();
                                svh6.buhao.setText(date.get(position).getRank() + "");
                                svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                // Same removal as on the first-time path, so a recycled text row
                                // writes only to its current position.
                                svh6.et.removeTextChangedListener(svh6.watcher);
                                svh6.watcher = new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                        textpath.put(position, s.toString());
                                    }
                                };
                                svh6.et.addTextChangedListener(svh6.watcher);
                            }

                            break;

                    }
                } else {
                    // State 121: read-only rows. Link, save and copy buttons get no listener,
                    // images only open full screen, and upload and text rows show the user's saved
                    // answers.
                    switch (getItemViewType(position)) {
                        case 0:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan1_layout, parent, false);
                                SetpOneViewHolder svh1 = new SetpOneViewHolder(convertView);
                                svh1.buhao.setText(date.get(position).getRank() + "");
                                svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                convertView.setTag(svh1);
                            } else {
                                SetpOneViewHolder svh1 = (SetpOneViewHolder) convertView.getTag();
                                svh1.buhao.setText(date.get(position).getRank() + "");
                                svh1.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                // On reuse only the tag is updated, because no listener was
                                // attached to this button in this state.
                                svh1.bt.setTag(position);
                            }

                            break;
                        case 1:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan2_layout, parent, false);
                                SetpTwoViewHolder svh2 = new SetpTwoViewHolder(convertView);
                                svh2.buhao.setText(date.get(position).getRank() + "");
                                svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh2.img.setOnClickListener(this);
                                svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                convertView.setTag(svh2);
                            } else {
                                SetpTwoViewHolder svh2 = (SetpTwoViewHolder) convertView.getTag();
                                svh2.buhao.setText(date.get(position).getRank() + "");
                                svh2.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh2.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh2.img.setOnClickListener(this);
                                svh2.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                            }

                            break;
                        case 2:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan3_layout, parent, false);
                                SetpThreeViewHolder svh3 = new SetpThreeViewHolder(convertView);
                                svh3.buhao.setText(date.get(position).getRank() + "");
                                svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                String value = date.get(position).getStepDatas().get(1).getValue();
                                x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.img.setOnClickListener(this);
                                svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                convertView.setTag(svh3);
                            } else {
                                SetpThreeViewHolder svh3 = (SetpThreeViewHolder) convertView.getTag();
                                svh3.buhao.setText(date.get(position).getRank() + "");
                                svh3.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                String value = date.get(position).getStepDatas().get(1).getValue();
                                x.image().bind(svh3.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.img.setOnClickListener(this);
                                svh3.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + value);
                                svh3.bt.setTag(position);
                            }

                            break;
                        case 3:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan4_layout, parent, false);
                                SetpFourViewHolder svh4 = new SetpFourViewHolder(convertView);
                                svh4.buhao.setText(date.get(position).getRank() + "");
                                svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                convertView.setTag(svh4);
                            } else {
                                SetpFourViewHolder svh4 = (SetpFourViewHolder) convertView.getTag();
                                svh4.buhao.setText(date.get(position).getRank() + "");
                                svh4.title.setText(date.get(position).getStepDatas().get(0).getRank() == 1 ? date.get(position).getStepDatas().get(0).getValue() : date.get(position).getStepDatas().get(1).getValue());
                                svh4.bt.setTag(position);
                            }

                            break;
                        case 4:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan5_layout, parent, false);
                                SetpFiveViewHolder svh5 = new SetpFiveViewHolder(convertView);
                                // The step's rank links it to the user's saved answer in data's
                                // userTaskSteps.
                                int rank = date.get(position).getRank();
                                svh5.buhao.setText(rank + "");
                                svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.img.setOnClickListener(this);
                                svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                // Show the image the user uploaded for this step
                                for (int j = 0; j < data.getUserTaskSteps().size(); j++) {
                                    // If more than one saved step has the same rank, the last
                                    // match decides the image shown and the URL tag.
                                    if (data.getUserTaskSteps().get(j).getRank() == rank) {
                                        x.image().bind(svh5.sangchuan, AppConfig.HOST + "/attach/attachment/ajax/visit/" + data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                        svh5.sangchuan.setOnClickListener(this);
                                        // In this state the upload image's tag is a URL, not a
                                        // position, and onClick for state 121 passes it to the
                                        // full-screen viewer.
                                        svh5.sangchuan.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                    }
                                }


                                convertView.setTag(svh5);
                            } else {
                                SetpFiveViewHolder svh5 = (SetpFiveViewHolder) convertView.getTag();
                                int rank = date.get(position).getRank();
                                svh5.buhao.setText(rank + "");
                                svh5.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                x.image().bind(svh5.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());
                                svh5.img.setOnClickListener(this);
                                svh5.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(position).getStepDatas().get(1).getValue());

                                // Same lookup on reuse, so a recycled row shows the saved image
                                // for its current rank.
                                for (int j = 0; j < data.getUserTaskSteps().size(); j++) {
                                    if (data.getUserTaskSteps().get(j).getRank() == rank) {
                                        x.image().bind(svh5.sangchuan, AppConfig.HOST + "/attach/attachment/ajax/visit/" + data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                        svh5.sangchuan.setOnClickListener(this);
                                        svh5.sangchuan.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                    }
                                }
                            }
                            break;
                        case 5:
                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.yulan6_layout, parent, false);
                                SetpSixViewHolder svh6 = new SetpSixViewHolder(convertView);
                                int rank = date.get(position).getRank();
                                svh6.buhao.setText(rank + "");


                                // Fills the field with the saved text for the same rank. No
                                // watcher is attached in this state, so textpath is not touched.
                                for (int j = 0; j < data.getUserTaskSteps().size(); j++) {
                                    if (data.getUserTaskSteps().get(j).getRank() == rank) {
                                        svh6.et.setText(data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                    }
                                }
                                svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                // Cursor and focus are turned off so the saved answer cannot be
                                // edited.
                                svh6.et.setCursorVisible(false);
                                svh6.et.setFocusable(false);
                                svh6.et.setFocusableInTouchMode(false);
                                convertView.setTag(svh6);
                            } else {
                                SetpSixViewHolder svh6 = (SetpSixViewHolder) convertView.getTag();
                                int rank = date.get(position).getRank();
                                svh6.buhao.setText(rank + "");
                                svh6.title.setText(date.get(position).getStepDatas().get(0).getValue());
                                for (int j = 0; j < data.getUserTaskSteps().size(); j++) {
                                    if (data.getUserTaskSteps().get(j).getRank() == rank) {
                                        svh6.et.setText(data.getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                                    }
                                }
                                // Applied again on reuse, because the recycled row could have come
                                // from a branch where the field was editable.
                                svh6.et.setCursorVisible(false);
                                svh6.et.setFocusable(false);
                                svh6.et.setFocusableInTouchMode(false);
                            }
                            break;

                    }
                }
            }

            // Returned to the ListView, which stores it for reuse under this position's view type.
            return convertView;
        }

        /**
         * Must match the six values from 0 to 5 that getItemViewType returns, so recycled rows are
         * reused only for their own layout.
         */
        @Override
        public int getViewTypeCount() {

            return 6;
        }

        /**
         * Maps each of six fixed step ids to a layout index from 0 to 5. An unlisted id gives -1,
         * which matches no case in getView.
         */
        @Override
        public int getItemViewType(int position) {
            int type = -1;
            String stepId = date.get(position).getStepId();
            switch (stepId) {
                case "297e0fb6681833e101681833f5050000":
                    type = 0;
                    break;
                case "297e0fb66818356b016818357d440000":
                    type = 1;
                    break;
                case "297e0fb66818363f0168183656740000":
                    type = 2;
                    break;
                case "297e0fb668183714016818372eda0000":
                    type = 3;
                    break;
                case "297e0fb6681837c101681837d5040000":
                    type = 4;
                    break;
                case "297e0fb66818383f0168183851eb0000":
                    type = 5;
                    break;

            }
            return type;
        }

        /**
         * Chooses by taskState first and then by view id. Only state 113 allows actions: opening a
         * link, saving an image, copying text and picking an image to upload. State 121 only opens
         * images full screen, and any other state opens step images but answers other taps with a
         * sign-up prompt.
         */
        @Override
        public void onClick(View v) {
            // Taken from the enclosing activity, so the pick result arrives in its takeSuccess.
            TakePhoto takePhoto = getTakePhoto();
            switch (taskState) {
                case 113:
                    switch (v.getId()) {
                        case R.id.setp1_bt:
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The link is the data entry ranked 2, the one not used as the title.
                            // For example, entries ranked [1, 2] give entry 1's value, and [2, 1]
                            // give entry 0's value.
                            String value = (date.get ((int)v.getTag ()).getStepDatas().get(0).getRank() == 2 ? date.get ((int)v.getTag ()).getStepDatas().get(0) : date.get ((int)v.getTag ()).getStepDatas().get(1)).getValue();
                            // An ACTION_VIEW intent with the parsed URI lets the system choose the
                            // app that opens the link.
                            Uri content_url = Uri.parse(value);
                            intent.setData(content_url);
                            startActivity(intent);
                            break;
                        case R.id.setp2_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp3_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp3_bt:
                            // Uses the loadfile path instead of the visit path and saves the
                            // downloaded image to the device gallery.
                            baochunerweima(AppConfig.HOST + "/attach/attachment/ajax/loadfile/" + date.get((int) v.getTag()).getStepDatas().get(1).getValue());
                            break;
                        case R.id.setp4_bt:
                            // Chooses the entry ranked 2, as for the link button, and copies its
                            // value to the clipboard.
                            String shareValue = (date.get ((int)v.getTag ()).getStepDatas().get(0).getRank() == 2 ? date.get ((int)v.getTag ()).getStepDatas().get(0) : date.get ((int)v.getTag ()).getStepDatas().get(1)).getValue();
                            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(shareValue);
                            Toast.makeText(context, "复制成功...", Toast.LENGTH_SHORT).show();
                            break;
                        case R.id.setp5_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp5_sangchuan:
                            // Opens the gallery picker and then puts in a new handler for this
                            // view. The pick result reaches takeSuccess, whose upload success
                            // message ends up here. Each tap replaces hadler, so the last tapped
                            // upload image gets the result.
                            takePhoto.onPickFromGallery();
                            hadler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    String imgid = msg.getData().getString("imgid");
                                    String path = msg.getData().getString("path");
                                    // Shows the local file in the tapped view and stores the
                                    // server id under the view's position tag, which is the key
                                    // tijiaozuo looks up.
                                    x.image().bind((ImageView) v, path);
                                    imgpath.put((int) v.getTag(), imgid);
                                }
                            };

                            break;
                    }
                    break;
                // State 121: every handled tap opens an image full screen, including the upload
                // image, whose tag holds the saved image's URL in this state.
                case 121:
                    switch (v.getId()) {

                        case R.id.setp2_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp3_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp5_img:
                            ToPhotoShow((String) v.getTag());
                            break;
                        case R.id.setp5_sangchuan:
                            ToPhotoShow((String) v.getTag());

                            break;

                    }


                    break;
                default:
                    switch (v.getId()) {

                        case R.id.setp2_img:
                            ToPhotoShow((String) v.getTag());

                            break;
                        case R.id.setp3_img:
                            ToPhotoShow((String) v.getTag());

                            break;
                        case R.id.setp5_img:
                            ToPhotoShow((String) v.getTag());
                            break;

                        // Any other view in a state that is neither 113 nor 121 only asks the user
                        // to sign up first.
                        default:
                            Toast.makeText(context, "请先报名,再做任务...", Toast.LENGTH_SHORT).show();


                            break;

                    }


                    break;

            }
        }

        /**
         * Opens TaskBigImgActivity with the image URL in the "URL" extra.
         */
        private void ToPhotoShow(String url) {
            Intent intent = new Intent(context, TaskBigImgActivity.class);
            intent.putExtra("URL", url);
            context.startActivity(intent);
        }


        /**
         * Sends a media scanner broadcast for the file so it shows up in the device's gallery
         * apps.
         */
        public void updateGallery(Context context, String filePath) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }

        /**
         * Downloads the image through Picasso into the target field and writes it as a PNG at
         * quality 100 to DCIM/Camera on external storage, named with the current time in
         * milliseconds.
         */
        private void baochunerweima(final String url) {
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    String fileName = System.currentTimeMillis() + ".png";//文件名
                    String storage = Environment.getExternalStorageDirectory().getPath();//SDCard根目录
                    String filePath = storage + "/DCIM/Camera/" + fileName;
                    File f = new File(filePath);
                    // try-with-resources closes the stream. If writing fails, a toast is shown and
                    // the method returns, so the gallery scan runs only after a successful write.
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("保存二维码", "onBitmapLoaded: " + e.toString());
                        Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Shows the full saved path and then asks the media scanner to index the new
                    // file.
                    Toast.makeText(context, "图片下载至:" + f, Toast.LENGTH_SHORT).show();
                    updateGallery(context, filePath);
                }

                // A failed download is silent: no file is written and no toast is shown.
                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(context).load(url).into(target);
        }


        /**
         * Caches the views of yulan1_layout so reused rows skip findViewById.
         */
        class SetpOneViewHolder {
            TextView buhao;
            TextView title;
            Button bt;

            public SetpOneViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp1_buhao);
                title = (TextView) convertView.findViewById(R.id.setp1_title);
                bt = (Button) convertView.findViewById(R.id.setp1_bt);
            }
        }

        /**
         * Caches the views of yulan2_layout. Its image opens full screen on tap.
         */
        class SetpTwoViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;

            public SetpTwoViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp2_buhao);
                title = (TextView) convertView.findViewById(R.id.setp2_title);
                img = (ImageView) convertView.findViewById(R.id.setp2_img);
            }
        }

        /**
         * Caches the views of yulan3_layout: an image to view and a button that saves it.
         */
        class SetpThreeViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;
            Button bt;

            public SetpThreeViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp3_buhao);
                title = (TextView) convertView.findViewById(R.id.setp3_title);
                img = (ImageView) convertView.findViewById(R.id.setp3_img);
                bt = (Button) convertView.findViewById(R.id.setp3_bt);
            }
        }

        /**
         * Caches the views of yulan4_layout, whose button copies the step value.
         */
        class SetpFourViewHolder {
            TextView buhao;
            TextView title;
            Button bt;

            public SetpFourViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp4_buhao);
                title = (TextView) convertView.findViewById(R.id.setp4_title);
                bt = (Button) convertView.findViewById(R.id.setp4_bt);
            }
        }

        /**
         * Caches the views of yulan5_layout. sangchuan is tagged with a position for upload, or
         * with a URL in the read-only state.
         */
        class SetpFiveViewHolder {
            TextView buhao;
            TextView title;
            ImageView img;
            ImageView sangchuan;

            public SetpFiveViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp5_buhao);
                title = (TextView) convertView.findViewById(R.id.setp5_title);
                img = (ImageView) convertView.findViewById(R.id.setp5_img);
                sangchuan = (ImageView) convertView.findViewById(R.id.setp5_sangchuan);
            }
        }

        class SetpSixViewHolder {
            TextView buhao;
            TextView title;
            EditText et;
            /**
             * The TextWatcher currently attached to et, kept so getView can remove it before
             * binding the row to another position.
             */
            TextWatcher watcher;

            public SetpSixViewHolder(View convertView) {
                buhao = (TextView) convertView.findViewById(R.id.setp6_buhao);
                title = (TextView) convertView.findViewById(R.id.setp6_title);
                et = (EditText) convertView.findViewById(R.id.setp6_et);
            }
        }

    }
}
