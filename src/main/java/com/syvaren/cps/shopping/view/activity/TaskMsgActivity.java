/*
 * Shows a paged list of sign-up records for one task, whose id comes from the "taskid" intent
 * extra, and lets the user file a report against a record. setpview fetches a page with the user
 * token, parses it with Gson, collects rows in datas and hands them to TaskMsgAdapter. The field p
 * holds the last page loaded and is rolled back when an append load goes past the end or fails.
 * The adapter calls weiquan, which opens the report dialog; a photo from TakePhoto is uploaded
 * first and its id kept in imgid, and only then can the report be posted. A successful report
 * reloads page 1.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.PostWeiQaunModel;
import com.syvaren.cps.shopping.model.TaskMsgModel;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.dialog.NetPathDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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

public class TaskMsgActivity extends TakePhotoActivity implements PullToRefreshBase.OnRefreshListener2, NetPathDialog.OnCenterItemClickListener, TaskMsgAdapter.JUBAO {
    private TextView netpath_context;
    private TextView xiangche_path;
    private TextView xiangji_path;
    private NetPathDialog myDialog1;
    private Handler hadler;
    private ImageView dialog1ViewById;
    /**
     * Set by weiquan and read by shangchuanshuju to build the report URL, so they always refer to
     * the row whose report button was tapped last.
     */
    private String datataskid;
    private String datauserid;
    private Uri imageUri;
    /**
     * Id of the uploaded report image, or empty when there is none. It is cleared on cancel, on
     * upload failure and after every report submit ends.
     */
    private String imgid = "";
    private String taskid;
    /**
     * Last page asked for, 1-based. Pull-down resets it to 1 and pull-up increments it before the
     * request.
     */
    private int p = 1;
    private TaskMsgAdapter adapter;
    private PullToRefreshListView lv;
    /**
     * All rows loaded so far across pages. The adapter gets them through UpDate, which copies them
     * into its own list.
     */
    List<TaskMsgModel.DataBean.DatasBean> datas;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_msg);
        TextView mTitleTv = (TextView) findViewById(R.id.toolbar_title);
        ImageView mIconLeftIv = (ImageView) findViewById(R.id.toolbar_return_iv);
        mIconLeftIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv.setText("任务记录");
        Intent intent = getIntent();
        taskid = intent.getStringExtra("taskid");
        initview();
        setpview(p,0);
    }
    private void initview() {
        datas=new ArrayList<>();
        lv = (PullToRefreshListView)findViewById(R.id. taskmsglv);
        // The empty view is shown by the list whenever the adapter count is 0.
        View inflate = LayoutInflater.from(App.getInstance()).inflate(R.layout.view_empty_browse, null, false);
        lv.setEmptyView(inflate);
        // BOTH enables pull-down and pull-up, which lead to onPullDownToRefresh and
        // onPullUpToRefresh.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        //创建adapter
        adapter=new TaskMsgAdapter(null,this,this);
        lv.setAdapter(adapter);
    }

    /**
     * type 0 replaces the rows and type 1 appends a page. The parameter p hides the field, so the
     * field is reached as TaskMsgActivity.this.p.
     */
    private void setpview(final int p,int type) {

            if (type == 0) {
                // datas is cleared before the request, but the adapter keeps its own copy, so the
                // old rows stay on screen until a response arrives.
                datas.clear();
            }
            String path = AppConfig.HOST + "/shd/api/user/task/signed/" + taskid+"?current="+p;
            RequestParams entity = new RequestParams(path);
            String userToken = CacheInfo.getUserToken(this);
            entity.addHeader("token", userToken);
            x.http().get(entity, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 0) {
                            Gson gson = new Gson();
                            TaskMsgModel taskMsgModel = gson.fromJson(result, TaskMsgModel.class);
                            TaskMsgModel.DataBean data = taskMsgModel.getData();
                            // A replace load is always taken. An append is taken only within the
                            // page count: with pages=3, a pull-up from page 3 asks for 4, 4>3, so
                            // p goes back to 3 and the end-of-list toast shows.
                            if (type == 0 || p<=data.getPages()){
                                datas.addAll(data.getDatas());
                                adapter.UpDate(datas);
                            }else {
                                TaskMsgActivity.this.p--;
                                Toast.makeText(App.getInstance(), "已经到底了", Toast.LENGTH_SHORT).show();
                            }

                        } else if (jsonObject.getInt("code") == 701) {
                            // Code 701 opens LoginActivity and shows the server message. The list
                            // is left as it was, and an append load's p is not rolled back here.
                            startActivity(new Intent(TaskMsgActivity.this, LoginActivity.class));
                            Toast.makeText(TaskMsgActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TaskMsgActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Only append loads undo the increment. After a failed refresh p is already 1,
                    // and datas has been cleared while the adapter still shows the old rows.
                    if (type == 1) TaskMsgActivity.this.p--;
                    Toast.makeText(TaskMsgActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Called after success, error or cancel alike, so the pull indicator never
                    // stays spinning.
                    lv.onRefreshComplete();
                }
            });
        }


    /**
     * A new dialog is built on every report. The fields bound here point into that dialog, which
     * is what OnCenterItemClick, postjubaoweiquan and takeSuccess read.
     */
    private void soujijietu() {
        myDialog1 = new NetPathDialog(this, R.layout.netdialog_layout, new int[]{R.id.xiangji_path, R.id.xiangche_path, R.id.yulantu_path, R.id.quxiao_img, R.id.tianjian_img});
        View v = myDialog1.getCustomView();
        dialog1ViewById = (ImageView) v.findViewById(R.id.yulantu_path);
        xiangji_path = (TextView) v.findViewById(R.id.xiangji_path);
        xiangche_path = (TextView) v.findViewById(R.id.xiangche_path);
        netpath_context = (TextView) v.findViewById(R.id.netpath_context);
        TextView shuyigenghuan = (TextView) v.findViewById(R.id.shuyigenghuan);
        shuyigenghuan.setText("举报原因");
        TextView shuyigenghuan2 = (TextView) v.findViewById(R.id.shuyigenghuan2);
        shuyigenghuan2.setText("图片证明");
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();
    }
    private Uri getImageCropUri() {
        // Makes a uniquely named file from the current time under a temp folder in external
        // storage, creating the folder first if it is missing.
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }
    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        TakePhoto takePhoto = getTakePhoto();
        switch (view.getId()) {
            case R.id.xiangche_path:
                //从相册选择
                takePhoto.onPickFromGallery();

                break;
            case R.id.xiangji_path:
                //拍照
                imageUri = getImageCropUri();
                // Compression applies to camera shots here: at most 50*1024 = 51200 bytes and 800
                // pixels.
                takePhoto.onEnableCompress(new CompressConfig.Builder()
                        .setMaxSize(50 * 1024)
                        .setMaxPixel(800)
                        .create(), true);
                takePhoto.onPickFromCapture(imageUri);
                break;
            case R.id.tianjian_img:
                //提交举报
                postjubaoweiquan();
                break;
            case R.id.quxiao_img:
                //取消
                imgid = "";
                myDialog1.dismiss();
                break;
        }
    }
    private void postjubaoweiquan() {
        //提交举报申述
        Gson gson = new Gson();
        // A reason is checked first, then an image. Reaching the else branch therefore means both
        // are present.
        if (netpath_context.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请输入举报理由...", Toast.LENGTH_SHORT).show();

        } else if (imgid.equals("") || imgid == null) {
            Toast.makeText(this, "请添加举报图片...", Toast.LENGTH_SHORT).show();
        } else {
            PostWeiQaunModel postWeiQaunModel = null;
            String s1;
            List<PostWeiQaunModel> date = new ArrayList<>();
            date.clear();

            if (imgid.equals("")) {
                postWeiQaunModel = new PostWeiQaunModel();
                postWeiQaunModel.setType(1);
                postWeiQaunModel.setValue(netpath_context.getText().toString().trim());
                s1 = gson.toJson(date.add(postWeiQaunModel));
            } else {
                // Builds a two-entry list: a type 1 entry with the trimmed reason text and a type
                // 2 entry with the uploaded image id.
                PostWeiQaunModel postWeiQaunModel1 = new PostWeiQaunModel();
                PostWeiQaunModel postWeiQaunModel2 = new PostWeiQaunModel();
                postWeiQaunModel1.setType(1);
                postWeiQaunModel1.setValue(netpath_context.getText().toString().trim());
                postWeiQaunModel2.setType(2);
                postWeiQaunModel2.setValue(imgid);
                date.add(postWeiQaunModel1);
                date.add(postWeiQaunModel2);
                s1 = gson.toJson(date);
            }
            shangchuanshuju(s1);
        }
    }
    private void shangchuanshuju(String s1) {
        String path = AppConfig.HOST + "/shd/api/user/task/report/user/" + datauserid + "/sign/" + datataskid;
        RequestParams entity = new RequestParams(path);
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("token", CacheInfo.getUserToken(this));
        // The list's JSON string is sent as the raw request body.
        entity.setAsJsonContent(true);
        entity.setBodyContent(s1);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        Toast.makeText(TaskMsgActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        // After a successful report the list is fetched again from page 1.
                        p=1;
                        setpview(p,0);
                    } else if (jsonObject.getInt("code") == 701) {
                        startActivity(new Intent(TaskMsgActivity.this, LoginActivity.class));
                        Toast.makeText(TaskMsgActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(TaskMsgActivity.this, "举报失败,请重新上传...", Toast.LENGTH_SHORT).show();}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TaskMsgActivity.this, "举报失败,请重新上传...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs whatever the outcome. A failed report closes the dialog and drops the
                // image, so the user has to start over.
                imgid = "";
                myDialog1.dismiss();
            }
        });
    }
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        Glide.with(this).load(result.getImage().getPath()).into(dialog1ViewById);
        //上传图片并保存返回的图片id
        File file = new File(result.getImage().getPath());
        RequestBody imagefile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // The file is sent as the multipart field "upfile" under its own file name.
        MultipartBody.Part upfile = MultipartBody.Part.createFormData("upfile", file.getName(), imagefile);
        RetrofitFactory.getInstence().API().upfile(upfile).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this) {
                    @Override
                    protected void onSuccees(BaseEntity<String> t) {
                        // The id of the stored image is read from the response entity and kept for
                        // the report.
                        imgid = String.valueOf(t.getId());

                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        imgid = "";
                        Toast.makeText(TaskMsgActivity.this, "图片上传失败,请重新选择上传...", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void weiquan(String data, String userid) {
        this.datataskid=data;
        this.datauserid=userid;
        soujijietu();

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always restarts from page 1 in replace mode.
        p=1;
        setpview(p,0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is incremented before the request. setpview undoes it on past-end or on network
        // error.
        p++;
        setpview(p,1);
    }
}
