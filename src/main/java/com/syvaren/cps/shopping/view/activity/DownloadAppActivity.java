/*
 * Collects the first page of a reward-task form, shows a live total that adds a service fee to
 * unit price times places, and keeps the draft in shared preferences between visits. onCreate
 * reads the task type, puts it in the toolbar title and fetches the fee rates. The price and
 * places watchers are installed, and the saved draft restored, only after a successful rate
 * response, so totals always have a rate to use. Timing fields are filled from pick lists.
 * next_step validates and saves the draft, then opens SetupstepsActivity with the same type;
 * clean_date wipes both the stored draft and the form.
 */
package com.syvaren.cps.shopping.view.activity;

import com.syvaren.cps.shopping.Constant.AppConfig;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.syvaren.cps.shopping.R;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.Constant;
import com.syvaren.cps.shopping.utils.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The annotated fields below are filled by the binder from their ids; they are null before binding
 * and are cleared again on unbind.
 */
public class DownloadAppActivity extends BaseActivity {

    @Bind(R.id.entry_name)
    EditText entry_name;
    @Bind(R.id.reward_heading)
    EditText reward_heading;
    @Bind(R.id.task_description)
    EditText task_description;
    @Bind(R.id.limit_submission_time)
    EditText limit_submission_time;
    @Bind(R.id.setting_up_audit_time)
    EditText setting_up_audit_time;
    @Bind(R.id.limit_submission_timeparent)
    RelativeLayout limit_submission_timeparent;
    @Bind(R.id.setting_up_audit_timepareat)
    RelativeLayout setting_up_audit_timepareat;
    @Bind(R.id.same_number_iscanbe_redonetrue)
    RadioButton same_number_iscanbe_redonetrue;
    @Bind(R.id.same_number_iscanbe_redonefalse)
    RadioButton same_number_iscanbe_redonefalse;
    @Bind(R.id.same_number_iscanbe_redoneparent)
    RadioGroup same_number_iscanbe_redoneparent;
    @Bind(R.id.payment_of_guarantee_mount)
    EditText payment_of_guarantee_mount;
    @Bind(R.id.reward_unit_price)
    EditText reward_unit_price;
    @Bind(R.id.reward_places)
    EditText reward_places;
    @Bind(R.id.prepaid_bounty)
    TextView prepaid_bounty;
    @Bind(R.id.next_step)
    Button next_step;
    @Bind(R.id.clean_date)
    Button clean_date;
    /**
     * type arrives as an intent extra, appears in the toolbar title and is passed unchanged to the
     * next screen.
     */
    private String type;

