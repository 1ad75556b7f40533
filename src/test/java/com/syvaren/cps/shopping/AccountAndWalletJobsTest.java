/*
 * Robolectric tests that drive the account and wallet screens as a user would and check the
 * results both on screen and on the test server. Each test starts MainActivity or follows a
 * started intent into the next screen, types into fields and clicks. It then waits with waitFor
 * for the asynchronous server answer before asserting on toasts, shared preferences or the account
 * data fetched through call. The private helpers find buttons by their visible text and check that
 * a refused input leaves its screen open with a given toast.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pceggs.workwall.util.PceggsWallUtils;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.utils.CacheInfo;
import com.syvaren.cps.shopping.utils.SPUtil;
import com.syvaren.cps.shopping.utils.SharedPreferencesManager;
import com.syvaren.cps.shopping.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AccountAndWalletJobsTest extends ServerTestBase {

    @Test
    public void logsInFromMineTabAndLogsOut() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();
        home.findViewById(R.id.main_tab_mine).performClick();
        // Opening the wallet while logged out must refuse with a toast and start LoginActivity
        // instead.
        home.findViewById(R.id.mine_wallet).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.mine_login).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_mobile)).setText(XIAOHONG);
        ((EditText) login.findViewById(R.id.login_password)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        // A wrong password leaves the login screen open and stores no token.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        SharedPreferences prefs = SharedPreferencesManager.getUserInfoPreferences(login);
        assertEquals("", prefs.getString("CusToken", ""));

        ((EditText) login.findViewById(R.id.login_password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // Success finishes the login screen; only then are the user id, mobile, token and the
        // viped flag checked.
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(userIdOf(XIAOHONG), CacheInfo.getUserID(login));
        assertEquals(XIAOHONG, prefs.getString("UserMobile", ""));
        assertFalse(CacheInfo.getUserToken(login).isEmpty());
        assertEquals(1, SPUtil.getSharedIntData("viped"));
        // The mine header shows the logged-in name only after the screen is paused and resumed.
        main.pause().resume();
        assertTrue(texts(home.findViewById(R.id.mine_user)).contains("小红"));

        // With a user logged in, the same button logs out: the user preferences are emptied, token
        // and id become empty, viped returns to 0 and the header reads 未登录.
        home.findViewById(R.id.mine_login).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("", CacheInfo.getUserToken(home));
        assertEquals("", CacheInfo.getUserID(home));
        assertEquals(0, SPUtil.getSharedIntData("viped"));
        assertEquals("未登录\n", texts(home.findViewById(R.id.mine_user)));
    }

    @Test
    public void walletShowsScoreAndBalanceAndOpensConvertAndGive() {
        login(XIAOMING);
        MyWalletActivity wallet = openWallet();
        assertEquals("余额：1000.00元\n", texts(wallet.findViewById(R.id.wallet_balance)));
        wallet.findViewById(R.id.wallet_duihuan).performClick();
        Intent convert = shadowOf(wallet).getNextStartedActivity();
        assertEquals(BonusTransferActivity.class.getName(), convert.getComponent().getClassName());
        // Both buttons pass the current score, as a string, to the next screen in the "jifen"
        // extra.
        assertEquals("5000", convert.getStringExtra("jifen"));
        wallet.findViewById(R.id.wallet_zhuanzeng).performClick();
        Intent give = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ZhuanZhengActivity.class.getName(), give.getComponent().getClassName());
        assertEquals("5000", give.getStringExtra("jifen"));
    }

    @Test
    public void convertsPointsWithItsRefusals() {
        login(XIAOMING);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.wallet_duihuan).performClick();
        BonusTransferActivity convert = follow(wallet, BonusTransferActivity.class);
        TextView tip = (TextView) convert.findViewById(R.id.bonus_transfer_tip);
        // The tip is filled in from the server, so the test waits for it before reading the fee.
        waitFor(() -> tip.getText().toString().contains("兑换1.0元"));
        assertTrue(tip.getText().toString().contains("手续费为10.0%"));

        EditText amount = (EditText) convert.findViewById(R.id.zhuanzhenget_input);
        // Refusals come in this order: empty input, below the 100 minimum, more than the 5000
        // held, and a number too large for int that must still be refused as too much.
        refused(convert, "确认兑换", amount, "", "请正确输入兑换bonus数额");
        refused(convert, "确认兑换", amount, "99", "bonus 100以上可兑换");
        refused(convert, "确认兑换", amount, "5001", "可兑换bonus不足");
        refused(convert, "确认兑换", amount, "99999999999", "可兑换bonus不足"); // past int's range
        // The 全部 button fills in the whole score, 5000.
        convert.findViewById(R.id.zhuanzhengtv_all_with_draw).performClick();
        assertEquals("5000", amount.getText().toString());
        // A valid amount is still refused until the rules checkbox is ticked.
        refused(convert, "确认兑换", amount, "1000", "请查看并同意《兑换须知》");

        // The rules link opens WithDrawKnowActivity.
        convert.findViewById(R.id.zhuanzhengtv_withdraw_protocol).performClick();
        assertEquals(WithDrawKnowActivity.class.getName(), shadowOf(convert).getNextStartedActivity().getComponent().getClassName());

        ((CheckBox) convert.findViewById(R.id.zhuanzhengcheck)).setChecked(true);
        button(convert, "确认兑换").performClick();
        waitFor(convert::isFinishing);
        assertEquals("兑换bonus成功", ShadowToast.getTextOfLatestToast());
        // Converting 1000 of 5000 points leaves 4000 and raises the balance from 1000 to 1009. The
        // 9.0 gain matches 10.0元 less the 10.0% fee shown in the tip.
        JsonObject me = call("GET", "/shd/api/personal/info", tokenOf(XIAOMING), null).getAsJsonObject("data");
        assertEquals(4000, me.get("score").getAsInt());
        assertEquals(1009.0, me.get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void givesPointsWithItsRefusals() {
        login(XIAOMING);
        MyWalletActivity wallet = openWallet();
        wallet.findViewById(R.id.wallet_zhuanzeng).performClick();
        ZhuanZhengActivity give = follow(wallet, ZhuanZhengActivity.class);
        EditText mobile = (EditText) give.findViewById(R.id.duifangsouji);
        EditText amount = (EditText) give.findViewById(R.id.zhuanzhenget_input);
        amount.setText("200");
        // A valid amount of 200 is already typed, so the seven-digit number alone causes this
        // refusal.
        refused(give, "确认转赠", mobile, "1380000", "请正确输入对方手机号");
        mobile.setText(XIAOGANG);
        refused(give, "确认转赠", amount, "", "请正确输入转赠bonus数额");
        refused(give, "确认转赠", amount, "5001", "可转赠bonus不足");
        refused(give, "确认转赠", amount, "99999999999", "可转赠bonus不足"); // past int's range
        // All fields are valid here, and only the unticked rules checkbox refuses the gift.
        refused(give, "确认转赠", amount, "200", "请查看并同意《转赠须知》");

        ((CheckBox) give.findViewById(R.id.zhuanzhengcheck)).setChecked(true);
        button(give, "确认转赠").performClick();
        waitFor(give::isFinishing);
        assertEquals("转赠bonus成功", ShadowToast.getTextOfLatestToast());
        // Giving 200 moves exactly 200: the giver drops from 5000 to 4800 and XIAOGANG ends with
        // 200.
        assertEquals(4800, call("GET", "/shd/api/personal/info", tokenOf(XIAOMING), null).getAsJsonObject("data").get("score").getAsInt());
        assertEquals(200, call("GET", "/shd/api/personal/info", tokenOf(XIAOGANG), null).getAsJsonObject("data").get("score").getAsInt());
    }

    @Test
    public void homeOpensNewsAndBanners() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tip = (TextView) home.findViewById(R.id.tipView);
        ViewGroup banner = (ViewGroup) home.findViewById(R.id.fragment_home_banner);
        // The ticker and the banner fill in from the server; the test expects two banner children
        // once both have loaded.
        waitFor(() -> tip.getText().length() > 0 && banner.getChildCount() == 2);
        assertEquals("新手指南：如何领取第一笔赏金", tip.getText().toString());

        tip.performClick();
        NewsListActivity list = follow(home, NewsListActivity.class);
        ListView lv = (ListView) list.findViewById(R.id.news_list_lv);
        waitFor(() -> lv.getAdapter().getCount() == 6);
        // Clicking position 2 of the six news items opens that item's detail.
        lv.performItemClick(null, 2, 2);
        NewsDetailActivity detail = follow(list, NewsDetailActivity.class);
        waitFor(() -> texts(detail.findViewById(R.id.news_detail_title)).equals("bonus 兑换规则调整\n"));

        // The first banner page opens WebActivity with the banner's title and a link under HOST's
        // /attach/ path.
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("赏金大厅新手指南", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").startsWith(AppConfig.HOST + "/attach/"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the banner turns
        assertEquals(View.VISIBLE, banner.getChildAt(1).getVisibility());
        // After the turn the second page is showing, and it opens a news detail instead of a web
        // page.
        banner.getChildAt(1).performClick();
        NewsDetailActivity news = follow(home, NewsDetailActivity.class);
        waitFor(() -> texts(news.findViewById(R.id.news_detail_title)).equals("发布任务须知\n"));
    }

    @Test
    public void homeOpensCategoriesAndOfferWallForLoggedInOnly() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both category entries open HomeMenuTwoActivity, which shows the title it was started
        // with.
        for (int id : new int[]{R.id.jingxuan, R.id.baoyou}) {
            home.findViewById(id).performClick();
            HomeMenuTwoActivity menu = follow(home, HomeMenuTwoActivity.class);
            String title = menu.getIntent().getStringExtra("title");
            waitFor(() -> texts(menu.findViewById(R.id.home_menu_two_name)).equals(title + "\n"));
        }
        // loadCount counts offer-wall loads. While logged out the click must only toast and start
        // login, leaving the count unchanged.
        int calls = PceggsWallUtils.loadCount;
        home.findViewById(R.id.shiwanGame_v).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(calls, PceggsWallUtils.loadCount);

        login(XIAOMING);
        // Logged in on the same screen, a click loads the wall once and passes the user's id.
        home.findViewById(R.id.shiwanGame_v).performClick();
        assertEquals(calls + 1, PceggsWallUtils.loadCount);
        assertEquals(userIdOf(XIAOMING), PceggsWallUtils.lastUserId);
    }

    /** The wallet, opened from the 我的 tab, once it shows the caller's score. */
    private MyWalletActivity openWallet() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_tab_mine).performClick();
        home.findViewById(R.id.mine_wallet).performClick();
        MyWalletActivity wallet = follow(home, MyWalletActivity.class);
        waitFor(() -> texts(wallet.findViewById(R.id.wallet_score)).equals("积分：5000\n"));
        return wallet;
    }

    /**
     * Types value, presses the button, and expects message as the latest toast with the screen
     * still open.
     */
    private void refused(Activity screen, String buttonText, EditText field, String value, String message) {
        field.setText(value);
        button(screen, buttonText).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Finds a view anywhere in the screen's window by its exact text. It returns null if none
     * matches, which makes the following performClick throw.
     */
    private static View button(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Depth-first: the first TextView, buttons included, whose whole text equals text wins,
        // with children searched in order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
