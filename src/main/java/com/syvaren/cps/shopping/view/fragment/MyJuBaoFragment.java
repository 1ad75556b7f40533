/*
 * Shows the user's report list from the server as a paged list with pull-down refresh (back to
 * page 1) and pull-up paging, and lets the user file a plea with text and a photo. The dialog's
 * camera or gallery pick ends in takeSuccess, which previews the image and uploads it; the
 * returned id is kept in imgid. Confirming posts the text and that id to the plea endpoint for
 * bianshuid, then reloads page 1. The field p, the datas list shared with the adapter, and imgid
 * are the state that ties these steps together. The upload must finish before confirming, or the
 * empty imgid blocks the submit.
 */
package com.syvaren.cps.shopping.view.fragment;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.syvaren.cps.shopping.model.BeiJuBaoModel;
import com.syvaren.cps.shopping.model.PostWeiQaunModel;
import com.syvaren.cps.shopping.model.entity.BaseEntity;
import com.syvaren.cps.shopping.model.http.BaseObserver;
import com.syvaren.cps.shopping.model.http.RetrofitFactory;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.adapter.MyJuBaoAdapter;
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

public class MyJuBaoFragment extends TakePhotoFragment implements PullToRefreshBase.OnRefreshListener2, MyJuBaoAdapter.BianShu, NetPathDialog.OnCenterItemClickListener {
private PullToRefreshListView mLv;
    private ImageView mEmpty;
    /**
     * The one list handed to the adapter on every UpDate: cleared on a refresh and appended to on
     * load-more.
     */
    List<BeiJuBaoModel.DataBean.DatasBean> datas;
    private NetPathDialog myDialog1;
    private ImageView dialog1ViewById;
    private EditText con_text;
    private TextView xiangji_path;
    private TextView xiangche_path;
    private Uri imageUri;
    private String path;
    private String bianshuid;
    /**
     * Id of the uploaded image. An empty string means there is no usable image; cancel, a failed
     * upload, a successful plea and a server rejection all reset it to empty.
     */
    private String imgid = "";
    /**
     * One-based number of the last page asked for. Pull-up raises it before the request, and
     * setpview lowers it again when that page does not exist or the request fails.
     */
    private int p=1;
    private MyJuBaoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_ju_bao, container, false);
        initview(view);
        return   view;
    }

    private void initview(View view) {
        datas = new ArrayList<>();
        mLv = (PullToRefreshListView) view.findViewById(R.id.taskjubao_lv);
        mEmpty = (ImageView) view.findViewById(R.id.taskjubaoempty_view);
        View view_empty_browse = LayoutInflater.from(getContext()).inflate(R.layout.view_empty_browse, null, false);
        mLv.setEmptyView( view_empty_browse);
        // BOTH turns on pull-down and pull-up, which this fragment handles in onPullDownToRefresh
        // and onPullUpToRefresh.
        mLv.setMode(PullToRefreshBase.Mode.BOTH);
        mLv.setOnRefreshListener(this);
        // The adapter starts with null data and gets its rows only through setpview's UpDate
        // calls; this fragment is passed as its BianShu callback.
        adapter = new MyJuBaoAdapter(null,getContext(),this,1);
        mLv.setAdapter(adapter);
        setpview(p,0);
    }

    /**
     * A type of 0 replaces the list and a type of 1 appends the next page. The parameter p hides
     * the field, so the callbacks read the requested page and write the field through
     * MyJuBaoFragment.this.p.
     */
    private void setpview(int p, int type) {
        if(type==0){
            // The list is emptied before the request, so old rows are gone even if the request
            // then fails.
            datas.clear();
            adapter.UpDate(datas);
        }
        String url=AppConfig.HOST + "/shd/api/user/task/report?status=0&current="+p;
        RequestParams entity = new RequestParams(url);
        String userToken = CacheInfo.getUserToken(getContext());
        entity.addHeader("token",userToken);
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);
                    // Code 0 is success, 701 sends the user to login, and any other code just
                    // shows the server's msg.
                    if(object.getInt("code")==0){

                        Gson gson = new Gson();
                        BeiJuBaoModel beiJuBaoModel = gson.fromJson(result, BeiJuBaoModel.class);
                        // Rows are added only for an existing page. With pages=3, a pull-up to p=4
                        // adds nothing, shows the end toast and sets the field back to 3, so the
                        // next pull-up asks for 4 again. When p is 1 there is no toast and the
                        // list stays empty.
                        if(p<=beiJuBaoModel.getData().getPages()){
                            datas.addAll(beiJuBaoModel.getData().getDatas());
                            adapter.UpDate(datas);
                        }else {
                            if(p!=1){
                                Toast.makeText(getContext(),"已经到底了",Toast.LENGTH_SHORT).show();
                                MyJuBaoFragment.this.p=p-1;
                            }
                        }

                    } else if(object.getInt("code")==701){
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    } else{
                        Toast.makeText(getContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only load-more rolls the page back; a refresh keeps p at 1.
                if(type==1) MyJuBaoFragment.this.p=p-1;
                // isAdded guards against the reply arriving after the fragment is detached, when
                // getContext returns null.
                if(isAdded()) Toast.makeText(getContext(),"网络错误...",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the refresh indicator
                // always stops here.
                mLv.onRefreshComplete();
            }
        });
    }

    @Override
    public void bianshumsg(String id) {

    }
    private void bianshu(String id) {
       // Saved for adddbshujuimg, which puts it in the plea URL path.
       bianshuid=id;
        myDialog1 = new NetPathDialog(getContext(),
                R.layout.netdialog_layout,
                new int[] { R.id.xiangji_path, R.id.xiangche_path, R.id.yulantu_path, R.id.quxiao_img, R.id.tianjian_img });
        View customView = myDialog1.getCustomView();

        // Preview target that takeSuccess loads the picked picture into.
        dialog1ViewById= (ImageView) customView.findViewById(R.id.yulantu_path);

        con_text = (EditText) customView.findViewById(R.id.netpath_context);
        xiangji_path = (TextView) customView.findViewById(R.id.xiangji_path);
        TextView tuwen_title= (TextView) customView.findViewById(R.id.tuwen_title);
        tuwen_title.setText("辩诉信息");
        xiangche_path = (TextView) customView.findViewById(R.id.xiangche_path);
        myDialog1.setOnCenterItemClickListener(this);
        myDialog1.show();
    }

    @Override
    public void OnCenterItemClick(NetPathDialog dialog, View view) {

        TakePhoto takePhoto=getTakePhoto();
        // Dispatches on the id of the clicked dialog view. The ids are the ones registered when
        // the dialog was built in bianshu.
        switch (view.getId()) {
            // 相机
            case R.id.xiangji_path:
                // Each capture gets a new timestamped file, so an earlier photo is never
                // overwritten.
                imageUri = getImageCropUri();
                // Limits the captured image to 50 * 1024 bytes and 800 pixels before it reaches
                // takeSuccess.
                CompressConfig config = new CompressConfig.Builder()
                        .setMaxSize(50 * 1024)
                        .setMaxPixel(800)
                        .create();
                getTakePhoto().onEnableCompress(config, true);
                takePhoto.onPickFromCapture(imageUri);
                break;
            // 相册
            case R.id.xiangche_path:
                takePhoto.onPickFromGallery();
                break;
            // 取消
            case R.id.quxiao_img:
                // Drops any uploaded id, so the next dialog needs a new image.
                imgid= "";
                myDialog1.dismiss();
                break;
            // 添加图文
            case R.id.tianjian_img:
               // Checks the text first, then the image. imgid stays empty until the upload reply
               // arrives, so confirming mid-upload is refused.
               if(con_text.getText().toString().trim().equals("")){
                   Toast.makeText(getContext(), "请填写说明...", Toast.LENGTH_SHORT).show();
               }else {
                   if(imgid.equals("")){
                       Toast.makeText(getContext(), "请添加图片...", Toast.LENGTH_SHORT).show();
                   }else {
                       //请求网络
                       adddbshujuimg(imgid,con_text.getText().toString().trim());
                       myDialog1.dismiss();
                   }
               }
                break;
        }
    }

    /**
     * Builds a two-entry list in a fixed order, with type 1 carrying the trimmed text and type 2
     * the image id, and posts it as the JSON body.
     */
    private void adddbshujuimg(String img, String trim) {
        List<PostWeiQaunModel> date=new ArrayList<>();
        PostWeiQaunModel m = new PostWeiQaunModel();
        PostWeiQaunModel m1 = new PostWeiQaunModel();
        m.setType(1);
        m.setValue(trim);
        m1.setType(2);
        m1.setValue(img);
        date.add(m);
        date.add(m1);

        String url=AppConfig.HOST + "/shd/api/user/task/report/plea/"+bianshuid;
        RequestParams entity = new RequestParams(url);
        entity.addHeader("Content-Type","application/json");
        entity.addHeader("token",CacheInfo.getUserToken(getContext()));
        // Marks the body as JSON content for the request, matching the header set above.
        entity.setAsJsonContent(true);
        String s = new Gson().toJson(date);

        entity.setBodyContent(s);
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.getInt("code")==0){
                        Toast.makeText(getContext(),"辩诉成功",Toast.LENGTH_SHORT).show();
                        // The id is used up. Page 1 is reloaded in replace mode so the list shows
                        // the server's updated state.
                        imgid="";
                        p=1;
                          setpview(p,0);
                    }else if(object.getInt("code")==701){
                        startActivity(new Intent(getContext(), LoginActivity.class));
                        Toast.makeText(getContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else {
                        imgid="";
                        Toast.makeText(getContext(),object.getString("msg"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(isAdded()){
                    Toast.makeText(getContext(),"网络错误...",Toast.LENGTH_SHORT).show();
                    // imgid is not cleared on this path, so sending again needs no new upload.
                    myDialog1.show(); // the plea typed is still in it, to send again
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    private Uri getImageCropUri() {
        // Builds a file under external storage's temp folder, named from the current milliseconds,
        // and creates the folder when it is absent.
        File file = new File(Environment.getExternalStorageDirectory(),"/temp/" + System.currentTimeMillis()+".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return Uri.fromFile(file);
    }
    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        path = result.getImage().getPath();
        Glide.with(this).load(path).into(dialog1ViewById);
        File file = new File(path);
        // Sends the picked file as a multipart form part named upfile, with its own file name.
        RequestBody imageBody = RequestBody.create(MediaType.parse("multipart/form-data"),file);
        MultipartBody.Part imageBodyPart = MultipartBody.Part.createFormData("upfile",file.getName(),imageBody);
        RetrofitFactory.getInstence().API()
               .upfile(imageBodyPart)
               .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(getContext()) {
                    @Override
                    protected void onSuccees(BaseEntity<String> t) {
                        // This is the only place a non-empty imgid is set: the upload reply's id,
                        // turned into a string.
                        imgid=String.valueOf(t.getId());
                    }

                    @Override
                    protected void onFailure(Throwable e, boolean isNetWorkError) {
                        imgid="";
                        Toast.makeText(mContext,"图片上传失败,请重新选择上传...",Toast.LENGTH_SHORT).show();
                    }
                });
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resets paging and replaces the list with page 1.
        p=1;
        setpview(p,0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Raises the page before loading. If that page is missing or the request fails, setpview
        // lowers it again.
        p++;
        setpview(p,1);
    }
}
