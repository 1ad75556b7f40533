/*
 * Robolectric tests for the worker's side: MyMissionActivity's in-progress, passed and failed tabs
 * with paging, cancel, delete and open; reporting the publisher of a failed sign; pleading against
 * a report in ComplaintsReportActivity; one adapter's reuse of a row view; paging after the screen
 * returns; and answers that come back after their tab was left. XIAOHONG publishes and audits
 * through call(), XIAOMING signs and submits, and the screens are opened or followed only
 * afterwards. Screens load asynchronously, so checks go through list() and waitFor, and the tall
 * screen lets every row be laid out, which list() compares with the adapter count.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.model.BeiJuBaoModel;
import com.syvaren.cps.shopping.view.activity.ComplaintsReportActivity;
import com.syvaren.cps.shopping.view.activity.MainActivity;
import com.syvaren.cps.shopping.view.activity.MyMissionActivity;
import com.syvaren.cps.shopping.view.activity.NetXiangQiActivity;
import com.syvaren.cps.shopping.view.activity.TaskMsgActivity;
import com.syvaren.cps.shopping.view.adapter.MyJuBaoAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** my tasks (in progress / passed / failed), reporting a publisher, reports and pleas. */
@Config(qualifiers = "w480dp-h2400dp")
public class MyTasksAndReportsJobsTest extends ServerTestBase {
    /**
     * Category id of every task published here.
     */
    static final String EASY = "297e0fb66817805f0168178075f40000";
    /**
     * One hour in milliseconds, used to move the server clock.
     */
    static final long HOUR = 3600_000L;

    @Test
    public void myTasksListPageCancelRemoveAndOpen() {
        String xm = tokenOf(XIAOMING), xh = tokenOf(XIAOHONG);
        // Signed before the clock moves, so its 1-hour submit window runs out.
        String late = publish(XIAOHONG, "过期任务", EASY, "1", 1);
        signUp(late, xm);
        server.store.clockOffset = HOUR + 1000; // its submitDeadline (1 h) passed
        // Ten tasks signed after the move stay open and fill the first page.
        for (int i = 1; i <= 10; i++) signUp(publish(XIAOHONG, "关注" + i, EASY, "1", 1), xm);
        String done = publish(XIAOHONG, "已完成任务", EASY, "3", 1);
        String doneSign = signUp(done, xm);
        submit(done, doneSign, xm);
        // The passed sign goes to the passed tab, not to the in-progress list.
        call("GET", "/shd/api/user/task/verify/" + doneSign + "/2", xh, null);
        login(XIAOMING);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_mission).performClick();
        MyMissionActivity mission = follow(main, MyMissionActivity.class);
        // Ten rows of eleven in-progress signs, newest first, so 关注10 leads.
        ListView lv = list(mission, 10);
        // The trailing newline makes the title match whole rather than as the prefix of a longer
        // title.
        assertTrue(texts(lv.getChildAt(0)).contains("关注10\n"));
        assertTrue(texts(lv.getChildAt(0)).contains("请在1小时内提交"));

