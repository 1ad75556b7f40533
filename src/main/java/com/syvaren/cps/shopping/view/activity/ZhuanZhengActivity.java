/*
 * Lets the user give bonus points to another account identified by a mobile number. onCreate reads
 * the available balance from the "jifen" extra. initview binds the inputs and wires two links:
 * "all" copies the balance into the amount field, and the notice link opens WithDrawKnowActivity.
 * qurenzhuanzhengclick checks the inputs in a fixed order and, only if all checks pass, posts the
 * number and amount with the user's token through xUtils. The response code then decides whether
 * the screen finishes, the user is sent to login, or the server message is shown.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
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

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ZhuanZhengActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView mZhonge;
    /**
     * The balance as a string from the intent. It is displayed, parsed as a double for the balance
     * check, and copied into the amount field by "all".
     */
    private String jifen;
    private EditText mZhuanzhengjifen;
    private TextView mZhuanAll;
    private CheckBox mXieYiis;
    private TextView mXiYi;
    private EditText mDuiPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuan_zheng);
        TextView promptTitle = (TextView) findViewById(R.id.toolbar_title);

        ImageView back = (ImageView) findViewById(R.id.toolbar_return_iv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        promptTitle.setText("bonus转赠");

        jifen = getIntent().getStringExtra("jifen");
        initview();

    }

    private void initview() {
        mZhuanzhengjifen = (EditText) findViewById(R.id.zhuanzhenget_input);
        mDuiPhone = (EditText) findViewById(R.id.duifangsouji);
        mZhonge = (TextView) findViewById(R.id.zhuanzhengtv_balance);
        mZhonge.setText("可转赠bonus：" + jifen);
        mZhuanAll = (TextView) findViewById(R.id.zhuanzhengtv_all_with_draw);
        mXieYiis = (CheckBox) findViewById(R.id.zhuanzhengcheck);
        mXiYi = (TextView) findViewById(R.id.zhuanzhengtv_withdraw_protocol);
        mXiYi.setOnClickListener(this);
        mZhuanAll.setOnClickListener(this);

        setpview();

    }

    private void setpview() {

    }

    /* 转赠*/
    public void qurenzhuanzhengclick(View view) {
        // Takes a View so it can serve as a click handler; the view itself is not read. The token
        // is fetched before validation, even though it is only used if every check passes.
        String token = CacheInfo.getUserToken(this);
        Log.e("tag", "qurenzhuanzhengclick");
        // The checks run in order and stop at the first failure: mobile number format, non-empty
        // amount, amount not above the balance, then the agreement checkbox.
        boolean isMobile = StringUtils.isMobileNO(mDuiPhone.getText().toString().trim());
        if (!isMobile) {
            Toast.makeText(this, "请正确输入对方手机号", Toast.LENGTH_SHORT).show();
        } else if (mZhuanzhengjifen.getText().toString().trim().equals("")) {
            Toast.makeText(this, "请正确输入转赠bonus数额", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(mZhuanzhengjifen.getText().toString().trim()) > Double.parseDouble(jifen)) {
            Toast.makeText(this, "可转赠bonus不足", Toast.LENGTH_SHORT).show();
        } else if (!mXieYiis.isChecked()) {
            Toast.makeText(this, "请查看并同意《转赠须知》", Toast.LENGTH_SHORT).show();
        } else {

            // Mobile and score go as query parameters on the POST URL, taken from the trimmed
            // inputs exactly as typed.
            String url = AppConfig.HOST + "/shd/api/personal/score/transition?mobile=" + mDuiPhone.getText().toString().trim() + "&score=" + mZhuanzhengjifen.getText().toString().trim();

            RequestParams params = new RequestParams(url);
            // The server identifies the sender only by this token header; the sender is not in the
            // URL.
            params.addHeader("token", token);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 0 means success and closes the screen. Code 701 opens LoginActivity
                        // and shows the server's msg. Any other code just shows msg and keeps the
                        // form open for another try.
                        if (jsonObject.getInt("code") == 0) {
                            Toast.makeText(ZhuanZhengActivity.this, "转赠bonus成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (jsonObject.getInt("code") == 701) {
                            startActivity(new Intent(ZhuanZhengActivity.this, LoginActivity.class));
                            Toast.makeText(ZhuanZhengActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ZhuanZhengActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ZhuanZhengActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(ZhuanZhengActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhuanzhengtv_all_with_draw://全部转赠
                // Fills the amount with the whole balance string, so submitting then passes the
                // balance check with an equal value.
                mZhuanzhengjifen.setText(jifen);
                break;
            case R.id.zhuanzhengtv_withdraw_protocol://须知
                startActivity(new Intent(this, WithDrawKnowActivity.class));
                break;
        }
    }
}
