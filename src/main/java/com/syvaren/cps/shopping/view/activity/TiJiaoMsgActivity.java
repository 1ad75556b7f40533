/*
 * Shows one submitted task entry for review and lets the reviewer pass it, or fail it with a
 * written reason and a photo. onCreate reads signId from the intent, setpview fetches the detail,
 * and tianjiashuju fills the header, sets the verdict buttons by task state and merges task steps
 * with user steps into rows for the inner adapter. Passing asks for confirmation and then calls
 * shenhe. Failing opens NetPathDialog: the camera or gallery image is uploaded in takeSuccess to
 * get imgid, and submit posts the text plus imgid through adddbshujuimg. Both verdict paths reload
 * the detail on success and depend on singid from the last successful load.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.ClipboardManager;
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
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.AuditData;
import com.syvaren.cps.shopping.model.Testlv;
import com.syvaren.cps.shopping.model.TijiaoMsgModel;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.ListViewForScrollView;
import com.syvaren.cps.shopping.view.custom.CircleImageView;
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

/**
 * Extends TakePhotoActivity so getTakePhoto and the takeSuccess callback are available. It is also
 * the click listener for the two verdict buttons and for the items inside the fail dialog.
 */
public class TiJiaoMsgActivity extends TakePhotoActivity implements View.OnClickListener, NetPathDialog.OnCenterItemClickListener {

