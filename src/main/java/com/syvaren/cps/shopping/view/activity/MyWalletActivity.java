/*
 * Wallet page that loads the user's score and balance with an xUtils GET carrying the stored
 * token. It reloads on every resume, so the values refresh after returning from the exchange or
 * transfer screens. The loaded score is kept in a field and passed as the "jifen" extra to
 * whichever of those screens is opened. Code 0 fills the views, 701 opens login, and any other
 * code shows the server message.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.model.entity.UserEntity;
import com.syvaren.cps.shopping.utils.CacheInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView mScore;
    private TextView mBalance;
    /**
     * The last score loaded, 0 until the first successful load; both buttons forward it as it
     * stands.
     */
    private int score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbarTitle().setText("我的钱包");
        mScore = (TextView) findViewById(R.id.wallet_score);
        mBalance = (TextView) findViewById(R.id.wallet_balance);
        findViewById(R.id.wallet_duihuan).setOnClickListener(this);
        findViewById(R.id.wallet_zhuanzeng).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setpview();
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_my_wallet;
    }

    private void setpview() {
        RequestParams entity = new RequestParams(AppConfig.HOST + "/shd/api/personal/info");
        // The token is added by hand because this request uses xUtils, not the RetrofitFactory
        // client.
        entity.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(entity, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 0) {
                        UserEntity user = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), UserEntity.class);
                        score = user.getScore();
                        mScore.setText("积分：" + score);
                        // %.2f rounds to two decimals, so a balance of 12.5 shows as 12.50. The
                        // format uses the default locale.
                        mBalance.setText("余额：" + String.format("%.2f", user.getBalance()) + "元");
                    } else if (jsonObject.getInt("code") == 701) {
                        startActivity(new Intent(mContext, LoginActivity.class));
                        Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A missing "code" or "data" ends here and is only logged, so the views keep
                    // their previous text.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mContext, "网络错误...", Toast.LENGTH_SHORT).show();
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
        // Both buttons send the same extra; any other id returns before an intent is built.
        Intent intent;
        switch (v.getId()) {
            case R.id.wallet_duihuan:
                intent = new Intent(mContext, BonusTransferActivity.class);
                break;
            case R.id.wallet_zhuanzeng:
                intent = new Intent(mContext, ZhuanZhengActivity.class);
                break;
            default:
                return;
        }
        // Sent as a String, so the receiving screen must read it with getStringExtra.
        intent.putExtra("jifen", String.valueOf(score));
        startActivity(intent);
    }
}
