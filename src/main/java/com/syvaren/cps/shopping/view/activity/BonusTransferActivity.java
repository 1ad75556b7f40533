/*
 * Lets the user convert a bonus balance, passed in as an intent extra, by typing an amount and
 * posting it to the server. onCreate reads the balance, binds the views, then starts two
 * independent GET requests whose results (fee and rate) are both needed before the tip text is
 * filled in. bonusTransfer checks the input locally before posting; on success the screen closes.
 * A server code of 701 from any request opens LoginActivity and shows the server message.
 */
package com.syvaren.cps.shopping.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.utils.CacheInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BonusTransferActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Amount to convert; read on submit and filled with the whole balance by the "all" button.
     */
    private EditText mZhuanzhengjifen;
    private TextView mZhuanAll,mXiYi;
    private TextView mZhonge;
    private CheckBox mXieYiis;
    private EditText mDuiPhone;
    /**
     * Balance string from the "jifen" extra; shown in mZhonge, copied by the "all" button and
     * parsed as the upper bound on submit.
     */
    private String jifen;
    private TextView mBonusTransfer;
    /**
     * Fee fraction and conversion rate as returned by the server; each stays null until its
     * request answers with code 0, so the tip is only written once both are set.
     */
    private String souxufei,duihuanbili;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_transfer);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView toolbarReturnIv = (ImageView) findViewById(R.id.toolbar_return_iv);
        toolbarReturnIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTitle.setText("bonus转换");
        // Read before initview, which puts this value into the balance label.
        jifen = getIntent().getStringExtra("jifen");
        initview();
        // Called after initview so the callbacks find mBonusTransfer already bound.
        getfeulv();
    }

    private void initview() {
        mZhuanzhengjifen = (EditText) findViewById(R.id.zhuanzhenget_input);
        mDuiPhone = (EditText) findViewById(R.id.duifangsouji);
        mZhonge = (TextView) findViewById(R.id.zhuanzhengtv_balance);
        mZhonge.setText("可兑换bonus："+jifen);
        mZhuanAll = (TextView) findViewById(R.id.zhuanzhengtv_all_with_draw);
        mXieYiis = (CheckBox) findViewById(R.id.zhuanzhengcheck);
        mXiYi = (TextView) findViewById(R.id.zhuanzhengtv_withdraw_protocol);
        mXiYi.setOnClickListener(this);
        mZhuanAll.setOnClickListener(this);
        setpview();
        mBonusTransfer = (TextView) findViewById(R.id.bonus_transfer_tip);
    }

    private void setpview() {

    }

    /**
     * Checks run in order and only the first failing one shows a toast: empty input, below
     * AppConfig.MIN_SCORE, above the balance, agreement unchecked. For example, with a balance of
     * "500" and an input of "600", the third check fires and nothing is posted.
     */
    public void bonusTransfer(View view) {
        String userToken = CacheInfo.getUserToken(this);
        Log.e("tag", "bonusTransfer");
        if(mZhuanzhengjifen.getText().toString().trim().equals("")){
            Toast.makeText(this, "请正确输入兑换bonus数额", Toast.LENGTH_SHORT).show();
        }else if(Double.parseDouble(mZhuanzhengjifen.getText().toString().trim())<AppConfig.MIN_SCORE){
            Toast.makeText(this, "bonus "+AppConfig.MIN_SCORE+"以上可兑换", Toast.LENGTH_SHORT).show();
        }else if(Double.parseDouble(mZhuanzhengjifen.getText().toString().trim())>Double.parseDouble(jifen)){
            Toast.makeText(this, "可兑换bonus不足", Toast.LENGTH_SHORT).show();
        }else if(!mXieYiis.isChecked()){
            Toast.makeText(this, "请查看并同意《兑换须知》", Toast.LENGTH_SHORT).show();
        }else {
            // Amount and user id go in the query string of the POST; the user token from CacheInfo
            // goes in the "token" header.
            String url = AppConfig.HOST + "/shd/api/personal/convertScore?userId="+CacheInfo.getUserID(this)+"&score="+mZhuanzhengjifen.getText().toString().trim();
            RequestParams params = new RequestParams(url);
            params.addHeader("token",userToken);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 means the conversion went through, so the screen is closed; the
                        // caller gets no result back.
                        if(jsonObject.getInt("code")==0){
                            Toast.makeText(BonusTransferActivity.this, "兑换bonus成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else if(jsonObject.getInt("code")==701){
                            startActivity(new Intent(BonusTransferActivity.this,LoginActivity.class));
                            Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(BonusTransferActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(BonusTransferActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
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
    /**
     * Fires the fee and rate requests together without waiting for either. The two callbacks may
     * return in any order, so each one checks both fields and writes the tip only when the other
     * has also arrived. Failures are silent apart from the server's message toast.
     */
    public void getfeulv(){
        String url = AppConfig.HOST + "/shd/api/system/score/convert/tip";
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code")==0){
                        souxufei = jsonObject.getString("data");
                    }else if(jsonObject.getInt("code")==701){
                        startActivity(new Intent(BonusTransferActivity.this,LoginActivity.class));
                        Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // Fee is a fraction shown as a percent: "0.05" is displayed as 5.0%.
                    if(souxufei!=null&&duihuanbili!=null){
                    mBonusTransfer.setText(AppConfig.MIN_SCORE+" bonus 起兑，bonus兑换手续费为"+Double.parseDouble(souxufei)*100+"%,bonus兑换比例为100 bonus兑换"+Double.parseDouble(duihuanbili)*100+"元。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Rate is shown as the yuan given per 100 bonus: "0.01" × 100 is displayed as 1.0元.
        String url2 = AppConfig.HOST + "/shd/api/system/score/convert/rate";
        RequestParams params2 = new RequestParams(url2);
        x.http().get(params2, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code")==0){
                        duihuanbili = jsonObject.getString("data");
                    }else if(jsonObject.getInt("code")==701){
                        startActivity(new Intent(BonusTransferActivity.this,LoginActivity.class));
                        Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(BonusTransferActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // Same both-present check as the fee callback, so whichever response comes
                    // second writes the tip.
                    if(souxufei!=null&&duihuanbili!=null){
                        mBonusTransfer.setText(AppConfig.MIN_SCORE+" bonus 起兑，兑换手续费为"+Double.parseDouble(souxufei)*100+"%,bonus兑换比例为100 bonus兑换"+Double.parseDouble(duihuanbili)*100+"元。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the "all" button and the agreement link are registered with this listener; other
        // ids fall through.
        switch (v.getId()){
            case R.id.zhuanzhengtv_all_with_draw:
                // Sets the field to the full balance, which on submit passes the upper-bound check
                // exactly.
                mZhuanzhengjifen.setText(jifen);
                break;
            case R.id.zhuanzhengtv_withdraw_protocol:
                startActivity(new Intent(this,WithDrawKnowActivity.class));
                break;
        }
    }
}