    private CircleImageView headeric;
    private TextView title, mUser, mBaoming, mTijiao;
    private ListViewForScrollView mLv;
    /**
     * Last parsed detail response; it is replaced on every successful reload.
     */
    TijiaoMsgModel tijiaoMsgModel;
    private TijiaoMsgAdapter adapter;
    private String taskid;
    /**
     * Intent extra used in both the path and the query of the detail request.
     */
    private String signId;
    /**
     * User task id taken from the loaded detail and put into both verdict URLs, so it stays null
     * until the first detail load succeeds.
     */
    private String singid;
    private Button tongguo, shibai;
    /**
     * Fail dialog, rebuilt each time the fail button is pressed; the view fields below are looked
     * up again from each new instance.
     */
    private NetPathDialog myDialog1;
    private ImageView dialog1ViewById;
    private TextView xiangji_path;
    private EditText con_text;
    private TextView xiangche_path;
    /**
     * Upload id of the fail image. It is null at start, set by a successful upload, and reset to
     * empty on cancel, on upload failure and on most submit replies; submit requires it to be
     * non-empty.
     */
    private String imgid;
    /**
     * Camera output location; each capture gets a new timestamped file.
     */
    private Uri imageUri;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_jiao_msg);
        TextView toolbarTitle = ((TextView) findViewById(R.id.toolbar_title));
        ImageView toolbarReturnIv = ((ImageView) findViewById(R.id.toolbar_return_iv));
        toolbarReturnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TiJiaoMsgActivity.this.finish();
            }
        });
        toolbarTitle.setText("任务详情");
        // Either extra is null if the starter omits it; signId is concatenated into the request
        // URL as it is, so null becomes the text "null".
        taskid = getIntent().getStringExtra("taskid");
        signId = getIntent().getStringExtra("signId");
        initview();
    }

    private void initview() {
        headeric = ((CircleImageView) findViewById(R.id.tijiaoyulan_img));
        tongguo = (Button) findViewById(R.id.tongguo);
        shibai = (Button) findViewById(R.id.shibai);
        tongguo.setOnClickListener(this);
        shibai.setOnClickListener(this);
        title = ((TextView) findViewById(R.id.tijiao_title));
        mUser = ((TextView) findViewById(R.id.tijiao_user));
        mBaoming = ((TextView) findViewById(R.id.tijiao_baoming));
        mTijiao = ((TextView) findViewById(R.id.tijiao_tijiao));
        mLv = ((ListViewForScrollView) findViewById(R.id.tijiaoyulan_lv));
        // Passing null gives the adapter its own empty list; rows arrive later through UpDate once
        // the detail request returns.
        adapter = new TijiaoMsgAdapter(null, this);
        mLv.setAdapter(adapter);
        // The detail load starts only after every view is bound, since its callback writes into
        // them.
        setpview();
    }

    /**
     * Fetches the task detail with the stored user token. The body is read twice: first as a
     * JSONObject to branch on code, then, for code 0, parsed whole by Gson into TijiaoMsgModel.
     * Code 701 opens LoginActivity without finishing this screen; any other code only shows the
     * server's msg.
     */
    private void setpview() {
        String urlpath = AppConfig.HOST + "/shd/api/user/task/detail/" + signId + "?signId=" + signId;
        RequestParams entity = new RequestParams(urlpath);
        entity.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        tijiaoMsgModel = new Gson().fromJson(result, TijiaoMsgModel.class);
                        tianjiashuju(tijiaoMsgModel);
                    } else if (object.getInt("code") == 701) {
                        TiJiaoMsgActivity.this.startActivity(new Intent(TiJiaoMsgActivity.this, LoginActivity.class));
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures show a fixed toast; the views keep their previous content.
                Toast.makeText(TiJiaoMsgActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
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
     * Applies one detail response to the screen; it is called on the main thread from the request
     * callback.
     */
    private void tianjiashuju(TijiaoMsgModel tijiaoMsgModel) {
        int taskState = tijiaoMsgModel.getData().getTaskState();
        // Only 121 leaves both verdict buttons usable. 110, 120, 123 and 124 disable the pass
        // button, replace its label with a status text and hide the fail button. Any other state
        // skips every case, so the buttons keep the visibility, label and enabled flag they had
        // from the layout or a previous load.
        switch (taskState) {
            case 110:
                tongguo.setVisibility(View.VISIBLE);
                tongguo.setText("已审核为通过");
                tongguo.setEnabled(false);
                shibai.setVisibility(View.GONE);
                break;
            case 120:
                tongguo.setVisibility(View.VISIBLE);
                tongguo.setText("已审核为通过");
                tongguo.setEnabled(false);
                shibai.setVisibility(View.GONE);
                break;
            // This case does not set the pass button's text, so the button keeps whatever label it
            // already had.
            case 121:
                tongguo.setVisibility(View.VISIBLE);
                tongguo.setEnabled(true);
                shibai.setVisibility(View.VISIBLE);
                shibai.setEnabled(true);
                break;
            case 123:
                tongguo.setVisibility(View.VISIBLE);
                tongguo.setText("审核超时");
                tongguo.setEnabled(false);
                shibai.setVisibility(View.GONE);
                break;
            case 124:
                tongguo.setVisibility(View.VISIBLE);
                tongguo.setText("已审核为失败");
                tongguo.setEnabled(false);
                shibai.setVisibility(View.GONE);
                break;
        }
        // Stored for shenhe and adddbshujuimg, which both build their URL from it.
        singid = tijiaoMsgModel.getData().getUserTask().getId();
        // The default portrait shows while the avatar loads and stays if the URL fails.
        Glide.with(this).load(tijiaoMsgModel.getData().getCustomer().getHeadpicUrl())
                .asBitmap()
                .error(R.mipmap.icon_portrait)
                .placeholder(R.mipmap.icon_portrait).into(headeric);
        // For example, taskCode ABC and title T give "[ABC]T".
        title.setText("[" + tijiaoMsgModel.getData().getTaskCode() + "]" + tijiaoMsgModel.getData().getTitle());
        mUser.setText("提交用户: UID" + tijiaoMsgModel.getData().getCustomer().getId());
        mBaoming.setText("报名时间 :" + tijiaoMsgModel.getData().getUserTask().getSignTime());
        mTijiao.setText("提交时间 :" + tijiaoMsgModel.getData().getUserTask().getSubmitDeadLine());
        // Joins task steps with the user's submitted steps by rank and keeps task-step order. For
        // example, task ranks [1,2] and user ranks [2,1] give a rank 1 row and then a rank 2 row,
        // each titled from the task step and valued from the user step. A task rank with no user
        // step gives no row, and a rank that appears twice among user steps gives two rows. Only
        // the first stepData of each side is read, so each matched step needs at least one, or
        // get(0) throws.
        List<Testlv> date = new ArrayList<>();
        for (int i = 0; i < tijiaoMsgModel.getData().getTaskSteps().size(); i++) {
            int rank = tijiaoMsgModel.getData().getTaskSteps().get(i).getRank();
            for (int j = 0; j < tijiaoMsgModel.getData().getUserTaskSteps().size(); j++) {
                if (tijiaoMsgModel.getData().getUserTaskSteps().get(j).getRank() == rank) {
                    Testlv item = new Testlv();
                    item.setRank(rank);
                    item.setTitle(tijiaoMsgModel.getData().getTaskSteps().get(i).getStepDatas().get(0).getValue());
                    // Type becomes a string because the adapter compares it with "1" to pick the
                    // row layout.
                    item.setType(tijiaoMsgModel.getData().getUserTaskSteps().get(j).getStepDatas().get(0).getType() + "");
                    item.setValue(tijiaoMsgModel.getData().getUserTaskSteps().get(j).getStepDatas().get(0).getValue());
                    date.add(item);
                }
            }
        }
        // UpDate copies the new rows into the adapter's own list, so this local list is not kept.
        adapter.UpDate(date);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tongguo:
                // Passing asks for confirmation first; only the positive button sends the verdict,
                // with 2 as the result in the path.
                final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                normalDialog.setTitle("审核通过");
                normalDialog.setMessage("发放赏金");
                normalDialog.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shenhe(2);
                            }
                        });
                normalDialog.setNegativeButton("关闭",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                normalDialog.show();
                break;
            case R.id.shibai:
                // Failing skips the confirmation and goes straight to the dialog where a reason
                // and an image are collected.
                bianshu();
                break;
        }
    }

    /**
     * Builds a new fail dialog each time and registers five child ids as clickable, so their taps
     * reach OnCenterItemClick. The preview image, text box and camera and gallery labels are kept
     * in fields because takeSuccess and the submit branch read them later.
     */
    private void bianshu() {
        myDialog1 = new NetPathDialog(this, R.layout.netdialog_layout, new int[]{R.id.xiangji_path, R.id.xiangche_path, R.id.yulantu_path, R.id.quxiao_img, R.id.tianjian_img});
        View customView = myDialog1.getCustomView();
        dialog1ViewById = customView.findViewById(R.id.yulantu_path);
        con_text = customView.findViewById(R.id.netpath_context);
        xiangji_path = customView.findViewById(R.id.xiangji_path);
        TextView tuwen_title = customView.findViewById(R.id.tuwen_title);
        tuwen_title.setText("审核失败");
        xiangche_path = customView.findViewById(R.id.xiangche_path);
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();

    }

    /**
     * Sends a verdict by GET with the result number in the path after singid. For example, singid
     * 42 and result 2 give HOST/shd/api/user/task/verify/42/2. On success it shows a toast and
     * reloads the detail, which runs the state switch again so the buttons match the new state.
     */
    private void shenhe(int result) {
        String ipath = AppConfig.HOST + "/shd/api/user/task/verify/" + singid + "/" + result;
        RequestParams entity = new RequestParams(ipath);
        entity.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Toast.makeText(TiJiaoMsgActivity.this, "审核意见已提交", Toast.LENGTH_SHORT).show();
                        setpview();
                    } else if (object.getInt("code") == 701) {
                        TiJiaoMsgActivity.this.startActivity(new Intent(TiJiaoMsgActivity.this, LoginActivity.class));
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TiJiaoMsgActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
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
     * Returns a file URI for a new JPEG in the temp folder on external storage, named by the
     * current millisecond. Only the folder is created here; the camera writes the file itself.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        //如果文件不存在
        if (!file.getParentFile().exists()) {
            //创建目录
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Handles taps inside the fail dialog; the dialog parameter is not read, and myDialog1 is used
     * instead.
     */
    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        TakePhoto takePhoto = getTakePhoto();
        switch (view.getId()) {
            case R.id.xiangji_path:
                imageUri = getImageCropUri();
                // Compression limits are set before the capture starts: at most 50 * 1024 = 51200
                // bytes and 800 pixels.
                CompressConfig config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();
                takePhoto.onEnableCompress(config, true);
                takePhoto.onPickFromCapture(imageUri);
                break;
            case R.id.xiangche_path:
                // Gallery picks set no compress config in this branch.
                takePhoto.onPickFromGallery();
                break;
            // Tapping the preview does nothing.
            case R.id.yulantu_path:
                break;
            case R.id.quxiao_img:
                // Cancel drops any uploaded image id, so the next dialog starts without one.
                imgid = "";
                myDialog1.dismiss();
                break;
            case R.id.tianjian_img:
                // Submit checks the text first and the image second. Empty or whitespace-only text
                // gives the text prompt even if an image was uploaded. Text with imgid still null
                // or empty, for example while the upload is still running, gives the image prompt.
                // Only when both checks pass is the dialog closed, before the server replies.
                if (!con_text.getText().toString().trim().equals("")) {
                    if (imgid != null && !imgid.equals("")) {
                        adddbshujuimg(imgid, con_text.getText().toString().trim());
                        myDialog1.dismiss();
                    } else {
                        Toast.makeText(App.getInstance(), "请添加图片...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(App.getInstance(), "请填写说明...", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    /**
     * Posts a rejection as a two-element JSON array of AuditData to the verify path with 3 as the
     * result. The type 1 entry holds the trimmed text and the type 2 entry holds the uploaded
     * image id. The user token is read through the application context.
     */
    private void adddbshujuimg(String imgid, String msg) {
        List<AuditData> date = new ArrayList<>();
        AuditData auditData = new AuditData();
        AuditData auditData1 = new AuditData();
        auditData.setType(1);
        auditData.setValue(msg);
        auditData1.setType(2);
        auditData1.setValue(imgid);
        String url = AppConfig.HOST + "/shd/api/user/task/verify/" + singid + "/" + 3;
        RequestParams entity = new RequestParams(url);
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("token", CacheInfo.getUserToken(App.getInstance()));
        entity.setAsJsonContent(true);
        // The array order is text first, then image.
        date.add(auditData);
        date.add(auditData1);
        Gson gson = new Gson();
        String toJson = gson.toJson(date);
        entity.setBodyContent(toJson);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    if (object.getInt("code") == 0) {
                        // Success clears imgid before reloading, so the next rejection needs a new
                        // upload.
                        TiJiaoMsgActivity.this.imgid = "";
                        Toast.makeText(TiJiaoMsgActivity.this, "审核意见已提交", Toast.LENGTH_SHORT).show();
                        setpview();
                    } else if (object.getInt("code") == 701) {
                        TiJiaoMsgActivity.this.startActivity(new Intent(TiJiaoMsgActivity.this, LoginActivity.class));
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        TiJiaoMsgActivity.this.imgid = "";
                        Toast.makeText(TiJiaoMsgActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TiJiaoMsgActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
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
     * Runs when TakePhoto returns an image from the camera or the gallery. It previews the local
     * file in the dialog, then uploads it as the multipart part named upfile, subscribing on an IO
     * thread and delivering the reply on the main thread. Until the reply arrives, imgid keeps its
     * previous value.
     */
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        path = result.getImage().getPath();
        // dialog1ViewById comes from the most recent bianshu call; this callback is reached only
        // from that dialog's camera and gallery items.
        Glide.with(this).load(path).into(dialog1ViewById);

        File file = new File(path);
        //创建 RequestBody，用于封装 构建RequestBody
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        //创建 MultipartBody.Part，upfile 对应接口的文件参数名
        MultipartBody.Part imageBodyPart = MultipartBody.Part.createFormData("upfile", file.getName(), imageBody);
        RetrofitFactory.getInstence().API()
                .upfile(imageBodyPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(App.getInstance()) {
                    @Override
                    protected void onSuccees(BaseEntity<String> t) {
                        // The numeric id from the reply is turned into the string that submit
                        // checks and sends.
                        imgid = String.valueOf(t.getId());
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        // A failed upload clears imgid, so submit shows the image prompt until
                        // another image uploads.
                        imgid = "";
                        Toast.makeText(TiJiaoMsgActivity.this, "图片上传失败,请重新选择上传...", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * List adapter for the merged step rows, with a text layout and an image layout. It keeps one
     * list object that UpDate refills in place, and it is also the click listener for image
     * thumbnails.
     */
    class TijiaoMsgAdapter extends BaseAdapter implements View.OnClickListener {
        Context mContext;
        LayoutInflater inflater;
        List<Testlv> date;

        public TijiaoMsgAdapter(List<Testlv> date, Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(context);
            if (date != null) {
                this.date = date;
            } else {
                this.date = new ArrayList<>();
            }
        }

        /**
         * A null list is ignored and the old rows stay; otherwise the contents are copied into the
         * held list and the view is refreshed.
         */
        public void UpDate(List<Testlv> d) {
            if (d != null) {
                date.clear();
                date.addAll(d);
                this.notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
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

        /**
         * Two view types let ListView recycle text rows and image rows separately, so a recycled
         * view's tag always holds the matching holder class.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type "1" maps to the text layout; every other type string maps to the image layout.
            // A null type throws here.
            return date.get(position).getType().equals("1") ? 0 : 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A holder is created only for a new view. A recycled view reuses the holder in its
            // tag and is rebound completely, listeners included, because it may have shown another
            // position.
            if (view == null) {
                if (getItemViewType(i) == 0) {//文字
                    view = inflater.inflate(R.layout.tijiaomsglv2_layout, viewGroup, false);
                    ViewHolder2 viewHolder = new ViewHolder2(view);
                    viewHolder.buhao.setText(date.get(i).getRank() + "");
                    viewHolder.title.setText(date.get(i).getTitle());
                    viewHolder.wenben.setText(date.get(i).getValue());
                    // The copy listener captures position i, so it is set again on every bind and
                    // copies the current row's value.
                    viewHolder.copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                            clip.setText(date.get(i).getValue()); // 复制
                            Toast.makeText(mContext, "复制成功...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    view.setTag(viewHolder);
                } else {//图片
                    view = inflater.inflate(R.layout.tijiaomsglv1_layout, viewGroup, false);
                    ViewHolder1 viewHolder = new ViewHolder1(view);
                    // Image rows treat value as an attachment id appended to the visit path; for
                    // example, value 7 gives HOST/attach/attachment/ajax/visit/7. The same URL is
                    // stored as the view tag for the full-size viewer.
                    x.image().bind(viewHolder.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getValue());
                    viewHolder.img.setOnClickListener(this);
                    viewHolder.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getValue());
                    viewHolder.buhao.setText(date.get(i).getRank() + "");
                    viewHolder.title.setText(date.get(i).getTitle());
                    view.setTag(viewHolder);
                }
            } else {
                if (getItemViewType(i) == 0) {//文字
                    ViewHolder2 viewHolder = (ViewHolder2) view.getTag();
                    viewHolder.buhao.setText(date.get(i).getRank() + "");
                    viewHolder.title.setText(date.get(i).getTitle());
                    viewHolder.wenben.setText(date.get(i).getValue());
                    // Replaces the listener left from the position this recycled view showed
                    // before.
                    viewHolder.copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
                            clip.setText(date.get(i).getValue()); // 复制
                            Toast.makeText(mContext, "复制成功...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ViewHolder1 viewHolder = (ViewHolder1) view.getTag();
                    x.image().bind(viewHolder.img, AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getValue());
                    // The tag is rewritten on every bind so a recycled thumbnail opens its current
                    // row's image.
                    viewHolder.img.setOnClickListener(this);
                    viewHolder.img.setTag(AppConfig.HOST + "/attach/attachment/ajax/visit/" + date.get(i).getValue());
                    viewHolder.buhao.setText(date.get(i).getRank() + "");
                    viewHolder.title.setText(date.get(i).getTitle());

                }
            }

            return view;
        }

        /**
         * Only taps on the thumbnail id are handled; its tag is the URL set in getView.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tasktijiao_img:
                    ToPhotoShow((String) view.getTag());
                    break;
            }
        }

        /**
         * Opens TaskBigImgActivity with the image URL in the "URL" extra, started from the
         * adapter's context.
         */
        private void ToPhotoShow(String tag) {
            Intent intent = new Intent(mContext, TaskBigImgActivity.class);
            intent.putExtra("URL", tag);
            mContext.startActivity(intent);
        }

        /**
         * Views of the image row layout, looked up once per inflated view and kept in its tag.
         */
        class ViewHolder1 {
            ImageView img;
            TextView buhao;
            TextView title;

            public ViewHolder1(View view) {
                buhao = ((TextView) view.findViewById(R.id.tasktijiao_buhao));
                title = ((TextView) view.findViewById(R.id.tasktijiao_title));
                img = ((ImageView) view.findViewById(R.id.tasktijiao_img));
            }
        }

        /**
         * Views of the text row layout, including the copy button, looked up once per inflated
         * view.
         */
        class ViewHolder2 {
            TextView buhao;
            TextView wenben;
            TextView title;
            Button copy;

            public ViewHolder2(View view) {
                buhao = ((TextView) view.findViewById(R.id.tasktijiao2_buhao));
                wenben = ((TextView) view.findViewById(R.id.tasktijiao2_text));
                title = ((TextView) view.findViewById(R.id.tasktijiao2_title));
                copy = view.findViewById(R.id.hh_copy);
            }
        }

    }
}
