/*
 * Login screen. It checks that both fields are filled, then posts them as JSON through xUtils. On
 * code 0 it stores the returned user JSON, token and mobile in the user-info preferences and the
 * vip value in SPUtil, then closes. Any other code shows the server's "msg". The stored "CusToken"
 * is what UserInfoUtils checks, so MainActivity shows the user as logged in on its next onResume.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.UserEntity;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.SPUtil;
import com.syvaren.cps.shopping.utils.SharedPreferencesManager;
import com.syvaren.cps.shopping.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mMobile;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("登录");
        mMobile = (EditText) findViewById(R.id.login_mobile);
        mPassword = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(this);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed, so input of only spaces counts as empty and is rejected before
        // any request is sent.
        String mobile = mMobile.getText().toString().trim();
        String password = mPassword.getText().toString().trim();
        if (Util.isEmpty(mobile) || Util.isEmpty(password)) {
            Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        login(mobile, password);
    }

    private void login(String mobile, String password) {
        // With string keys and string values put does not throw here; the catch only satisfies the
        // checked exception.
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", mobile);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This request is built with xUtils rather than the Retrofit client, so no token header is
        // added; the body is sent as raw JSON text.
        RequestParams entity = new RequestParams(AppConfig.HOST + "/shd/api/login");
        entity.addHeader("Content-Type", "application/json");
        entity.setAsJsonContent(true);
        entity.setBodyContent(body.toString());
        x.http().post(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // If "code", "data", "user" or "token" is missing, the exception lands in the
                    // catch below, which only logs it, so the user gets no toast.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String user = data.getJSONObject("user").toString();
                        UserEntity userEntity = new Gson().fromJson(user, UserEntity.class);
                        // The user JSON, the token and the mobile go in one edit, so they become
                        // visible together. UserEntity is parsed only to read the mobile and vip
                        // values stored here.
                        SharedPreferencesManager.getUserInfoPreferences(LoginActivity.this).edit()
                                .putString("UserInfo", user)
                                .putString("CusToken", data.getString("token"))
                                .putString("UserMobile", userEntity.getMobile())
                                .apply();
                        // Kept in SPUtil's own file rather than the user-info file; logout removes
                        // this key separately.
                        SPUtil.setSharedIntData("viped", userEntity.getVip());
                        CacheInfo.setInitUserInfo();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // finish returns to the calling screen; MainActivity refreshes its user
                        // line in onResume.
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure of the request itself shows a fixed toast, and the preferences stay
            // unchanged.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "网络错误...", Toast.LENGTH_SHORT).show();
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
