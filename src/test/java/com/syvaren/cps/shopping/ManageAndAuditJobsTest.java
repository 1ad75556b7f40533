/*
 * Robolectric tests for the publisher's side of a task: the managed task list, its sign records,
 * the audit of a submission and the report of a failed worker. Each test first builds server state
 * through call() with each user's token (publish, sign, submit, pass or fail), then opens the
 * screens the way a user reaches them, from MainActivity's mine tab through ManageActivity,
 * TaskMsgActivity and TiJiaoMsgActivity, following each started intent. Screens load over the
 * network, so every check waits with waitFor. Tests read and change server.store (its clock
 * offset, tasks and tokens) and the static AppConfig.HOST.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.view.activity.ComplaintsReportActivity;
import com.syvaren.cps.shopping.view.activity.LoginActivity;
import com.syvaren.cps.shopping.view.activity.MainActivity;
import com.syvaren.cps.shopping.view.activity.ManageActivity;
import com.syvaren.cps.shopping.view.activity.TaskBigImgActivity;
import com.syvaren.cps.shopping.view.activity.TaskMsgActivity;
import com.syvaren.cps.shopping.view.activity.TiJiaoMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** the publisher manages its tasks, reads the sign records, audits submissions and reports a worker. */
public class ManageAndAuditJobsTest extends ServerTestBase {
    /**
     * Category id given to every task this class publishes.
     */
    private static final String TYPE = "297e0fb668177e3f0168177e5dc10000";

    @Test
    public void manageListsPagesRefreshesCancelsAndDeletes() {
        // Ten plain tasks and then a newer one with a submitted sign make eleven, one more than
        // the first page shows.
        for (int i = 1; i <= 10; i++) publish(XIAOMING, "任务" + i, TYPE, "1", 2);
        String waiting = publish(XIAOMING, "待审任务", TYPE, "2", 2);
        submit(XIAOHONG, sign(XIAOHONG, waiting));
        ManageActivity manage = openManage();
        ListView lv = manage.findViewById(android.R.id.list);
        waitFor(() -> lv.getChildCount() > 0);
        // A page holds ten rows, so the eleventh task waits for the next page.
        assertEquals(10, lv.getCount());
        // Newest first: the last published task, 待审任务, heads the list with its price, its pending
        // audit and a cancel button.
        String first = texts(lv.getChildAt(0));
        assertTrue(first, first.contains("[已审核]") && first.contains("待审任务") && first.contains("2元")
                && first.contains("1人") && first.contains("有1个人需要审核") && first.contains("取消发布"));

        // The upward drag loads a page from the end of the list, so the last row is brought into
        // view first.
        lv.setSelection(9);
        waitFor(() -> lv.getLastVisiblePosition() == 9);
        pull(manage.findViewById(R.id.task_lv), -200); // the next page
        waitFor(() -> lv.getCount() == 11);
        // Published after both pages loaded, so it can only appear through a refresh.
        publish(XIAOMING, "新任务", TYPE, "1", 1);
        // The downward drag refreshes from the top, so the first row is brought into view first.
        lv.setSelection(0);
        waitFor(() -> lv.getFirstVisiblePosition() == 0);
        pull(manage.findViewById(R.id.task_lv), 200); // refresh from the first page
        waitFor(() -> texts(lv.getChildAt(0)).contains("新任务"));
        // The refresh replaces the rows with the first page again: twelve tasks exist, yet ten are
        // shown rather than the eleven loaded before plus ten.
        assertEquals(10, lv.getCount());

        // After the refresh 新任务 is row 0, so 待审任务 sits at row 1.
        lv.getChildAt(1).findViewById(R.id.myfbatask_quxiao).performClick(); // cancel 待审任务
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && texts(lv.getChildAt(1)).contains("[已取消]"));
        assertTrue(texts(lv.getChildAt(1)).contains("删除任务"));
        lv.getChildAt(1).findViewById(R.id.myfbatask_quxiao).performClick(); // a submission waits for audit
        assertEquals("全部审核完成才可删除任务", ShadowToast.getTextOfLatestToast());