    /**
     * fuwu starts null and vip starts as "0.15". Both are replaced by the server's rates before
     * any total is computed, because the watchers that read them are attached only after a
     * successful rate response.
     */
    private String fuwu, vip = "0.15";
    /**
     * text is the fee suffix appended to every total. This default is replaced, once the rates
     * arrive, by a suffix built from the rate that applies to the user.
     */
    String text = "(服务费 15%,VIP 14%)";
    /**
     * A message with what equal to 1 must carry a Float in obj, which becomes the window alpha
     * through backgroundAlpha; all other what values are ignored.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                backgroundAlpha((Float) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent, type is null and string concatenation puts the literal null in
        // the title.
        type = getIntent().getStringExtra("type");
        getToolbarTitle().setText("发布悬赏(" + type + ")");
        initfeilv();
    }

    private PopupWindow popupWindow;
    private float alpha;

    /**
     * Fetches the normal and VIP fee rates, sending the user's token in the token header. The
     * callback then either sets up the form, sends the user to log in, or closes the screen.
     */
    private void initfeilv() {
        RequestParams params = new RequestParams(AppConfig.HOST + "/shd/api/system/task/tip/rate");
        params.addHeader("token", CacheInfo.getUserToken(this));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // Code 0 carries data.normal and data.vip as strings. The viped flag picks
                    // which rate goes into the suffix: 0 means the normal rate, anything else the
                    // VIP rate. With normal "15" the suffix reads (服务费 15%). SetpView must run
                    // before GetDate, so that restoring the saved price and places fires the
                    // watchers and refreshes the total.
                    if (code == 0) {
                        fuwu = jsonObject.getJSONObject("data").getString("normal");
                        vip = jsonObject.getJSONObject("data").getString("vip");
                        text = "(服务费 " + (SPUtil.getSharedIntData("viped") == 0 ? fuwu : vip) + "%)";
                        prepaid_bounty.setText("共计:0.0元" + text);
                        SetpView();
                        GetDate();
                    } else if (code == 701) {
                        startActivity(new Intent(DownloadAppActivity.this, LoginActivity.class));
                        Toast.makeText(DownloadAppActivity.this,
                                jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DownloadAppActivity.this,
                                jsonObject.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                finish();
                Toast.makeText(DownloadAppActivity.this,
                        "加载缓存信息失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    // Total shown = unit price * places + service fee (fee rate in percent, VIP rate for VIP users)
    private void SetpView() {
        // Both watchers compute the same total. Each reads the changed field from its Editable and
        // the other field from its view, and does nothing until both are non-empty. Example with
        // unit price 2.5, places 4 and rate 15: 2.5*4*0.15 + 2.5*4 = 1.5 + 10 = 11.5, shown as
        // 共计:11.5元 followed by the suffix.
        reward_unit_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                // A leading dot returns early, so text like ".5" never reaches parseDouble and the
                // total keeps its last value.
                int posDot = temp.indexOf(".");
                if (posDot == 0) return;
                // Keeps at most two decimals by deleting the first digit past the second. For
                // 1.234, posDot is 1 and 5-1-1 = 3 > 2, so the character at index 4 is removed,
                // giving 1.23. The deletion fires this watcher again on the shorter text, so a
                // longer tail is trimmed one digit per pass until two remain.
                if (posDot > 0 && temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
                if (!reward_unit_price.getText().toString().equals("") && !reward_places.getText().toString().equals("")) {
                    // viped 0 uses the normal rate fuwu and any other value uses the VIP rate. The
                    // rate is a percentage, hence the division by 100.
                    if (SPUtil.getSharedIntData("viped") == 0) {
                        prepaid_bounty.setText("共计:"
                                + (Double.parseDouble(edt.toString()) * Integer.parseInt(reward_places.getText().toString()) * (Double.parseDouble(fuwu) / 100) + Double.parseDouble(edt.toString()) * Integer.parseInt(reward_places.getText().toString()))
                                + "元" + text);
                    } else {
                        prepaid_bounty.setText("共计:"
                                + (Double.parseDouble(edt.toString()) * Integer.parseInt(reward_places.getText().toString()) * (Double.parseDouble(vip) / 100) + Double.parseDouble(edt.toString()) * Integer.parseInt(reward_places.getText().toString()))
                                + "元" + text);

                    }
                }
            }
        });

        reward_places.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the price watcher's early return for a leading dot, because here the
                // price is read from its view rather than from the changed text.
                if (reward_unit_price.getText().toString().indexOf(".") == 0) return;
                if (!reward_unit_price.getText().toString().equals("") && !reward_places.getText().toString().equals("")) {
                    if (SPUtil.getSharedIntData("viped") == 0) {
                        prepaid_bounty.setText("共计:" + (Double.parseDouble(reward_unit_price.getText().toString()) * Integer.parseInt(editable.toString()) * (Double.parseDouble(fuwu) / 100) + Double.parseDouble(reward_unit_price.getText().toString()) * Integer.parseInt(editable.toString())) + "元" + text);
                    } else {
                        // s and s2 both hold the price, and s1 and s3 both hold the places. All
                        // four are logged under the cs tag before the VIP total is computed from
                        // them.
                        String s = reward_unit_price.getText().toString();
                        String s1 = editable.toString();
                        String s2 = reward_unit_price.getText().toString();
                        String s3 = editable.toString();
                        Log.e("cs", "afterTextChanged: " + s);
                        Log.e("cs", "afterTextChanged: " + s1);
                        Log.e("cs", "afterTextChanged: " + s2);
                        Log.e("cs", "afterTextChanged: " + s3);
                        prepaid_bounty.setText("共计:" + (Double.parseDouble(s) * Integer.parseInt(s1) * (Double.parseDouble(vip) / 100) + Double.parseDouble(s2) * Integer.parseInt(s3)) + "元" + text);
                    }
                }
            }
        });
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_download_app;
    }


    @OnClick({R.id.limit_submission_time, R.id.setting_up_audit_time, R.id.payment_of_guarantee_mount, R.id.next_step, R.id.clean_date})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.limit_submission_time:
                // The offered labels and the written text differ for day choices: 1天 writes 24小时,
                // 3天 writes 72小时 and 5天 writes 120小时, so the field always holds hours.
                final String[] items = new String[5];
                items[0] = "1小时";
                items[1] = "6小时";
                items[2] = "1天";
                items[3] = "3天";
                items[4] = "5天";
                AlertDialog.Builder listDialog =
                        new AlertDialog.Builder(this);
                listDialog.setTitle("请选择时间");
                listDialog.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                limit_submission_time.setText("1小时");
                                break;
                            case 1:
                                limit_submission_time.setText("6小时");
                                break;
                            case 2:
                                limit_submission_time.setText("24小时");
                                break;
                            case 3:
                                limit_submission_time.setText("72小时");
                                break;
                            case 4:
                                limit_submission_time.setText("120小时");
                                break;
                            default:
                                break;
                        }
                    }
                });
                listDialog.show();
                break;
            case R.id.setting_up_audit_time:
                // Same scheme as the submission limit: 1天 becomes 24小时, 2天 48小时, 3天 72小时 and 5天
                // 120小时.
                final String[] times = new String[5];
                times[0] = "3小时";
                times[1] = "1天";
                times[2] = "2天";
                times[3] = "3天";
                times[4] = "5天";
                AlertDialog.Builder listDialog1 =
                        new AlertDialog.Builder(this);
                listDialog1.setTitle("请选择时间");
                listDialog1.setItems(times, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                setting_up_audit_time.setText("3小时");
                                break;
                            case 1:
                                setting_up_audit_time.setText("24小时");
                                break;
                            case 2:
                                setting_up_audit_time.setText("48小时");
                                break;
                            case 3:
                                setting_up_audit_time.setText("72小时");
                                break;
                            case 4:
                                setting_up_audit_time.setText("120小时");
                                break;
                            default:
                                break;
                        }
                    }
                });
                listDialog1.show();
                break;
            case R.id.next_step:
                // Checks run in order: every required field filled, then a positive price, then at
                // least 2 places. Any parse failure ends in the format-error toast. Only when all
                // checks pass is the draft saved and the next screen opened. Examples: price 0
                // stops at the price check, places 1 at the places check, and places "2.5" fails
                // Integer.parseInt and shows the format error.
                if (isAllDate()) {
                    try {
                        if (Double.parseDouble(reward_unit_price.getText().toString()) <= 0) {
                            Toast.makeText(mContext, "单价必须大于零", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (Integer.parseInt(reward_places.getText().toString()) < 2) {
                            Toast.makeText(mContext, "悬赏名额必须大于 2 ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, "金额名额格式错误 ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SaveDate();
                    Intent intent = new Intent(mContext, SetupstepsActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "请填写全部信息...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clean_date:
                CleanDate();
                break;
            default:
                break;
        }
    }

    /**
     * The non-short-circuit & reads every field. The result is true only if all seven text fields
     * are non-blank after trimming; the guarantee amount and the radio choice are not checked.
     */
    private boolean isAllDate() {
        return !entry_name.getText().toString().trim().equals("") & !reward_heading.getText().toString().trim().equals("") & !task_description.getText().toString().trim().equals("") & !limit_submission_time.getText().toString().trim().equals("") & !setting_up_audit_time.getText().toString().trim().equals("") & !reward_unit_price.getText().toString().trim().equals("") & !reward_places.getText().toString().trim().equals("");
    }

    /**
     * Removes every stored draft key, then empties the form. The radio group is reset to the true
     * option, whereas GetDate checks the false option when nothing is stored. Clearing price and
     * places fires their watchers, which ignore empty fields, so the total text keeps its last
     * value.
     */
    private void CleanDate() {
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

        entry_name.setText("");
        reward_heading.setText("");
        task_description.setText("");
        limit_submission_time.setText("");
        setting_up_audit_time.setText("");
        same_number_iscanbe_redonetrue.setChecked(true);
        same_number_iscanbe_redonefalse.setChecked(false);
        payment_of_guarantee_mount.setText("");
        reward_unit_price.setText("");
        reward_places.setText("");
        Toast.makeText(mContext, "清除缓存成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the trimmed form values under their Constant keys. The redo flag is written only when
     * one of its two buttons is checked; if neither is checked, the previously stored value
     * remains.
     */
    private void SaveDate() {
        SPUtil.setSharedStringData(Constant.ENTRY_NAME, entry_name.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.REWARD_HEADING, reward_heading.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.TASK_DESCRIPTION, task_description.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.LIMIT_SUBMISSION_TIME, limit_submission_time.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.SETTING_UP_AUDIT_TIME, setting_up_audit_time.getText().toString().trim());
        switch (same_number_iscanbe_redoneparent.getCheckedRadioButtonId()) {
            case R.id.same_number_iscanbe_redonetrue:
                SPUtil.setSharedBooleanData(Constant.SAME_NUMBER_ISCANBE_REDONE, true);
                break;
            case R.id.same_number_iscanbe_redonefalse:
                SPUtil.setSharedBooleanData(Constant.SAME_NUMBER_ISCANBE_REDONE, false);
                break;
        }
        SPUtil.setSharedStringData(Constant.PAYMENT_OF_GUARANTEE_MOUNT, payment_of_guarantee_mount.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.REWARD_UNIT_PRICE, reward_unit_price.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.REWARD_PLACES, reward_places.getText().toString().trim());
        SPUtil.setSharedStringData(Constant.PREPAID_BOUNTY, payment_of_guarantee_mount.getText().toString().trim());
    }

    /**
     * Restores the draft into the form, using empty strings where nothing is stored; an absent
     * redo flag reads as false and checks the false option. Because SetpView has already attached
     * the watchers, setting price and places here recomputes the total.
     */
    private void GetDate() {
        entry_name.setText(SPUtil.getSharedStringData(Constant.ENTRY_NAME, ""));
        reward_heading.setText(SPUtil.getSharedStringData(Constant.REWARD_HEADING, ""));
        task_description.setText(SPUtil.getSharedStringData(Constant.TASK_DESCRIPTION, ""));
        limit_submission_time.setText(SPUtil.getSharedStringData(Constant.LIMIT_SUBMISSION_TIME, ""));
        setting_up_audit_time.setText(SPUtil.getSharedStringData(Constant.SETTING_UP_AUDIT_TIME, ""));
        if (SPUtil.getSharedBooleanData(Constant.SAME_NUMBER_ISCANBE_REDONE, false)) {
            same_number_iscanbe_redonetrue.setChecked(true);
        } else {
            same_number_iscanbe_redonefalse.setChecked(true);
        }
        payment_of_guarantee_mount.setText(SPUtil.getSharedStringData(Constant.PAYMENT_OF_GUARANTEE_MOUNT, ""));
        reward_unit_price.setText(SPUtil.getSharedStringData(Constant.REWARD_UNIT_PRICE, ""));
        reward_places.setText(SPUtil.getSharedStringData(Constant.REWARD_PLACES, ""));
        payment_of_guarantee_mount.setText(SPUtil.getSharedStringData(Constant.PREPAID_BOUNTY, ""));
    }


    /**
     * Sets the whole window's alpha, where 1.0 is fully opaque and lower values fade the window,
     * and turns on dimming behind it. mHandler calls this for messages whose what is 1.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
