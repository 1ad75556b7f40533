/*
 * Robolectric tests for finding, opening, signing up for and submitting tasks against the test
 * server. Tasks are published through the server helpers before a screen opens. The tests then
 * drive the home list, the three hall tabs with their category filter, search and the task detail
 * screen, waiting for each asynchronous load. Pull-to-refresh lists are driven with synthetic
 * touch drags and measured through their adapter rather than their visible rows. The hall and
 * search lists load ten tasks per page, which the counts 10 and 11 below rely on.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

/** find tasks (home, hall tabs, search), open one, sign up, do it and submit it. */
public class FindAndDoTasksJobsTest extends ServerTestBase {
    /**
     * Category ids used when publishing; rows and details show ZHUCE's tasks under 账号注册 and
     * GUANZHU's under 简单关注.
     */
    static final String ZHUCE = "297e0fb668177e3f0168177e5dc10000", GUANZHU = "297e0fb66817805f0168178075f40000";

    @Test
    public void homeShowsBannerNewsAndTasksByPriceRefreshesAndOpensItsEntries() throws Exception {
        // With prices 2 and 5, the home list must order the tasks highest price first.
        publish(XIAOHONG, "注册送红包", ZHUCE, "2", 3);
        publish(XIAOHONG, "关注公众号", GUANZHU, "5", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.fragment_home_banner);
        TextView news = main.findViewById(R.id.tipView);
        ListView lv = main.findViewById(R.id.lv);
        // Two rows, two banner children and some ticker text mean every home load has finished.
        waitFor(() -> lv.getChildCount() == 2 && banner.getChildCount() == 2 && news.length() > 0);
        assertEquals("新手指南：如何领取第一笔赏金", news.getText().toString());
        assertTrue(texts(lv).matches("(?s)5元\n关注公众号.*2元\n注册送红包.*"));

        // An 8元 task published after the first load appears only once the list is refreshed, and
        // it goes to the top.
        publish(XIAOHONG, "下载有礼", ZHUCE, "8", 2);
        pullDown(main.findViewById(R.id.shuaxin));
        waitFor(() -> lv.getChildCount() == 3);
        assertTrue(texts(lv).startsWith("8元\n下载有礼"));

        main.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchTaskActivity.class.getName(), next(main).getComponent().getClassName());
        // Publishing and my tasks both need a login. The same screen lets them through once
        // login(XIAOMING) has run.
        main.findViewById(R.id.fabu).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.mytask).performClick();
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        login(XIAOMING);
        main.findViewById(R.id.fabu).performClick();
        assertEquals(ReleaseTaskActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.mytask).performClick();
        assertEquals(MyMissionActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void hallTabsListTheirTasksPageAndFilterByTheChosenCategory() {
        // Ten register tasks priced 1 to 10 fill the first page. The 0.5 follow task is the
        // cheapest, so it is the eleventh row, on page two.
        publishMany("注册任务", 10);
        publish(XIAOHONG, "关注公众号", GUANZHU, "0.5", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_hall).performClick();
        View gaojia = hallList(main, R.id.datinggaojia_lv);
        waitFor(() -> count(gaojia) == 10);
        pullUp(gaojia);
        waitFor(() -> count(gaojia) == 11);
        assertTrue(rows(gaojia).contains("关注公众号"));
        // A third pull finds nothing more: the toast appears and the count stays 11.
        pullUp(gaojia);
        waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, count(gaojia));

        main.findViewById(R.id.hall_category).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        waitFor(() -> types.getChildCount() > 4);
        types.performItemClick(types.getChildAt(4), 4, 4); // 简单关注
        // Filtering to that category leaves only the one follow task.
        waitFor(() -> count(gaojia) == 1);
        assertTrue(rows(gaojia).contains("关注公众号"));

        // The easy tab lists the 简单关注 task; the other tab lists the ten register tasks and no 简单关注
        // row.
        main.findViewById(R.id.hall_tab_easy).performClick();
        View easy = hallList(main, R.id.datingeasy_lv);
        waitFor(() -> count(easy) == 1);
        assertTrue(rows(easy).contains("简单关注"));
        main.findViewById(R.id.hall_tab_other).performClick();
        View other = hallList(main, R.id.datingother_lv);
        waitFor(() -> count(other) == 10);
        assertFalse(rows(other).contains("简单关注"));
    }

    @Test
    public void hallTabsKeepTheChosenCategoryPageOnPastTheEndAndStartOverOnReturnAndOnANewView() {
        // Sets up three categories with ten tasks each, priced 1 to 10, paired with the category
        // text their rows show. A 20元 task in a fourth category makes an unfiltered list differ
        // from a filtered one.
        String[] cats = {GUANZHU, "297e0fb66817830001681783118b0000", ZHUCE}, names = {"简单关注", "简单转发", "账号注册"};
        for (String cat : cats) {
            for (int i = 1; i <= 10; i++) publish(XIAOMING, "任务" + i, cat, String.valueOf(i), 1);
        }
        publish(XIAOMING, "下载有礼", "297e0fb668177db50168177dc99b0000", "20", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_hall).performClick();
        // For tab c, items[c] is the position of names[c] in the category dialog.
        int[] tabs = {R.id.hall_tab_gaojia, R.id.hall_tab_easy, R.id.hall_tab_other}, items = {4, 5, 1};
        int[] ids = {R.id.datinggaojia_lv, R.id.datingeasy_lv, R.id.datingother_lv};
        for (int c = 0; c < 3; c++) {
            final int item = items[c];
            final String name = names[c];
            main.findViewById(tabs[c]).performClick();
            View lv = hallList(main, ids[c]);
            waitFor(() -> count(lv) > 0);
            main.findViewById(R.id.hall_category).performClick();
            ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            waitFor(() -> types.getChildCount() > item);
            types.performItemClick(types.getChildAt(item), item, item);
            waitFor(() -> count(lv) > 0);
            // Refreshing keeps the filter. split with limit -1 gives one more piece than there are
            // matches, so length - 1 counts how often name appears: all ten rows.
            pullDownList(lv);
            waitFor(() -> count(lv) > 0);
            assertEquals(10, rows(lv).split(name, -1).length - 1);

            // Clears the toast from the previous loop, which would otherwise satisfy the wait
            // below at once.
            ShadowToast.reset();
            pullUp(lv);
            waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
            // A task added after the end was hit shows on the next pull up, so hitting the end did
            // not move the page number past the last page.
            publish(XIAOMING, "末页任务", cats[c], "0.5", 1);
            pullUp(lv);
            waitFor(() -> count(lv) == 11);

            // Returning to the screen starts over at one page of ten.
            controller.pause().resume();
            waitFor(() -> count(lv) > 0);
            assertEquals(10, count(lv));

            FragmentManager fm = main.getSupportFragmentManager();
            Fragment hall = fm.findFragmentByTag(new String[]{"gaojia", "easy", "other"}[c]);
            // Detaching and attaching the fragment gives it a new view. That view must again load
            // the first filtered page: ten rows, eleven pieces, so ten mentions of the name.
            fm.beginTransaction().detach(hall).commitNow();
            fm.beginTransaction().attach(hall).commitNow();
            View again = hallList(main, ids[c]);
            waitFor(() -> count(again) == 10 && rows(again).split(name, -1).length == 11);
        }
    }

    @Test
    public void searchRefusesAnEmptyQueryAndPagesTheMatchingTasks() {
        publishMany("注册任务", 11);
        publish(XIAOHONG, "关注公众号", GUANZHU, "9", 2);
        SearchTaskActivity search = Robolectric.buildActivity(SearchTaskActivity.class).setup().get();
        EditText input = search.findViewById(R.id.searrchtask_et_input);
        shadowOf(search).setCurrentFocus(input); // the screen reads the focus Robolectric keeps
        // An empty query only toasts, and no result screen is started.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索內容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        input.setText("注册");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result screen is built from the intent the search screen started, so the query
        // reaches it as it would on a device.
        SearchTaskReultActivity result = Robolectric.buildActivity(SearchTaskReultActivity.class, next(search)).setup().get();
        View lv = result.findViewById(R.id.datinggaojia_lv);
        waitFor(() -> count(lv) == 10);
        pullUp(lv);
        waitFor(() -> count(lv) == 11);
        // Eleven register tasks fill two pages; the follow task does not match 注册 and never
        // appears.
        assertFalse(rows(lv).contains("关注公众号"));
        pullUp(lv);
        waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));

        // The row's dianjiji view opens the task detail.
        list(lv).getChildAt(0).findViewById(R.id.dianjiji).performClick();
        assertEquals(NetXiangQiActivity.class.getName(), next(result).getComponent().getClassName());
    }

    @Test
    public void taskDetailShowsTheTaskAndSignsUp() {
        String taskId = publish(XIAOHONG, "注册送红包", ZHUCE, "2", 3);
        login(XIAOMING);
        NetXiangQiActivity detail = openFromHome();
        // Waits until the step list shows its text before reading the text of the whole window.
        waitFor(() -> texts(detail.findViewById(R.id.yulan_lv)).contains("填写手机号"));
        String shown = texts(detail.getWindow().getDecorView());
        for (String s : new String[]{"任务详情", "10001", "注册送红包", "2元", "账号注册", "上传截图",
                "已完成0个，剩余3个。1小时内提交,2小时内审核!"}) {
            // Passing s as the message names the missing string when the check fails.
            assertTrue(s, shown.contains(s));
        }
        detail.findViewById(R.id.task_baoming).performClick();
        waitFor(() -> "报名成功...".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject task = call("GET", "/shd/api/tasks/" + taskId, tokenOf(XIAOMING), null).getAsJsonObject("data");
        // After sign-up the server reports taskState 113, and the remaining places drop from 3 to
        // 2.
        assertEquals(113, task.get("taskState").getAsInt());
        assertEquals(2, task.get("remainVolume").getAsInt());
    }

    @Test
    public void signingUpIsRefusedForOnesOwnTaskAndAsksToLogInWhenLoggedOutThenWorks() {
        String taskId = publish(XIAOHONG, "注册送红包", ZHUCE, "2", 3);
        NetXiangQiActivity loggedOut = openFromHome();
        // The sign-up button becomes visible only once the detail has loaded.
        waitFor(() -> loggedOut.findViewById(R.id.task_baoming).getVisibility() == View.VISIBLE);
        loggedOut.findViewById(R.id.task_baoming).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), next(loggedOut).getComponent().getClassName());
        login(XIAOMING);
        // After logging in, the button on the already open screen is still enabled and now signs
        // up.
        assertTrue(loggedOut.findViewById(R.id.task_baoming).isEnabled());
        loggedOut.findViewById(R.id.task_baoming).performClick();
        waitFor(() -> "报名成功...".equals(ShadowToast.getTextOfLatestToast()));

        login(XIAOHONG);
        NetXiangQiActivity own = openFromHome();
        waitFor(() -> own.findViewById(R.id.task_baoming).getVisibility() == View.VISIBLE);
        own.findViewById(R.id.task_baoming).performClick();
        // The refusal of one's own task is shown at once, so no wait is needed.
        assertEquals("不能报名自己发布的任务", ShadowToast.getTextOfLatestToast());
        JsonObject task = call("GET", "/shd/api/tasks/" + taskId, tokenOf(XIAOHONG), null).getAsJsonObject("data");
        // Still 2: only XIAOMING's sign-up took a place.
        assertEquals(2, task.get("remainVolume").getAsInt());
    }

    @Test
    public void doingATaskSubmitsTextAndPictureStepsForAudit() throws Exception {
        String taskId = publish(XIAOHONG, "注册送红包", ZHUCE, "2", 3);
        login(XIAOMING);
        NetXiangQiActivity detail = openFromHome();
        ListView steps = detail.findViewById(R.id.yulan_lv);
        // Both step rows must exist before their views are looked up.
        waitFor(() -> steps.getChildCount() == 2);
        detail.findViewById(R.id.task_baoming).performClick();
        waitFor(() -> "报名成功...".equals(ShadowToast.getTextOfLatestToast()));
        // After sign-up the same button submits, and unfilled steps are refused.
        detail.findViewById(R.id.task_baoming).performClick();
        assertEquals("请完整填写数据", ShadowToast.getTextOfLatestToast());

        ((EditText) steps.findViewById(R.id.setp6_et)).setText("13811112222");
        ImageView slot = steps.findViewById(R.id.setp5_sangchuan);
        // Tapping the picture slot asks for a picture with ACTION_PICK; the test answers that
        // request with a temporary file.
        slot.performClick();
        Intent pick = next(detail);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = File.createTempFile("shot", ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // Delivers the file as the picked result, which starts the upload.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> pictureUploaded(detail));

        detail.findViewById(R.id.task_baoming).performClick();
        waitFor(() -> "提交成功...".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful submit the button is hidden, so the work cannot be submitted twice.
        assertEquals(View.GONE, detail.findViewById(R.id.task_baoming).getVisibility());
        JsonObject task = call("GET", "/shd/api/tasks/" + taskId, tokenOf(XIAOMING), null).getAsJsonObject("data");
        // The server then reports taskState 121, and the submitted steps include a type 2 entry
        // and the typed phone number.
        assertEquals(121, task.get("taskState").getAsInt());
        String submitted = task.get("userTaskSteps").toString();
        assertTrue(submitted, submitted.contains("\"type\":2") && submitted.contains("13811112222"));
    }

    @Test
    public void twoTextStepsKeepTheirOwnAnswersAndASubmitLostOnTheNetworkCanBeRetried() {
        // Builds a task with two text steps (type 1), ranked 1 and 2, and publishes it through the
        // server API directly.
        String step = "{\"rank\":%d,\"stepId\":\"297e0fb66818383f0168183851eb0000\",\"stepDatas\":[{\"type\":1,\"value\":\"%s\",\"rank\":1}]}";
        String body = "{\"name\":\"某某App\",\"title\":\"填写资料\",\"description\":\"按步骤完成\",\"categoryId\":\"" + ZHUCE
                + "\",\"unitPrice\":\"2\",\"volume\":\"3\",\"submitDeadline\":\"1\",\"auditedDeadline\":\"2\",\"securityDeposit\":\"\",\"canRepeat\":0,"
                + "\"taskSteps\":[" + String.format(step, 1, "填写手机号") + "," + String.format(step, 2, "填写昵称") + "]}";
        String taskId = call("POST", "/shd/api/tasks/add/" + userIdOf(XIAOHONG), tokenOf(XIAOHONG), body).getAsJsonObject("data").get("id").getAsString();
        login(XIAOMING);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NetXiangQiActivity.class).putExtra("taskid", taskId); // no signId
        NetXiangQiActivity detail = Robolectric.buildActivity(NetXiangQiActivity.class, open).setup().get();
        ListView steps = detail.findViewById(R.id.yulan_lv);
        View button = detail.findViewById(R.id.task_baoming);
        waitFor(() -> steps.getChildCount() == 2);
        button.performClick();
        // The answers are typed into the second row before the first, so each row must keep its
        // own answer.
        waitFor(() -> "报名成功...".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) steps.getChildAt(1).findViewById(R.id.setp6_et)).setText("小明"); // the second step first
        ((EditText) steps.getChildAt(0).findViewById(R.id.setp6_et)).setText("13811112222");

        // The app is pointed at a closed port for one submit; the real host is restored before the
        // retry.
        String host = AppConfig.HOST;
        AppConfig.HOST = "https://127.0.0.1:1"; // the network is down
        button.performClick();
        waitFor(() -> "网络错误...".equals(ShadowToast.getTextOfLatestToast()));
        AppConfig.HOST = host;
        // A failed submit must leave the button enabled so the user can try again.
        assertTrue(button.isEnabled());
        button.performClick();
        waitFor(() -> "提交成功...".equals(ShadowToast.getTextOfLatestToast()));
        String submitted = call("GET", "/shd/api/tasks/" + taskId, tokenOf(XIAOMING), null).getAsJsonObject("data").get("userTaskSteps").toString();
        // [^]]* keeps each match inside one step's data array, so rank 1 must hold the phone
        // number and rank 2 the name.
        assertTrue(submitted, submitted.matches(".*\"rank\":1,[^]]*13811112222.*\"rank\":2,[^]]*小明.*"));
    }

    /** Opens the task detail from the first row of the home list, as a person would. */
    private NetXiangQiActivity openFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lv);
        waitFor(() -> lv.getChildCount() > 0);
        // Only the row's dianjiji view starts the detail; the activity is then built from the
        // started intent.
        lv.getChildAt(0).findViewById(R.id.dianjiji).performClick();
        return Robolectric.buildActivity(NetXiangQiActivity.class, next(main)).setup().get();
    }

    private static View hallList(MainActivity main, int id) {
        // Hall tab fragments create their views after the tab click, so the list may not exist
        // yet.
        waitFor(() -> main.findViewById(id) != null);
        return main.findViewById(id);
    }

    /**
     * The picked picture is uploaded and its id kept for the step (the screen's own record: Glide cannot show a
     * local file here, its file-descriptor access is closed by the Java module system).
     */
    private static boolean pictureUploaded(NetXiangQiActivity detail) {
        try {
            // imgpath is read by reflection; a non-empty map means the upload has finished.
            Field f = NetXiangQiActivity.class.getDeclaredField("imgpath");
            f.setAccessible(true);
            return !((Map<?, ?>) f.get(detail)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private void publishMany(String title, int n) {
        // Creates titles title1..titleN with prices 1..n and two places each, all published by
        // XIAOMING.
        for (int i = 1; i <= n; i++) publish(XIAOMING, title + i, ZHUCE, String.valueOf(i), 2);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView list(View pullToRefresh) {
        // The pull-to-refresh view wraps a ListView carrying the platform list id.
        return pullToRefresh.findViewById(android.R.id.list);
    }

    /** The texts of every row of a pull-to-refresh list, as they show when scrolled to. */
    private static String rows(View pullToRefresh) {
        ListView lv = list(pullToRefresh);
        StringBuilder sb = new StringBuilder();
        // getView is called for every position, so off-screen rows are built too and the text
        // covers the whole adapter, not just the visible children.
        for (int i = 0; i < lv.getCount(); i++) sb.append(texts(lv.getAdapter().getView(i, null, lv)));
        return sb.toString();
    }

    private static int count(View pullToRefresh) {
        // Counts adapter items, not laid-out children, so rows off screen are included.
        return list(pullToRefresh).getAdapter().getCount();
    }

    /** A finger dragged up over a pull-to-refresh list scrolled to its end. */
    private static void pullUp(View v) {
        // Selecting the last item puts the list at its end, which a pull up needs before it loads
        // more.
        list(v).setSelection(list(v).getCount() - 1);
        drag(v, -30);
    }

    /** A finger dragged down over a pull-to-refresh list scrolled to its top. */
    private static void pullDownList(View v) {
        list(v).setSelection(0);
        drag(v, 30);
    }

    private static void drag(View v, int step) {
        waitFor(() -> true);
        long t = SystemClock.uptimeMillis();
        // Upward drags start 10 px above the bottom and downward ones 10 px below the top. Ten
        // moves of step px each follow, 20 ms apart, so a 30 px step travels 300 px before the
        // finger lifts at 220 ms.
        float x = v.getWidth() / 2f, y = step < 0 ? v.getHeight() - 10 : 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + step * 10, 0));
    }

    /** A pull down on the home list: what SwipeRefreshLayout calls (its spinner animation does not run here). */
    private static void pullDown(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // mListener is the field holding the refresh listener that the screen registered.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }
}