        lv.getChildAt(0).findViewById(R.id.myfbatask_quxiao).performClick(); // cancel, then delete 新任务
        waitFor(() -> texts(lv.getChildAt(0)).contains("[已取消]"));
        lv.getChildAt(0).findViewById(R.id.myfbatask_quxiao).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && texts(lv.getChildAt(0)).contains("待审任务"));
        // Twelve published less the deleted 新任务 leaves eleven, all on one page of size 20, newest
        // first.
        JsonObject mine = call("GET", "/shd/api/user/task/public/?page=1&size=20", tokenOf(XIAOMING), null).getAsJsonObject("data");
        assertEquals(11, mine.getAsJsonArray("datas").size());
        // The newest remaining task is the cancelled 待审任务, so this checks the state code the
        // server keeps for it.
        assertEquals(240, mine.getAsJsonArray("datas").get(0).getAsJsonObject().get("taskState").getAsInt());
    }

    @Test
    public void anUnpaidTaskIsDeletedNotCancelled() {
        String id = publish(XIAOMING, "未缴费任务", TYPE, "1", 2);
        // Sets the stored task's state straight in the server's task map, with no API call; the
        // row shows this state as [未缴费].
        ReflectionHelpers.setField(ReflectionHelpers.<Map<?, ?>>getField(server.store, "tasks").get(id), "state", 211);
        ListView lv = openManage().findViewById(android.R.id.list);
        waitFor(() -> lv.getChildCount() > 0);
        String row = texts(lv.getChildAt(0));
        assertTrue(row, row.contains("[未缴费]") && row.contains("删除任务"));
        // Cleared so the count below sees only the toast of this click.
        ShadowToast.reset();
        lv.getChildAt(0).findViewById(R.id.myfbatask_quxiao).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // For this state the button deletes at once: the row goes without an [已取消] step.
        waitFor(() -> lv.getCount() == 0);
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for all six rows
    public void signRecordsShowEachState() {
        String task = publish(XIAOMING, "关注公众号", TYPE, "2", 10);
        sign(XIAOHONG, task); // not submitted in time: 114
        submit(XIAOGANG, sign(XIAOGANG, task)); // not audited in time: 123
        // Three hours on the server clock put the first sign past its 1-hour submit window and the
        // first submission past its 2-hour audit window, as the expected rows show.
        server.store.clockOffset = 3 * 3600_000L;
        String passed = sign(XIAOHONG, task);
        submit(XIAOHONG, passed);
        // A GET on verify with 2 passes the submission; fail() posts 3 with a reason instead.
        call("GET", "/shd/api/user/task/verify/" + passed + "/2", tokenOf(XIAOMING), null);
        String failed = sign(XIAOGANG, task);
        submit(XIAOGANG, failed);
        fail(failed);
        // The last two signs come after the clock move, so they stay open: one only signed, one
        // waiting for audit.
        sign(XIAOHONG, task);
        submit(XIAOGANG, sign(XIAOGANG, task));
        ListView rows = openRecords(openManage()).findViewById(android.R.id.list);
        // Rows come newest first, so the two fresh records lead and the two timed-out ones close
        // the list; only the start of the audit time is matched, since its value follows the
        // clock.
        String[][] expected = {{"小刚", "等待审核", "请在2小时内审核"}, {"小红", "已经报名", "将在1小时内提交"},
                {"小刚", "审核失败", "举报维权"}, {"小红", "审核通过", "审核时间20"},
                {"小刚", "审核超时", "审核已经超时,任务归档为未通过"}, {"小红", "审核超时", "审核已经超时,任务归档为未通过"}};
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            String row = texts(rows.getChildAt(i));
            for (String text : expected[i]) assertTrue(row, row.contains(text));
        }
    }

    @Test
    public void auditShowsTheStepsAndPasses() {
        // Price 2, so passing this submission adds 2 to the worker's balance, checked at the end.
        String task = publish(XIAOMING, "关注公众号", TYPE, "2", 5);
        submit(XIAOHONG, sign(XIAOHONG, task));
        TiJiaoMsgActivity audit = openAudit(openRecords(openManage()));
        ListView steps = audit.findViewById(R.id.tijiaoyulan_lv);
        // Two rows, one per step submit() sent: a picture and a phone number.
        waitFor(() -> steps.getChildCount() == 2);
        String shown = texts(audit.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[10001]关注公众号") && shown.contains("提交用户: UID" + userIdOf(XIAOHONG))
                && shown.contains("上传截图") && shown.contains("填写手机号") && shown.contains("13900000000"));
        // Row 1 is the phone step; its copy button puts the value on the clipboard.
        steps.getChildAt(1).findViewById(R.id.hh_copy).performClick();
        assertEquals("复制成功...", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) audit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13900000000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 0 is the picture step; its image starts TaskBigImgActivity with a URL built from
        // HOST and the submitted value shot1.
        steps.getChildAt(0).findViewById(R.id.tasktijiao_img).performClick();
        Intent big = shadowOf(audit).getNextStartedActivity();
        assertEquals(AppConfig.HOST + "/attach/attachment/ajax/visit/shot1", big.getStringExtra("URL"));
        // Built from the captured intent so the big-image screen also runs its setup.
        Robolectric.buildActivity(TaskBigImgActivity.class, big).setup();

        // Passing asks for confirmation first; the positive button of that AlertDialog sends it.
        audit.findViewById(R.id.tongguo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once sent, the pass button shows the result and is disabled, and the fail button is
        // hidden.
        waitFor(() -> "已审核为通过".equals(texts(audit.findViewById(R.id.tongguo)).trim()));
        assertEquals("审核意见已提交", ShadowToast.getTextOfLatestToast());
        assertFalse(audit.findViewById(R.id.tongguo).isEnabled());
        assertEquals(View.GONE, audit.findViewById(R.id.shibai).getVisibility());
        assertEquals(502, balance(XIAOHONG), 0.001); // 500 + the unit price
    }

    @Test
    public void auditFailsWithAReasonAndAPicture() throws Exception {
        String task = publish(XIAOMING, "关注公众号", TYPE, "2", 5);
        String signId = sign(XIAOHONG, task);
        submit(XIAOHONG, signId);
        TiJiaoMsgActivity audit = openAudit(openRecords(openManage()));
        // Before any audit both choices are offered.
        assertTrue(audit.findViewById(R.id.tongguo).isEnabled() && audit.findViewById(R.id.shibai).isShown());
        audit.findViewById(R.id.shibai).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog checks its fields in order: the reason first, then the picture.
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请填写说明...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.netpath_context)).setText("截图不符");
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请添加图片...", ShadowToast.getTextOfLatestToast());
        // The picture is uploaded before sending, so the failure can carry its id.
        pickPicture(audit, dialog);
        dialog.findViewById(R.id.tianjian_img).performClick();
        waitFor(() -> "已审核为失败".equals(texts(audit.findViewById(R.id.tongguo)).trim()));
        assertEquals("审核意见已提交", ShadowToast.getTextOfLatestToast());
        // The worker's sign list 3 carries the audit reasons sent with the failure.
        String reasons = call("GET", "/shd/api/user/task/sign/3?current=1", tokenOf(XIAOHONG), null).toString();
        // Only the start of the picture entry is matched, since its value is the id the upload
        // returned.
        assertTrue(reasons, reasons.contains("\"auditDatas\":[{\"type\":1,\"value\":\"截图不符\"},{\"type\":2,"));
    }

    @Test
    public void auditTellsWhenTheSessionExpiredOrTheNetworkFails() throws Exception {
        String task = publish(XIAOMING, "关注公众号", TYPE, "2", 5);
        submit(XIAOHONG, sign(XIAOHONG, task));
        TaskMsgActivity records = openRecords(openManage());
        TiJiaoMsgActivity audit = openAudit(records);
        audit.findViewById(R.id.shibai).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.netpath_context)).setText("截图不符");
        pickPicture(audit, dialog);
        // Requests to port 1 of the loopback address fail to connect, so both the failure and the
        // pass path end in the network toast.
        AppConfig.HOST = "https://127.0.0.1:1"; // the network is down
        dialog.findViewById(R.id.tianjian_img).performClick();
        waitFor(() -> "网络错误...".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next wait cannot pass on the toast of the first failed request.
        ShadowToast.reset();
        audit.findViewById(R.id.tongguo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "网络错误...".equals(ShadowToast.getTextOfLatestToast()));

        // HOST is static and shared, so it points back at the test server before the session part.
        AppConfig.HOST = "https://127.0.0.1:" + server.port();
        // Emptying the server's token map leaves the stored token unknown, as after an expired
        // session.
        ReflectionHelpers.<Map<?, ?>>getField(server.store, "tokens").clear(); // the session expires
        ((ListView) records.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.tianzhuan).performClick();
        // Opening the audit again now gets a login prompt and then starts LoginActivity.
        TiJiaoMsgActivity expired = follow(records, TiJiaoMsgActivity.class);
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        follow(expired, LoginActivity.class);
    }

    @Test
    public void reportAFailedWorker() throws Exception {
        String task = publish(XIAOMING, "关注公众号", TYPE, "2", 5);
        String signId = sign(XIAOHONG, task);
        submit(XIAOHONG, signId);
        // Failed before the screens open, so the first record offers 举报维权.
        fail(signId);
        TaskMsgActivity records = openRecords(openManage());
        ListView lv = records.findViewById(android.R.id.list);
        lv.getChildAt(0).findViewById(R.id.taskmsglv_jubaoweiquan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reason first, then picture, as in the audit dialog, but with the report's own messages.
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请输入举报理由...", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.netpath_context)).setText("恶意刷单");
        dialog.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请添加举报图片...", ShadowToast.getTextOfLatestToast());
        pickPicture(records, dialog);
        dialog.findViewById(R.id.tianjian_img).performClick();
        // After the report the row swaps 举报维权 for 查看举报.
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()) && texts(lv.getChildAt(0)).contains("查看举报"));
        assertFalse(texts(lv.getChildAt(0)).contains("举报维权"));
        // On the server the report appears in the worker's plea list (status=0), with the reason
        // as its first entry.
        JsonObject report = call("GET", "/shd/api/user/task/plea?status=0&current=1", tokenOf(XIAOHONG), null)
                .getAsJsonObject("data").getAsJsonArray("datas").get(0).getAsJsonObject();
        assertEquals("恶意刷单", report.getAsJsonArray("reportDatas").get(0).getAsJsonObject().get("value").getAsString());

        lv.getChildAt(0).findViewById(R.id.taskmsglv_cakanjubaoweiquan).performClick();
        // The extra named taskid carries the sign id here, not the task id.
        Intent view = shadowOf(records).getNextStartedActivity();
        assertEquals(signId, view.getStringExtra("taskid"));
        ComplaintsReportActivity reports = Robolectric.buildActivity(ComplaintsReportActivity.class, view).setup().get();
        waitFor(() -> texts(reports.getWindow().getDecorView()).contains("恶意刷单"));
    }

    // ---- the screens as the app joins them ----

    private ManageActivity openManage() {
        // The publisher logs in before MainActivity is built, so the screens' requests carry her
        // session.
        login(XIAOMING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.mine_manage).performClick();
        // follow gives the ManageActivity that the click started.
        return follow(main, ManageActivity.class);
    }

    /** The sign records of the first listed task ("审核详情"). */
    private TaskMsgActivity openRecords(ManageActivity manage) {
        ListView lv = manage.findViewById(android.R.id.list);
        // Rows arrive after the network answer, so the click waits for the first one.
        waitFor(() -> lv.getChildCount() > 0);
        // Row 0 is the newest task, the one the test published last.
        lv.getChildAt(0).findViewById(R.id.myfbatask_xiangqing).performClick();
        TaskMsgActivity records = follow(manage, TaskMsgActivity.class);
        ListView rows = records.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        return records;
    }

    /** The submission of the first record. */
    private TiJiaoMsgActivity openAudit(TaskMsgActivity records) {
        ((ListView) records.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.tianzhuan).performClick();
        TiJiaoMsgActivity audit = follow(records, TiJiaoMsgActivity.class);
        // The title gains its "]" only once the submission has loaded, as in "[10001]关注公众号", so
        // the bracket marks the end of the load.
        waitFor(() -> texts(audit.findViewById(R.id.tijiao_title)).contains("]"));
        return audit;
    }

    /** A finger drag on the list (dy > 0 pulls down, dy < 0 pulls up). */
    private static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts at y 10 for a downward pull and at 10 - dy for an upward one, so the finger stays
        // on screen: dy -200 starts at 210 and ends at 10.
        float y = dy > 0 ? 10 : 10 - dy;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Four moves 10 ms apart, each a quarter of dy (for dy -200: 160, 110, 60, 10), then the
        // finger lifts at the end point 50 ms after it went down.
        for (int i = 1; i <= 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 4, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** "相册" in the dialog, answered with a real picture; waits until it is uploaded. */
    private void pickPicture(Activity activity, Dialog dialog) throws Exception {
        File png = File.createTempFile("proof", ".png");
        // An 8x8 PNG written with ImageIO gives the upload real image bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        dialog.findViewById(R.id.xiangche_path).performClick();
        // The 相册 button must start a pick intent; its result is then delivered as if the gallery
        // had returned the file.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The regex "|null" matches both "" and "null"; the cast picks String.valueOf(Object),
        // which gives "null" for a null field where the char[] overload would throw.
        waitFor(() -> !String.valueOf((Object) ReflectionHelpers.getField(activity, "imgid")).matches("|null")); // uploaded
    }

    // ---- the worker's side, on the server ----

    private String sign(String worker, String taskId) {
        // Signs the worker up through the API and returns the new sign id.
        return call("GET", "/shd/api/user/task/sign/up/" + taskId, tokenOf(worker), null).getAsJsonObject("data").get("signId").getAsString();
    }

    private void submit(String worker, String signId) {
        // The sign's detail gives the task id the submit path needs.
        String taskId = call("GET", "/shd/api/user/task/detail/" + signId + "?signId=" + signId, tokenOf(worker), null)
                .getAsJsonObject("data").get("id").getAsString();
        // Two steps go in: a type-2 value shot1 and a type-1 phone number, which the audit screen
        // shows, opens and copies.
        call("POST", "/shd/api/user/task/submit/taskId/" + taskId + "/signId/" + signId, tokenOf(worker),
                "[{\"rank\":\"1\",\"stepId\":\"297e0fb6681837c101681837d5040000\",\"stepDatas\":[{\"type\":2,\"value\":\"shot1\"}]},"
                        + "{\"rank\":\"2\",\"stepId\":\"297e0fb66818383f0168183851eb0000\",\"stepDatas\":[{\"type\":1,\"value\":\"13900000000\"}]}]");
    }

    private void fail(String signId) {
        // Fails the submission as the publisher, with a type-1 reason and a type-2 value a.
        call("POST", "/shd/api/user/task/verify/" + signId + "/3", tokenOf(XIAOMING), "[{\"type\":1,\"value\":\"截图不符\"},{\"type\":2,\"value\":\"a\"}]");
    }

    private double balance(String mobile) {
        // The worker's balance as the server reports it, read after a pass.
        return call("GET", "/shd/api/personal/info", tokenOf(mobile), null).getAsJsonObject("data").get("balance").getAsDouble();
    }
}