        // Page 2 holds only the timed-out sign, the oldest.
        pullUp(lv); // page 2: the timed-out sign
        lv = list(mission, 11);
        View timedOut = lv.getChildAt(10);
        assertTrue(texts(timedOut).contains("过期任务\n"));
        assertTrue(texts(timedOut).contains("超时未提交"));
        pullUp(lv);
        // A further pull past the last page only shows the end toast.
        waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));

        // Row 0, 关注10, is cancelled; the list reloads with ten rows, 关注9 down to 关注1 and then
        // 过期任务.
        lv.getChildAt(0).findViewById(R.id.tasking_quxiao).performClick();
        waitFor(() -> "取消报名成功".equals(ShadowToast.getTextOfLatestToast()));
        lv = list(mission, 10);
        // Server list 1 is the in-progress list, so its size follows the tab.
        assertEquals(10, signs(1, xm).size());
        // Row 9 is therefore 过期任务, whose delete leaves nine rows on screen and on the server.
        lv.getChildAt(9).findViewById(R.id.myfbatasking_deltask).performClick();
        waitFor(() -> "删除任务成功".equals(ShadowToast.getTextOfLatestToast()));
        lv = list(mission, 9);
        assertEquals(9, signs(1, xm).size());

        // Row 0 is now 关注9, and its click opens that task's detail.
        lv.getChildAt(0).findViewById(R.id.tianzhuan).performClick();
        NetXiangQiActivity detail = follow(mission, NetXiangQiActivity.class);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("关注9\n"));

        // Only the sign passed above is in the passed tab, with its price 3.
        mission.findViewById(R.id.mission_tab_ed).performClick();
        lv = list(mission, 1);
        assertTrue(texts(lv.getChildAt(0)).contains("已完成任务\n"));
        assertTrue(texts(lv.getChildAt(0)).contains("3元"));
    }

    @Test
    public void reportThePublisherOfAFailedSign() {
        String xm = tokenOf(XIAOMING);
        String task = failedTask("截图不清晰");
        login(XIAOMING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mytask).performClick(); // from the home page
        MyMissionActivity mission = follow(main, MyMissionActivity.class);
        mission.findViewById(R.id.mission_tab_fail).performClick();
        ListView lv = list(mission, 1);
        // The failed tab shows the publisher's reason, and the report starts from this row.
        assertTrue(texts(lv.getChildAt(0)).contains("截图不清晰"));

        lv.getChildAt(0).findViewById(R.id.taskfail_jubaoweiquan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The report dialog checks the reason, then the picture; its picture message has no
        // trailing dots, unlike the one in ManageAndAuditJobsTest.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("举报原因"));
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请输入举报理由...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.netpath_context)).setText("资料齐全却被驳回");
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请添加举报图片", ShadowToast.getTextOfLatestToast());
        // The dialog belongs to the tab's fragment in mission_content, so the uploaded id is read
        // from that fragment.
        String picture = pick(mission, fragment(mission, R.id.mission_content), dialog);
        dialog.findViewById(R.id.tianjian_img).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // A sent report closes the dialog.
        assertFalse(dialog.isShowing());

        // XIAOMING's report list names the task, the publisher as reported user, the reason and
        // the picture id pick() returned.
        JsonObject report = call("GET", "/shd/api/user/task/report?status=0&current=1", xm, null)
                .getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals(task, report.get("taskId").getAsString());
        assertEquals(userIdOf(XIAOHONG), report.get("reportedUser").getAsString());
        assertEquals("资料齐全却被驳回", report.getAsJsonArray("reportDatas").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals(picture, report.getAsJsonArray("reportDatas").get(1).getAsJsonObject().get("value").getAsString());
    }

    @Test
    public void pleadAgainstAReportAndBothSidesSeeItsState() {
        String xm = tokenOf(XIAOMING), xh = tokenOf(XIAOHONG);
        String task = failedTask("未按要求截图");
        // List 3 of XIAOMING's signs holds the failed one; its userTask id is the sign the report
        // is about.
        String sign = signs(3, xm).get(0).getAsJsonObject().getAsJsonObject("userTask").get("id").getAsString();
        // The report's picture entry is the last path segment of XIAOMING's headpicUrl.
        String avatar = call("GET", "/shd/api/personal/info", xm, null).getAsJsonObject("data").get("headpicUrl").getAsString();
        // The report is posted straight to the server, so only the publisher's side runs through
        // the screens.
        call("POST", "/shd/api/user/task/report/user/" + userIdOf(XIAOHONG) + "/sign/" + sign, xm,
                "[{\"type\":1,\"value\":\"恶意驳回\"},{\"type\":2,\"value\":\"" + avatar.substring(avatar.lastIndexOf('/') + 1) + "\"}]");

        login(XIAOHONG); // the publisher opens the reported record of her task
        // TaskMsgActivity is opened directly with the task id extra.
        Intent records = new Intent(RuntimeEnvironment.getApplication(), TaskMsgActivity.class).putExtra("taskid", task);
        TaskMsgActivity msg = Robolectric.buildActivity(TaskMsgActivity.class, records).setup().get();
        // The record row shows 查看举报 once the report is known.
        waitFor(() -> texts(msg.findViewById(R.id.taskmsglv)).contains("查看举报"));
        msg.findViewById(R.id.taskmsglv_cakanjubaoweiquan).performClick();
        ComplaintsReportActivity complaints = follow(msg, ComplaintsReportActivity.class);
        // The 被举报 tab lists reports against the user, waiting for her plea.
        complaints.findViewById(R.id.complaints_tab_beijubao).performClick();
        ListView lv = list(complaints, 1);
        assertTrue(texts(lv.getChildAt(0)).contains("举报内容:恶意驳回"));
        assertTrue(texts(lv.getChildAt(0)).contains("等待辩诉"));

        // The plea dialog checks the text, then the picture.
        lv.getChildAt(0).findViewById(R.id.check_img).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("辩诉信息"));
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请填写说明...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.netpath_context)).setText("截图缺少手机号");
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请添加图片...", ShadowToast.getTextOfLatestToast());
        // The dialog belongs to the fragment in complaints_content, which pick() reads the
        // uploaded id from.
        pick(complaints, fragment(complaints, R.id.complaints_content), dialog);
        // HOST is saved to be put back, since it is static and shared by every request.
        String host = AppConfig.HOST;
        AppConfig.HOST = "https://127.0.0.1:1"; // the network fails once: the plea stays to send again
        dialog.findViewById(R.id.tianjian_img).performClick();
        waitFor(() -> "网络错误...".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the dialog open with its text and picture, so the second click sends
        // the same plea.
        assertTrue(dialog.isShowing());
        AppConfig.HOST = host;
        dialog.findViewById(R.id.tianjian_img).performClick();
        waitFor(() -> "辩诉成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row reloads to 等待评判 with the plea text.
        waitFor(() -> texts(list(complaints, 1)).contains("等待评判"));
        assertTrue(texts(list(complaints, 1)).contains("辩诉内容:截图缺少手机号"));
        // On the server XIAOHONG's plea list shows the changed state.
        JsonObject plea = call("GET", "/shd/api/user/task/plea?status=0&current=1", xh, null)
                .getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals("2", plea.get("state").getAsString());

        login(XIAOMING); // the reporter sees the plea under 我的举报, from the 我的 tab
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_report).performClick();
        ComplaintsReportActivity mine = follow(main, ComplaintsReportActivity.class);
        String row = texts(list(mine, 1));
        assertTrue(row.contains("等待评判") && row.contains("辩诉内容:截图缺少手机号"));
    }

    @Test
    public void aRowWithoutPleaShowsNoneWhenItReusesAPleadedRow() {
        // One row template: the first %s is the state, the second an optional pleaDatas member.
        String row = "{\"state\":\"%s\",\"winner\":\"x\",\"customer\":{},\"task\":{\"createUser\":\"x\"},"
                + "\"reportDatas\":[{\"value\":\"恶意驳回\"},{\"value\":\"a\"}]%s}";
        // Row 0 has state 2 with a plea, row 1 state 3 with none.
        BeiJuBaoModel.DataBean page = new Gson().fromJson("{\"datas\":[" + String.format(row, "2", ",\"pleaDatas\":[{\"value\":\"截图缺少手机号\"},{\"value\":\"b\"}]")
                + "," + String.format(row, "3", "") + "]}", BeiJuBaoModel.DataBean.class); // judged with no plea
        ComplaintsReportActivity screen = Robolectric.buildActivity(ComplaintsReportActivity.class).setup().get();
        MyJuBaoAdapter adapter = new MyJuBaoAdapter(page.getDatas(), screen, null, 0);
        // Row 0 built fresh shows its plea text.
        View view = adapter.getView(0, null, new ListView(screen));
        assertTrue(texts(view).contains("辩诉内容:截图缺少手机号"));
        // Row 1 is built into row 0's view, as a ListView reuses a scrolled-off row, so plea text
        // left from row 0 must be cleared.
        view = adapter.getView(1, view, new ListView(screen));
        assertFalse(texts(view).contains("辩诉内容"));
        assertTrue(texts(view).contains("已评判(败诉)"));
    }

    @Test
    public void myTaskListsStartAgainFromTheFirstPageWhenTheScreenComesBack() {
        String xm = tokenOf(XIAOMING), xh = tokenOf(XIAOHONG);
        // a is submitted then failed, d passed, b submitted and left waiting, and a fourth task
        // only signed.
        String a = publish(XIAOHONG, "截图任务", EASY, "1", 1), aSign = signUp(a, xm);
        submit(a, aSign, xm);
        call("POST", "/shd/api/user/task/verify/" + aSign + "/3", xh, "[{\"type\":1,\"value\":\"截图模糊\"},{\"type\":2,\"value\":\"x\"}]");
        String d = publish(XIAOHONG, "已通过任务", EASY, "1", 1), dSign = signUp(d, xm);
        submit(d, dSign, xm);
        call("GET", "/shd/api/user/task/verify/" + dSign + "/2", xh, null);
        String b = publish(XIAOHONG, "关注任务", EASY, "1", 1), bSign = signUp(b, xm);
        submit(b, bSign, xm);
        signUp(publish(XIAOHONG, "进行中任务", EASY, "1", 1), xm);
        login(XIAOMING);

        ActivityController<MyMissionActivity> screen = Robolectric.buildActivity(MyMissionActivity.class).setup();
        MyMissionActivity mission = screen.get();
        // The in-progress tab holds b and the signed task; each tab is pulled to its end so its
        // paging has reached the last page.
        pullUpToTheEnd(list(mission, 2));
        mission.findViewById(R.id.mission_tab_ed).performClick();
        pullUpToTheEnd(list(mission, 1));
        mission.findViewById(R.id.mission_tab_fail).performClick();
        pullUpToTheEnd(list(mission, 1));
        // b fails while the screen shows the failed tab, so it becomes a second failed row.
        call("POST", "/shd/api/user/task/verify/" + bSign + "/3", xh, "[{\"type\":1,\"value\":\"未关注\"}]");

        screen.pause().stop().resume(); // left for another screen and back
        // Two rows on the failed tab show the list was fetched again from page 1 on return.
        ListView failed = list(mission, 2);
        String newest = texts(failed.getAdapter().getView(0, failed.getChildAt(1), failed)); // scrolled: 截图模糊's row reused
        // The reused row must drop the old reason.
        assertTrue(newest, newest.contains("未关注") && !newest.contains("截图模糊"));
        mission.findViewById(R.id.mission_tab_ing).performClick();
        // b has left the in-progress tab, so one row remains there, loaded again from page 1.
        assertTrue(texts(list(mission, 1)).contains("进行中任务"));
        mission.findViewById(R.id.mission_tab_ed).performClick();
        assertTrue(texts(list(mission, 1)).contains("已通过任务"));
    }

    @Test
    public void aLoggedOutAnswerForATabAlreadyLeftIsDropped() {
        MyMissionActivity mission = Robolectric.buildActivity(MyMissionActivity.class).setup().get(); // not logged in
        // getNextStartedActivity removes the intent it returns, so the later wait sees only a new
        // start.
        waitFor(() -> shadowOf(mission).getNextStartedActivity() != null); // 进行中 asks to log in
        for (int tab : new int[]{R.id.mission_tab_ed, R.id.mission_tab_ing, R.id.mission_tab_fail}) {
            mission.findViewById(tab).performClick();
            mission.getSupportFragmentManager().executePendingTransactions(); // the tab before is left ere its answer
        }
        waitFor(() -> shadowOf(mission).getNextStartedActivity() != null); // 未通过 asks to log in
        long t = System.currentTimeMillis();
        // Half a second for the answers of the tabs already left to come back; none may show a
        // network error.
        waitFor(() -> System.currentTimeMillis() > t + 500); // the answers of the tabs left
        assertFalse(ShadowToast.showedToast("网络错误..."));
    }

    // ---- the other side of the jobs, on the server ----

    private String signUp(String task, String token) {
        // Signs up with the given token and returns the sign id.
        return call("GET", "/shd/api/user/task/sign/up/" + task, token, null).getAsJsonObject("data").get("signId").getAsString();
    }

    private void submit(String task, String sign, String token) {
        // One step, id s, with a type-1 phone number.
        call("POST", "/shd/api/user/task/submit/taskId/" + task + "/signId/" + sign, token,
                "[{\"rank\":1,\"stepId\":\"s\",\"stepDatas\":[{\"type\":1,\"value\":\"13800000001\"}]}]");
    }

    /** XIAOHONG's task that XIAOMING signed and submitted, failed by her with the reason. */
    private String failedTask(String reason) {
        String xm = tokenOf(XIAOMING);
        String task = publish(XIAOHONG, "注册送红包", EASY, "2", 1);
        String sign = signUp(task, xm);
        submit(task, sign, xm);
        // Failed with a type-1 reason only, which the failed tab then shows.
        call("POST", "/shd/api/user/task/verify/" + sign + "/3", tokenOf(XIAOHONG), "[{\"type\":1,\"value\":\"" + reason + "\"}]");
        return task;
    }

    private JsonArray signs(int list, String token) {
        // Page 1 of the user's sign list number list; the tests use 1 for in progress and 3 for
        // failed.
        return call("GET", "/shd/api/user/task/sign/" + list + "?current=1", token, null).getAsJsonObject("data").getAsJsonArray("datas");
    }

    // ---- screens ----

    private static Fragment fragment(AppCompatActivity activity, int container) {
        // The fragment now in the container, that is the current tab's.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The list of the screen's current tab, once it shows that many rows. */
    private static ListView list(Activity activity, int rows) {
        // A one-element array so the lambda can hand back the list it found.
        ListView[] lv = new ListView[1];
        waitFor(() -> {
            // Found again on each poll, so after a tab switch the new tab's list is used.
            lv[0] = activity.findViewById(android.R.id.list);
            // Both counts must match: the adapter has the data and the tall screen has laid out
            // every row.
            return lv[0] != null && lv[0].getAdapter().getCount() == rows && lv[0].getChildCount() == rows;
        });
        // The list found by the last, successful poll.
        return lv[0];
    }

    /** Pulls the list up past its last page. */
    private static void pullUpToTheEnd(ListView lv) {
        // Cleared first, so an end toast from an earlier pull cannot end the wait.
        ShadowToast.reset();
        pullUp(lv);
        waitFor(() -> "已经到底了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger dragging the list up at its end. */
    private static void pullUp(ListView lv) {
        // The drag is sent to the list's parent, which handles the pull.
        View frame = (View) lv.getParent();
        long t = SystemClock.uptimeMillis();
        // A 500-pixel upward drag from y 800 to y 300 within 30 ms.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 600, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** Picks a picture from the gallery in the dialog; waits until it is uploaded; answers its attachment id. */
    private static String pick(Activity host, Fragment fragment, Dialog dialog) {
        try {
            // The same cache file is rewritten on each call.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // An 8x8 PNG made with Android's Bitmap.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            dialog.findViewById(R.id.xiangche_path).performClick();
            // The gallery is started for a result, so the intent comes from the started-for-result
            // queue and the result goes back through the host activity.
            Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // imgid is private to the fragment and read by reflection.
            Field imgid = fragment.getClass().getDeclaredField("imgid");
            imgid.setAccessible(true);
            waitFor(() -> {
                try {
                    // The wait ends once imgid is no longer "", so it relies on the field starting
                    // as ""; a null would end it at once.
                    return !"".equals(imgid.get(fragment));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
            return (String) imgid.get(fragment);
        } catch (Exception e) {
            // Checked exceptions are wrapped so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
