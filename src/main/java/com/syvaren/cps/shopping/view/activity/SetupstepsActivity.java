/*
 * Lets the user build a reward task's ordered list of steps, preview it, and publish it to the
 * server. Tapping "add" opens a popup menu. Each menu entry opens one of three dialog layouts and
 * records a step-type ID in Ttype. Confirming a dialog wraps its text or uploaded image ID into a
 * fabubuzou and appends it to BuZouAdapter. Publishing and previewing read the adapter's steps
 * plus task settings stored earlier in SPUtil. Both build the same fabuenwumodel: publish posts it
 * as JSON over xUtils, and preview hands it to YuLanActivity as an extra.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.PostWeiQaunModel;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.fabubuzou;
import com.syvaren.cps.shopping.model.fabuenwumodel;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.Constant;
import com.syvaren.cps.shopping.utils.SPUtil;
import com.syvaren.cps.shopping.utils.UserInfoUtils;
import com.syvaren.cps.shopping.view.adapter.BuZouAdapter;
import com.syvaren.cps.shopping.view.dialog.NetPathDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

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
 * Extends TakePhotoActivity so the camera and gallery results arrive in takeSuccess. It also acts
 * as the click listener for the toolbar and for every NetPathDialog it opens.
 */
public class SetupstepsActivity extends TakePhotoActivity implements View.OnClickListener, NetPathDialog.OnCenterItemClickListener {
    TextView toolbarTitle;
    ImageView toolbarReturnIv;
    private ListView lv;
    private BuZouAdapter adapter;
    private List<fabubuzou> db;
    /**
     * Step-type ID of the dialog currently open. The dialog openers overwrite it, and
     * OnCenterItemClick reads it both to tag the new step and to decide whether URL validation
     * applies.
     */
    private String Ttype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setupsteps);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarReturnIv = findViewById(R.id.toolbar_return_iv);
        toolbarReturnIv.setOnClickListener(this);
        // The toolbar title appends the "type" string passed in the launching Intent.
        toolbarTitle.setText("发布悬赏("+getIntent().getStringExtra("type")+")");
        initview();
    }

    /**
     * The adapter starts with null data; the steps are added later through adddatetolv and read
     * back through getdate when publishing or previewing.
     */
    private void initview() {
        findViewById(R.id.add_step).setOnClickListener(this);
        lv = findViewById(R.id.step_lv);
        adapter = new BuZouAdapter(this, null);
        lv.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_step:
                ShowDialogx(v);
                break;
            case R.id.toolbar_return_iv:
                finish();
                break;
        }
    }

    /**
     * One handler for the buttons of all three dialogs, told apart by view ID. Camera and gallery
     * picks hand off to TakePhoto, whose result lands in takeSuccess. The confirm buttons validate
     * their inputs and append a step. The cancel buttons reset the pending image state and
     * dismiss.
     */
    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {
        TakePhoto takePhoto = getTakePhoto();
        switch (view.getId()) {
            case R.id.xiangji_path://调用相机
                // A fresh file URI for each capture, from getImageCropUri. Compression is capped
                // at 50 * 1024 = 51200 bytes and 800 pixels, and is enabled only on this camera
                // path, not on the gallery path.
                imageUri = getImageCropUri();
                //设置压缩规则，最大50kb
                getTakePhoto().onEnableCompress(new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create(), true);
                takePhoto.onPickFromCapture(imageUri);
                break;
            case R.id.xiangche_path://调用相册
                takePhoto.onPickFromGallery();
                break;
            case R.id.tianjian_img:
                // Validation runs in a fixed order: caption text first, then upload state. A step
                // is added only when the caption is non-empty and imgid holds a server ID.
                if (con_text.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写说明文字...", Toast.LENGTH_SHORT).show();
                } else {
                    // imgid is set to null by takeSuccess while an upload is in flight, so a null
                    // value here means the server has not answered yet.
                    if (imgid == null) {
                        Toast.makeText(SetupstepsActivity.this, "图片正在上传,请稍候...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty imgid means the upload failed, or a cancel button has reset the
                    // state.
                    if (imgid.equals("")) {
                        Toast.makeText(SetupstepsActivity.this, "请添加图片或重新选择上传...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    adddbshujuimg(imgid, con_text.getText().toString().trim(), Ttype);
                    // Clearing imgid after adding keeps the next image step from reusing this
                    // uploaded ID.
                    imgid = "";
                    //图文说明
                    myDialog1.dismiss();
                }
                break;
            case R.id.quxiao_img:
                // Resets both the local image path and the server ID, so a half-finished image
                // step cannot leak into the next dialog.
                imgid = "";
                path = "";
                myDialog1.dismiss();
                break;
            case R.id.tianjian_text:
                if (textpath_context.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写说明...", Toast.LENGTH_SHORT).show();

                } else {
                    if (textpath_contexttext.getText().toString().trim().equals("")) {
                        Toast.makeText(this, "请添加信息...", Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the step type that shuruwangzhi labels as a web address requires
                        // the second field to pass isurl. Every other type is accepted as long as
                        // both fields are non-empty.
                        if (Ttype.equals("297e0fb6681833e101681833f5050000")){
                            if (isurl(textpath_contexttext.getText().toString().trim())){
                                adddbshuju(textpath_context.getText().toString().trim(), textpath_contexttext.getText().toString().trim(), Ttype);
                                myDialog2.dismiss();
                            }else {
                                Toast.makeText(this, "请输入正确的网址...", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            adddbshuju(textpath_context.getText().toString().trim(), textpath_contexttext.getText().toString().trim(), Ttype);
                            myDialog2.dismiss();
                        }

                    }
                }
                break;
            case R.id.quxiao_text:
                imgid = "";
                path = "";
                myDialog2.dismiss();
                break;
            case R.id.tianjian_three:
                if (threepath_context.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请填写信息...", Toast.LENGTH_SHORT).show();
                } else {
                    // The single-field dialog produces a one-item step through the two-argument
                    // adddbshuju.
                    adddbshuju(threepath_context.getText().toString().trim(), Ttype);
                    myDialog3.dismiss();
                }
                break;
            case R.id.quxiao_three:
                imgid = "";
                path = "";
                myDialog3.dismiss();
                break;
        }
    }
    public boolean isurl(String url){
        String regex = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+(\\?{0,1}(([A-Za-z0-9-~]+\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(url).matches();
    }


    /**
     * The three dialogs are rebuilt on every open, so these fields always refer to the most
     * recently shown instance of each layout.
     */
    private NetPathDialog myDialog1, myDialog2, myDialog3;
    private ImageView dialog1ViewById;//说明的预览图片
    private EditText con_text;//上传图片的说明文本
    private EditText textpath_context, textpath_contexttext;//文字
    private EditText threepath_context;
    /**
     * path is the local file picked or captured.
     */
    private String path;//上传图片的地址
    /**
     * imgid has three states: null while an upload is pending, an empty string after a failure or
     * reset, and otherwise the ID returned by the server.
     */
    private String imgid;//图片服务器返回的资源ID
    private TextView xiangche_path, xiangji_path;

    /**
     * Opens the image dialog for the three image-based step types. The title is chosen from
     * TypeID: two IDs get their own titles, and any other ID falls to the default title.
     */
    private void soujijietu(String TypeID) {
        Ttype = TypeID;
        String s = "";
        switch (TypeID){
            case("297e0fb66818363f0168183656740000"):
                s="传二维码";
                break;
            case("297e0fb66818356b016818357d440000"):
                s="图文说明";
                break;
            default:
                s="收集截图";
                break;
        }
        // These IDs are the dialog views that NetPathDialog routes to OnCenterItemClick. The
        // preview image is included, although the handler has no case for it.
        int[] clickIds = {R.id.xiangji_path, R.id.xiangche_path, R.id.yulantu_path, R.id.quxiao_img, R.id.tianjian_img};
        myDialog1 = new NetPathDialog(this, R.layout.netdialog_layout, clickIds);
        View netpath_layout = myDialog1.getCustomView();
        dialog1ViewById = netpath_layout.findViewById(R.id.yulantu_path);
        con_text = netpath_layout.findViewById(R.id.netpath_context);
        xiangji_path = netpath_layout.findViewById(R.id.xiangji_path);
        TextView tuwen_title = netpath_layout.findViewById(R.id.tuwen_title);
        tuwen_title.setText(s);
        xiangche_path = netpath_layout.findViewById(R.id.xiangche_path);
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();
    }

    /**
     * Opens the two-field text dialog. The label and hint are chosen from the step-type ID; an ID
     * not listed in the switch leaves both blank.
     */
    private void shuruwangzhi(String TextID) {
        Ttype = TextID;
        String s = "";
        String t = "";
        switch (TextID){
            case ("297e0fb668183714016818372eda0000"):
                s = "填写复制数据...";
                t = "复制数据";
                break;
            case ("297e0fb6681833e101681833f5050000"):
                s = "网址以http://开头...";
                t = "输入网址";
                break;
        }
        int[] clickIds = {R.id.textpath_context, R.id.textpath_contexttext, R.id.quxiao_text, R.id.tianjian_text};
        myDialog2 = new NetPathDialog(this, R.layout.twotextdialog_layout, clickIds);
        View netpath_layout2 = myDialog2.getCustomView();
        textpath_context = netpath_layout2.findViewById(R.id.textpath_context);
        TextView woshitype = netpath_layout2.findViewById(R.id.woshitype);
        woshitype.setText(t);
        textpath_contexttext = netpath_layout2.findViewById(R.id.textpath_contexttext);
        textpath_contexttext.setHint(s);
        myDialog2.setOnCenterItemClickListener(this);
        myDialog2.show();
    }

    /**
     * Opens the single-field dialog. No title is set, so the layout's own text is shown.
     */
    private void soujixinxi(String TypeID) {
        Ttype = TypeID;
        int[] clickIds = {R.id.quxiao_three, R.id.tianjian_three};
        myDialog3 = new NetPathDialog(this, R.layout.threedialog_layout, clickIds);
        View netpath_layout2 = myDialog3.getCustomView();
        threepath_context = netpath_layout2.findViewById(R.id.threepath_context);
        myDialog3.setOnCenterItemClickListener(this);
        myDialog3.show();
    }

    /**
     * Builds a step holding one text item (type 1) at rank 1, tagged with the step-type ID, and
     * appends it to the list.
     */
    private void adddbshuju(String text, String uuid) {//type1
        List<PostWeiQaunModel> date = new ArrayList<>();
        PostWeiQaunModel m = new PostWeiQaunModel();
        m.setType(1);
        m.setValue(text);
        m.setRank(1);
        date.add(m);
        fabubuzou f = new fabubuzou(uuid, date);
        adapter.adddatetolv(f);
    }

    /**
     * Builds a step with two text items. The title is added first with rank 1 and the content
     * second with rank 2, so list order and rank agree even though the first argument is stored
     * last in the code.
     */
    private void adddbshuju(String title, String context, String uuid) {//type1,type1:text,text
        List<PostWeiQaunModel> date = new ArrayList<>();
        PostWeiQaunModel m = new PostWeiQaunModel();
        PostWeiQaunModel n = new PostWeiQaunModel();
        m.setType(1);
        m.setValue(context);
        m.setRank(2);
        n.setType(1);
        n.setValue(title);
        n.setRank(1);
        date.add(n);
        date.add(m);
        fabubuzou f = new fabubuzou(uuid, date);
        adapter.adddatetolv(f);
    }


    /**
     * Builds an image step: the caption as text (type 1) at rank 1, then the uploaded image's
     * server ID as type 2 at rank 2.
     */
    private void adddbshujuimg(String imgid, String context, String uuid) {//type 1,type2:text,image
        List<PostWeiQaunModel> date = new ArrayList<>();
        PostWeiQaunModel m = new PostWeiQaunModel();
        PostWeiQaunModel n = new PostWeiQaunModel();
        m.setType(1);
        m.setValue(context);
        m.setRank(1);
        n.setType(2);
        n.setValue(imgid);
        n.setRank(2);
        date.add(m);
        date.add(n);
        fabubuzou f = new fabubuzou(uuid, date);
        adapter.adddatetolv(f);
    }

    private Uri imageUri;

    /**
     * Points at a temp folder under external storage. A millisecond timestamp keeps capture names
     * unique, and the folder is created first so the camera has somewhere to write.
     */
    private Uri getImageCropUri() {
        File file = new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        return Uri.fromFile(file);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Runs after a camera or gallery pick. It shows the chosen image in the dialog preview
        // with Glide, then uploads the file as multipart field "upfile" on the IO scheduler,
        // handling the result on the main thread.
        path = result.getImage().getPath();
        Glide.with(this).load(path).into(dialog1ViewById);
        //上传文件
        imgid = null;
        // imgid was just set to null, which marks the upload as pending. The confirm button
        // refuses to add the step until one of the callbacks below replaces that value.
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("upfile", file.getName(), requestFile);
        RetrofitFactory.getInstence().API().upfile(body)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<String>(this) {
            @Override
            protected void onSuccees(BaseEntity<String> t) {
                // The server's resource ID becomes the value stored in the image step.
                imgid = String.valueOf(t.getId());
            }

            @Override
            protected void onFailure(Throwable e, boolean isNetWorkError) {
                // An empty string, rather than null, tells the confirm handler that the upload
                // failed instead of still running.
                imgid = "";
                Toast.makeText(mContext, "图片上传失败,请重新选择上传...", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Shows a popup menu under the add button with six entries. Each entry dismisses the popup and
     * opens the matching dialog with its step-type ID. Two entries reuse the image dialog, two
     * reuse the text dialog, and one uses the single-field dialog.
     */
    private void ShowDialogx(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        // The final argument makes the popup focusable, so a tap outside closes it.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        contentView.findViewById(R.id.errweima).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                soujijietu("297e0fb66818363f0168183656740000");//传二维码(收集截图)
            }
        });
        contentView.findViewById(R.id.soujijietu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                soujijietu("297e0fb6681837c101681837d5040000");//收集截图

            }
        });
        contentView.findViewById(R.id.tuwensuoming).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                soujijietu("297e0fb66818356b016818357d440000");//图文说明
            }
        });
        contentView.findViewById(R.id.copydate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制数据
                popupWindow.dismiss();
                shuruwangzhi("297e0fb668183714016818372eda0000");
            }
        });
        contentView.findViewById(R.id.shuruwangzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入网址
                popupWindow.dismiss();
                shuruwangzhi("297e0fb6681833e101681833f5050000");
            }
        });
        contentView.findViewById(R.id.soujixinxi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收集信息
                popupWindow.dismiss();
                soujixinxi("297e0fb66818383f0168183851eb0000");
            }
        });

        //显示窗口
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.selectmenu_bg_downward));
        // 获取xoff
        int xpos = -popupWindow.getContentView().getMeasuredWidth();
        // The popup is shown through the compat helper with an offset and START gravity, and then
        // again through the plain showAsDropDown call.
        PopupWindowCompat.showAsDropDown(popupWindow, view, xpos, 20, Gravity.START);
        popupWindow.showAsDropDown(view);
    }


    /**
     * 发布任务
     *
     * @param view
     */
    public void renwufabu(View view) {
        // The button is disabled to block double submits. It is re-enabled right away if there are
        // no steps, and otherwise in onFinished once the request ends.
        view.setEnabled(false);
        List<fabubuzou> date1 = adapter.getdate();
        if (date1.size() == 0) {
            Toast.makeText(this, "请填写步骤...", Toast.LENGTH_SHORT).show();
            view.setEnabled(true);
        } else {
            //jsonObject
            fabuenwumodel jsonmodel = new fabuenwumodel();
            //数量：reward_places
            jsonmodel.setVolume(SPUtil.getSharedStringData(Constant.REWARD_PLACES, ""));
            String setting_up_audit = SPUtil.getSharedStringData(Constant.SETTING_UP_AUDIT_TIME, "");
            // Every non-digit character is stripped from the stored deadline. For example, a
            // stored "ab12c3" becomes "123"; a missing setting becomes an empty string.
            setting_up_audit = Pattern.compile("[^0-9]").matcher(setting_up_audit).replaceAll("");
            jsonmodel.setAuditedDeadline(setting_up_audit);//审核截止time
            String limit_submission_time = SPUtil.getSharedStringData(Constant.LIMIT_SUBMISSION_TIME, "");
            limit_submission_time =  Pattern.compile("[^0-9]").matcher(limit_submission_time).replaceAll("");
            jsonmodel.setSubmitDeadline(limit_submission_time);//设定投稿截止时间time
            jsonmodel.setUnitPrice(SPUtil.getSharedStringData(Constant.REWARD_UNIT_PRICE, ""));//单价
            jsonmodel.setSecurityDeposit(SPUtil.getSharedStringData(Constant.PAYMENT_OF_GUARANTEE_MOUNT, ""));//支付 tax
            jsonmodel.setTitle(SPUtil.getSharedStringData(Constant.REWARD_HEADING, ""));//项目标题 title
            jsonmodel.setCategoryId(SPUtil.getSharedStringData(Constant.TASKTYPE_NAME, ""));//类型id typeid
            jsonmodel.setDescription(SPUtil.getSharedStringData(Constant.TASK_DESCRIPTION, ""));//项目简介
            jsonmodel.setName(SPUtil.getSharedStringData(Constant.ENTRY_NAME, ""));//项目名称
            boolean same_number_iscanbe_redone = SPUtil.getSharedBooleanData(Constant.SAME_NUMBER_ISCANBE_REDONE, true);
            // The flag is inverted when sent: a stored true, which is also the default when the
            // key is absent, is sent as canRepeat 0, and false is sent as 1.
            if (same_number_iscanbe_redone) {//true可以重复
                jsonmodel.setCanRepeat(0);
            } else {
                jsonmodel.setCanRepeat(1);
            }

            ArrayList<fabuenwumodel.TaskStepsBean> taskSteps = new ArrayList<>();
            for (int i = 0; i < date1.size(); i++) {
                fabuenwumodel.TaskStepsBean taskStepsBean = new fabuenwumodel.TaskStepsBean();
                // Ranks are assigned from the adapter's list order, starting at 1. Three steps get
                // ranks 1, 2 and 3, and each keeps its type ID and its item list.
                taskStepsBean.setRank(i + 1);
                taskStepsBean.setStepId(date1.get(i).getTaskid());
                taskStepsBean.setStepDatas( date1.get(i).getDate());
                taskSteps.add(taskStepsBean);
            }
            jsonmodel.setTaskSteps(taskSteps);
            //xutils3 发布请求
            String urls=AppConfig.HOST + "/shd/api/tasks/add/" + CacheInfo.getUserID(SetupstepsActivity.this);
            // The endpoint path ends with the cached user ID. The cached token goes in a header,
            // and the body is the Gson serialization of the model.
            RequestParams params = new RequestParams(urls);
            params.addHeader("Content-Type", "application/json");//设置json传递
            params.addHeader("token",CacheInfo.getUserToken(SetupstepsActivity.this));
            params.setAsJsonContent(true);
            Gson gson = new Gson();
            String jsontext = gson.toJson(jsonmodel);
            params.setBodyContent(jsontext);
            // xUtils runs these callbacks on the UI thread, which is why the toasts and
            // startActivity calls here need no thread switch.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    //发布完成后跳转首页
                    try {
                        JSONObject object=new JSONObject(result);
                        int code = object.getInt("code");
                        // Code 0 means the task was published. The stored task settings are
                        // cleared, and MainActivity is started with NEW_TASK and CLEAR_TASK so the
                        // back stack of publish screens is dropped.
                        if (code== 0) {
                            Toast.makeText(SetupstepsActivity.this, "发布任务成功", Toast.LENGTH_SHORT).show();
                            qingkong();
                            Intent intent = new Intent(SetupstepsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else if (object.getInt("code") == 701) {
                            startActivity(new Intent(SetupstepsActivity.this, LoginActivity.class));
                            Toast.makeText(SetupstepsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else{
                            //余额不足
                            if (object.getString("msg").equals("余额不足")) {
                                // Any other code shows the server message. When that message
                                // matches the insufficient-balance text, the user is first sent to
                                // the wallet if logged in, or to login otherwise.
                                if (UserInfoUtils.isSharedLogin(getApplicationContext())) {
                                    Intent intent1 = new Intent(getApplicationContext(), MyWalletActivity.class);
                                    startActivity(intent1);
                                } else {
                                    Intent intent1 = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent1);
                                    Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
                                }
                            }
                            Toast.makeText(SetupstepsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON, or that lacks "code" or "msg", is
                        // only logged; no toast is shown.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(SetupstepsActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // onFinished runs after success, error and cancel alike, so the button always
                    // comes back.
                    view.setEnabled(true);
                }
            });

        }

    }

    /**
     * Removes the stored task settings after a successful publish, so the next task starts from
     * empty values.
     */
    private void qingkong() {
        SPUtil.remove(Constant.ENTRY_NAME);
        SPUtil.remove(Constant.REWARD_HEADING);
        SPUtil.remove(Constant.TASK_DESCRIPTION);
        SPUtil.remove(Constant.LIMIT_SUBMISSION_TIME);
        SPUtil.remove(Constant.SETTING_UP_AUDIT_TIME);
        SPUtil.remove(Constant.SAME_NUMBER_ISCANBE_REDONE);
        SPUtil.remove(Constant.PREPAID_BOUNTY);
        SPUtil.remove(Constant.REWARD_UNIT_PRICE);
        SPUtil.remove(Constant.REWARD_PLACES);
        SPUtil.remove(Constant.PAYMENT_OF_GUARANTEE_MOUNT);
    }

    /**
     * 预览任务
     *
     * @param view
     */
    public void renwuyulan(View view) {
        // Builds exactly the same payload as renwufabu but sends no request. The JSON goes to
        // YuLanActivity under the "context" extra, and nothing is cleared or disabled.
        List<fabubuzou> date1 = adapter.getdate();
        if (date1.size()==0){
            Toast.makeText(this, "请填写步骤...", Toast.LENGTH_SHORT).show();
        }
        else{
            //jsonObject
            fabuenwumodel jsonmodel = new fabuenwumodel();
            //数量：reward_places
            jsonmodel.setVolume(SPUtil.getSharedStringData(Constant.REWARD_PLACES, ""));
            String setting_up_audit = SPUtil.getSharedStringData(Constant.SETTING_UP_AUDIT_TIME, "");
            setting_up_audit = Pattern.compile("[^0-9]").matcher(setting_up_audit).replaceAll("");
            jsonmodel.setAuditedDeadline(setting_up_audit);//审核截止time
            String limit_submission_time = SPUtil.getSharedStringData(Constant.LIMIT_SUBMISSION_TIME, "");
            limit_submission_time =  Pattern.compile("[^0-9]").matcher(limit_submission_time).replaceAll("");
            jsonmodel.setSubmitDeadline(limit_submission_time);//设定投稿截止时间time
            jsonmodel.setUnitPrice(SPUtil.getSharedStringData(Constant.REWARD_UNIT_PRICE, ""));//单价
            jsonmodel.setSecurityDeposit(SPUtil.getSharedStringData(Constant.PAYMENT_OF_GUARANTEE_MOUNT, ""));//支付 tax
            jsonmodel.setTitle(SPUtil.getSharedStringData(Constant.REWARD_HEADING, ""));//项目标题 title
            jsonmodel.setCategoryId(SPUtil.getSharedStringData(Constant.TASKTYPE_NAME, ""));//类型id typeid
            jsonmodel.setDescription(SPUtil.getSharedStringData(Constant.TASK_DESCRIPTION, ""));//项目简介
            jsonmodel.setName(SPUtil.getSharedStringData(Constant.ENTRY_NAME, ""));//项目名称
            boolean same_number_iscanbe_redone = SPUtil.getSharedBooleanData(Constant.SAME_NUMBER_ISCANBE_REDONE, true);
            if (same_number_iscanbe_redone) {//true可以重复
                jsonmodel.setCanRepeat(0);
            } else {
                jsonmodel.setCanRepeat(1);
            }

            ArrayList<fabuenwumodel.TaskStepsBean> taskSteps = new ArrayList<>();
            for (int i = 0; i < date1.size(); i++) {
                fabuenwumodel.TaskStepsBean taskStepsBean = new fabuenwumodel.TaskStepsBean();
                taskStepsBean.setRank(i + 1);
                taskStepsBean.setStepId(date1.get(i).getTaskid());
                taskStepsBean.setStepDatas( date1.get(i).getDate());
                taskSteps.add(taskStepsBean);
            }
            jsonmodel.setTaskSteps(taskSteps);
            // Preview keeps this activity on the back stack, so the step list stays intact when
            // the user returns.
            Intent intent = new Intent(SetupstepsActivity.this, YuLanActivity.class);
            intent.putExtra("context", new Gson().toJson(jsonmodel));
            startActivity(intent);
        }
    }
}
