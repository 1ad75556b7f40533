/*
 * Shows a paged, pull-to-refresh list of the user's tasks from the "/task/sign/3" endpoint and
 * lets the user file a report against one entry. The field p holds the page: resume and pull-down
 * reset it to 1 and clear the list, pull-up increments it and appends, and the request callbacks
 * roll it back when the page is past the end or the request fails. A report begins when the
 * adapter calls weiquan, which stores the ids and opens a dialog. A photo picked or taken there is
 * previewed and uploaded, and the id the server returns is kept in imgid. The submit button then
 * posts the reason text and imgid, and imgid is cleared on cancel and after every submission.
 */
package com.syvaren.cps.shopping.view.fragment;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoFragment;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TResult;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.PostWeiQaunModel;
import com.syvaren.cps.shopping.model.TaskfailModel;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.App;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.adapter.MyMissionFailAdapter;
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

public class TaskfailFragment extends TakePhotoFragment implements PullToRefreshBase.OnRefreshListener2, MyMissionFailAdapter.JUBAO, NetPathDialog.OnCenterItemClickListener {
    MyMissionFailAdapter adapter;
    List<TaskfailModel.Mytask.DataBean> datas;
    /**
     * Local path of the last image returned by TakePhoto, set in takeSuccess.
     */
    private String path;
    private PullToRefreshListView lv;
    /**
     * Set together with signId by weiquan and used only to build the report URL, so a report
     * always targets the entry most recently chosen in the adapter.
     */
    private String useid;
    private String signId;
    /**
     * The dialog and the views below are rebuilt each time soujijietu runs, so they always refer
     * to the dialog currently shown.
     */
    private NetPathDialog myDialog1;
    private ImageView dialog1ViewById;
    private TextView xiangji_path;
    private TextView xiangche_path;
    private TextView netpath_context;
    private Uri imageUri;
    /**
     * Id of the uploaded proof image; the empty string means "no image yet", and postjubaoweiquan
     * refuses to submit while it is empty.
     */
    private String imgid = "";
    /**
     * Page currently loaded, counting from 1; it grows on pull-up and is reset to 1 on resume and
     * pull-down.
     */
    private int p = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_taskfail, container, false);
        initview(view);
        return view;
    }

    private void initview(View view) {
        datas = new ArrayList<>();
        lv = view.findViewById(R.id.taskfail_lv);
        View view_empty_browse = LayoutInflater.from(App.getInstance()).inflate(R.layout.view_empty_browse, null, false);
        lv.setEmptyView(view_empty_browse);
        // BOTH enables pull-down (reload page 1) and pull-up (load next page), which arrive
        // through OnRefreshListener2.
        lv.setMode(PullToRefreshBase.Mode.BOTH);
        lv.setOnRefreshListener(this);
        // The adapter starts with no data; rows arrive later through UpDateRes once a request
        // succeeds.
        adapter = new MyMissionFailAdapter(getContext(), null, this);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment discards loaded pages and reloads from page 1.
        p = 1;
        initdate(p, 0);
    }

    /**
     * type 0 replaces the list and type 1 appends to it. Inside the callbacks, p is the requested
     * page passed in here, while TaskfailFragment.this.p is the field that later calls increment.
     */
    private void initdate(int p, final int type) {
        if (type == 0) {
            // The list is emptied before the request is sent, so a failed reload leaves it empty
            // rather than showing stale rows.
            datas.clear();
            adapter.UpDateRes(datas);
        }
        RequestParams entity = new RequestParams(AppConfig.HOST + "/shd/api/user/task/sign/3?current=" + p);
        String userToken = CacheInfo.getUserToken(getContext());
        entity.addHeader("token", userToken);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 0) {
                        Gson gson = new Gson();
                        TaskfailModel taskfailModel = gson.fromJson(result, TaskfailModel.class);
                        // A request past the last page is treated as the end. For example, with
                        // pages = 3, a pull-up from page 3 asks for p = 4, shows the toast, and
                        // sets the field back to 3, so the next pull-up asks for 4 again. When
                        // pages is 0, even page 1 lands here and the list stays empty.
                        if (p <= taskfailModel.getData().getPages()) {
                            datas.addAll(taskfailModel.getData().getDatas());
                            adapter.UpDateRes(datas);
                        } else {
                            Toast.makeText(App.getInstance(), "已经到底了", Toast.LENGTH_SHORT).show();
                            if (type == 1) TaskfailFragment.this.p = p - 1;
                        }
                    } else if (object.getInt("code") == 701 && isAdded()) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed append undoes the increment from onPullUpToRefresh; a failed reload
                // keeps p at 1.
                if (type == 1) TaskfailFragment.this.p = p - 1;
                Toast.makeText(App.getInstance(), "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel alike, so the refresh indicator
                // always stops.
                lv.onRefreshComplete();
            }
        });
    }

    @Override
    public void weiquan(String signId, String userid) {
        this.signId = signId;
        this.useid = userid;
        soujijietu();
    }

    private void soujijietu() {
        myDialog1 = new NetPathDialog(getContext(), R.layout.netdialog_layout, new int[]{R.id.xiangji_path, R.id.xiangche_path, R.id.yulantu_path, R.id.quxiao_img, R.id.tianjian_img});
        View customView = myDialog1.getCustomView();
        dialog1ViewById = customView.findViewById(R.id.yulantu_path);
        xiangji_path = customView.findViewById(R.id.xiangji_path);
        xiangche_path = customView.findViewById(R.id.xiangche_path);
        netpath_context = customView.findViewById(R.id.netpath_context);
        TextView shuyi = customView.findViewById(R.id.shuyigenghuan);
        shuyi.setText("举报原因");
        TextView shuyi2 = customView.findViewById(R.id.shuyigenghuan2);
        shuyi2.setText("图片证明");
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();
    }

    /**
     * The timestamp in the name gives each capture its own file under the external storage "temp"
     * folder; the folder is created first so the camera has somewhere to write.
     */
    private Uri getImageCropUri() {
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
            // 相册获取
            case R.id.xiangche_path: {
                takePhoto.onPickFromGallery();
                break;
            }
            // 拍照获取
            case R.id.xiangji_path: {

                //使用图片uri
                imageUri = getImageCropUri();

                // Compression is configured only in the camera branch: the limits are 50 * 1024 =
                // 51200 for size and 800 for pixels.
                CompressConfig config = new CompressConfig.Builder().setMaxSize(50 * 1024).setMaxPixel(800).create();

                takePhoto.onEnableCompress(config, true);

                takePhoto.onPickFromCapture(imageUri);


                break;
            }
            // Submit validates and posts the report; it does not close the dialog itself, that
            // happens in the request's onFinished.
            case R.id.tianjian_img: {
                postjubaoweiquan();
                break;
            }
            case R.id.quxiao_img: {
                //置空
                imgid = "";
                myDialog1.dismiss();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Checks run in order: first a non-blank reason, then an uploaded image. Only when both pass
     * are two entries built: type 1 carries the trimmed reason text and type 2 the image id. Gson
     * then serializes them as a JSON array and sends them.
     */
    private void postjubaoweiquan() {
        Gson gson = new Gson();
        if (netpath_context.getText().toString().trim().equals("")) {
            Toast.makeText(getContext(), "请输入举报理由...", Toast.LENGTH_SHORT).show();
        } else if (imgid.equals("")) {
            Toast.makeText(getContext(), "请添加举报图片", Toast.LENGTH_SHORT).show();
        } else {
            List<PostWeiQaunModel> date = new ArrayList<>();
            date.clear();
            PostWeiQaunModel model1 = new PostWeiQaunModel();
            PostWeiQaunModel model2 = new PostWeiQaunModel();
            model1.setType(1);
            model1.setValue(netpath_context.getText().toString().trim());
                    model2.setType(2);
                    model2.setValue(imgid);

                    date.add(model1);
                    date.add(model2);
                    String json = gson.toJson(date);
                    shangchuanshuju(json);
        }
    }

    private void shangchuanshuju(String json) {
        //发送维权请求
        String url = AppConfig.HOST + "/shd/api/user/task/report/user/" + useid + "/sign/" + signId;
        RequestParams entity = new RequestParams(url);
        entity.addHeader("Content-Type", "application/json");
        entity.addHeader("token", CacheInfo.getUserToken(getContext()));
        entity.setAsJsonContent(true);
        entity.setBodyContent(json);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Code 0 is success, 701 means the session needs a fresh login, and any other
                    // code shows the server's msg.
                    if (object.getInt("code") == 0) {
                        //success
                        imgid = "";
                        Toast.makeText(getContext(), "举报成功", Toast.LENGTH_SHORT).show();
                    } else if (object.getInt("code") == 701) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("Throwable", "onError: " + ex.toString());
                Toast.makeText(App.getInstance(), "网络错误...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs whatever the outcome, so even a failed report closes the dialog and needs a
                // new image next time.
                imgid = "";
                myDialog1.dismiss();
            }
        });

    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        path = result.getImage().getPath();
        //展示图片
        Glide.with(this).load(path).into(dialog1ViewById);
        //圖片調用接口上傳溫服務器
        File file = new File(path);
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part imageBodyPart = MultipartBody.Part.createFormData("upfile", file.getName(), imageBody);
        //调用上傳圖片接口
        RetrofitFactory.getInstence().API().upfile(imageBodyPart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(getContext()) {
                    @Override
                    protected void onSuccees(BaseEntity<String> t) {
                        imgid = String.valueOf(t.getId());

                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        imgid = "";
                        Toast.makeText(App.getInstance(), "图片上传失败,请重新选择上传...", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down behaves like a fresh load: page 1, list replaced.
        p = 1;
        initdate(p, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // p is incremented before the request; initdate's callbacks undo it if that page is past
        // the end or the request fails.
        p++;
        initdate(p, 1);
    }
}
