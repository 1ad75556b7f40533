/*
 * Drives the task-publishing flow of the app through its real screens under Robolectric, against
 * the stub server that ServerTestBase starts for each test. Each test logs in a seed user and goes
 * from type choice to the form, then to the steps screen, then to preview or publish, asserting
 * toasts, texts and started intents along the way. The private helpers act as a person would: they
 * type into fields, tap, pick from dialogs and popup menus, and follow the intent an activity
 * started last. Form fields survive between activity instances as a draft, and the draft
 * assertions rely on that.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.utils.Constant;
import com.syvaren.cps.shopping.utils.SPUtil;
import com.syvaren.cps.shopping.view.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

public class PublishTaskJobsTest extends ServerTestBase {
    /**
     * Id of the task type at list position 1: the first test checks that this value is saved under
     * TASKTYPE_NAME, and toSteps finds its position in task_type_ids.
     */
    private static final String ZHUCE = "297e0fb668177e3f0168177e5dc10000";

    @Test
    public void choosingATypeFromHomeOrManageOpensTheForm() {
        login(XIAOMING);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The publish buttons on the home screen and on the manage screen must both lead to
        // ReleaseTaskActivity; follow asserts the class of the next started intent.
        main.findViewById(R.id.fabu).performClick();
        ReleaseTaskActivity release = follow(main, ReleaseTaskActivity.class);
        ListView types = release.findViewById(R.id.releasetask_lv);
        // Clicks position 1 of the type list with a null view, so only the list's item listener
        // runs.
        types.performItemClick(null, 1, 1);
        assertEquals(ZHUCE, SPUtil.getSharedStringData(Constant.TASKTYPE_NAME, ""));
        Intent form = shadowOf(release).getNextStartedActivity();
        assertEquals(DownloadAppActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("账号注册", form.getStringExtra("type"));

        main.findViewById(R.id.mine_manage).performClick();
        ManageActivity manage = follow(main, ManageActivity.class);
        click(manage, R.id.task_fabu);
        follow(manage, ReleaseTaskActivity.class);
    }

    @Test
    public void formTotalsPickersRefusalsAndDraft() {
        login(XIAOMING);
        DownloadAppActivity form = form();
        // The toolbar title embeds the type passed as the intent extra.
        assertEquals("发布悬赏(账号注册)", ((TextView) form.findViewById(R.id.toolbar_title)).getText().toString());
        click(form, R.id.next_step);
        // Tapping next on an empty form is refused with a toast and starts nothing.
        assertEquals("请填写全部信息...", ShadowToast.getTextOfLatestToast());
        set(form, R.id.reward_unit_price, "."); // a price still being typed
        set(form, R.id.reward_places, "10");
        // A price of "." alone does not break the total; it counts as zero, so ten places still
        // give 0.0.
        assertEquals("共计:0.0元(服务费 15%)", text(form, R.id.prepaid_bounty));
        fill(form, "2", "10");
        // Picker item 2 of each dialog gives these limits, because choose picks by position.
        assertEquals("24小时", text(form, R.id.limit_submission_time));
        assertEquals("48小时", text(form, R.id.setting_up_audit_time));
        // The total is price times places plus the fee: 2 × 10 = 20, and 20 × 1.15 = 23.0.
        assertEquals("共计:23.0元(服务费 15%)", text(form, R.id.prepaid_bounty));
        set(form, R.id.reward_unit_price, "1.5");
        // The total is recomputed on each edit: 1.5 × 10 = 15, plus 15% gives 17.25.
        assertEquals("共计:17.25元(服务费 15%)", text(form, R.id.prepaid_bounty));
        set(form, R.id.reward_unit_price, "0");
        click(form, R.id.next_step);
        // A zero price is refused at the next step even though every other field is filled.
        assertEquals("单价必须大于零", ShadowToast.getTextOfLatestToast());
        set(form, R.id.reward_unit_price, "2");
        set(form, R.id.reward_places, "1");
        click(form, R.id.next_step);
        // One place is refused, while the ten used elsewhere pass.
        assertEquals("悬赏名额必须大于 2 ", ShadowToast.getTextOfLatestToast());
        set(form, R.id.reward_places, "10");
        set(form, R.id.payment_of_guarantee_mount, "5");
        click(form, R.id.next_step);
        // With price 2, ten places and a guarantee of 5 the form passes and starts the steps
        // screen with the type carried along.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SetupstepsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("账号注册", next.getStringExtra("type"));

        // A fresh form instance reloads every field from the draft left by the previous one, so
        // all nine parts match what was typed.
        DownloadAppActivity again = form();
        assertEquals("某某App|注册送红包|按步骤完成|24小时|48小时|2|10|5|共计:23.0元(服务费 15%)", draft(again));
        click(again, R.id.clean_date);
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        // Eight separators with nothing between them show that all eight inputs were emptied by
        // the clear.
        assertEquals("||||||||", draft(again).substring(0, 8));
        // A new instance after clearing finds no draft and shows the zero total.
        assertEquals("||||||||共计:0.0元(服务费 15%)", draft(form()));

        // Another seed user gets another fee rate: 2 × 10 = 20, and 20 × 1.14 = 22.8.
        login(XIAOHONG);
        DownloadAppActivity vip = form();
        set(vip, R.id.reward_places, "10");
        set(vip, R.id.reward_unit_price, "2");
        assertEquals("共计:22.8元(服务费 14%)", text(vip, R.id.prepaid_bounty));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void stepsOfEachKindAreAddedListedAndRemovable() {
        login(XIAOMING);
        SetupstepsActivity steps = steps();
        button(steps, "发布任务").performClick();
        // Publishing with no steps is refused with a toast.
        assertEquals("请填写步骤...", ShadowToast.getTextOfLatestToast());
        pictureStep(steps, R.id.errweima, "扫码下载", 1);
        pictureStep(steps, R.id.soujijietu, "上传注册成功截图", 2);
        pictureStep(steps, R.id.tuwensuoming, "按图操作", 3);
        // A screenshot step with a caption but no picked image is refused, and cancelling closes
        // its dialog without adding a row.
        Dialog none = menu(steps, R.id.soujijietu);
        set(none, R.id.netpath_context, "没有图片");
        none.findViewById(R.id.tianjian_img).performClick();
        assertEquals("请添加图片或重新选择上传...", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.quxiao_img).performClick();
        textStep(steps, R.id.copydate, "复制邀请码", "ABC123");
        // A URL step with a value that is not a web address is refused and its dialog stays open,
        // so the same dialog is corrected and confirmed.
        Dialog url = textStep(steps, R.id.shuruwangzhi, "打开网址下载", "abc");
        assertEquals("请输入正确的网址...", ShadowToast.getTextOfLatestToast());
        set(url, R.id.textpath_contexttext, "http://example.org/dl");
        url.findViewById(R.id.tianjian_text).performClick();
        infoStep(steps, "填写注册手机号");
        ListView lv = steps.findViewById(R.id.step_lv);
        // Rows appear only after the main looper runs, so the count is awaited.
        waitFor(() -> lv.getChildCount() == 6);
        // Each row shows the kind of step, not its caption, in the order the steps were added.
        assertEquals("传二维码\n收集截图\n图文说明\n复制数据\n输入网址\n收集信息\n", texts(lv));
        // Deleting the first row removes only that step and keeps the rest in order.
        lv.getChildAt(0).findViewById(R.id.buzou_del).performClick();
        waitFor(() -> lv.getChildCount() == 5);
        assertEquals("收集截图\n图文说明\n复制数据\n输入网址\n收集信息\n", texts(lv));
    }

    @Test
    public void previewShowsTheTaskWithItsSteps() throws Exception {
        login(XIAOMING);
        // toSteps goes through type choice and a filled form, so the preview has the form's values
        // to show.
        SetupstepsActivity steps = toSteps(ZHUCE);
        pictureStep(steps, R.id.tuwensuoming, "按图操作", 1);
        textStep(steps, R.id.copydate, "复制邀请码", "ABC123");
        infoStep(steps, "填写注册手机号");
        button(steps, "预览任务").performClick();
        YuLanActivity preview = follow(steps, YuLanActivity.class);
        // Three steps were added, so three rows are awaited.
        waitFor(() -> ((ListView) preview.findViewById(R.id.yulan_lv)).getChildCount() == 3);
        String shown = texts(preview.getWindow().getDecorView());
        // Every value from the form and the steps, and the progress line built from ten places and
        // the two chosen limits, must appear among the window's texts.
        for (String s : new String[]{"账号注册", "某某App", "2元", "注册送红包", "按步骤完成", "按图操作", "复制邀请码", "填写注册手机号",
                "已完成0个，剩余10个。24小时内提交,48小时内审核!"}) {
            assertTrue(s, shown.contains(s));
        }
        // the picture it shows is the one uploaded through upfile
        String att = JsonParser.parseString(preview.getIntent().getStringExtra("context")).getAsJsonObject().getAsJsonArray("taskSteps")
                .get(0).getAsJsonObject().getAsJsonArray("stepDatas").get(1).getAsJsonObject().get("value").getAsString();
        // The preview's context extra is the task JSON; the first step's second stepData holds the
        // attachment id, and the server must serve it back as a PNG.
        assertEquals("image/png", new URL(AppConfig.HOST + "/attach/attachment/ajax/visit/" + att).openConnection().getContentType());
    }

    @Test
    public void publishingPaysFromTheBalanceElseOpensTheWallet() {
        login(XIAOMING);
        SetupstepsActivity steps = toSteps(ZHUCE);
        infoStep(steps, "填写注册手机号");
        button(steps, "发布任务").performClick();
        // The publish answer comes from another thread, so the toast is awaited before the return
        // to the main screen is followed.
        waitFor(() -> "发布任务成功".equals(ShadowToast.getTextOfLatestToast()));
        MainActivity main = follow(steps, MainActivity.class);
        JsonObject me = call("GET", "/shd/api/personal/info", tokenOf(XIAOMING), null).getAsJsonObject("data");
        // The balance read straight from the server shows that the payment was taken.
        assertEquals(977.0, me.get("balance").getAsDouble(), 0.001);
        // The hall tab must list the new task by its title.
        main.findViewById(R.id.main_tab_hall).performClick();
        waitFor(() -> texts(main.findViewById(R.id.main_hall)).contains("注册送红包"));
        // After publishing, a fresh form no longer carries the guarantee of 5 typed before.
        assertEquals("", text(form(), R.id.payment_of_guarantee_mount));

        // The third seed user cannot pay, so the same steps end in a refusal toast and the wallet
        // screen.
        login(XIAOGANG);
        steps = toSteps(ZHUCE);
        infoStep(steps, "填写注册手机号");
        button(steps, "发布任务").performClick();
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        follow(steps, MyWalletActivity.class);
    }

    // ---- helpers: the screens as a person uses them ----

    private DownloadAppActivity form() {
        // Builds the form directly with the type extra, bypassing the type list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadAppActivity.class).putExtra("type", "账号注册");
        DownloadAppActivity form = Robolectric.buildActivity(DownloadAppActivity.class, intent).setup().get();
        // Waits until the total shows its fee part, because the fee rate comes in from the server.
        waitFor(() -> text(form, R.id.prepaid_bounty).contains("%)"));
        return form;
    }

    private SetupstepsActivity steps() {
        // Opens the steps screen with only the type extra, with no filled form behind it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupstepsActivity.class).putExtra("type", "账号注册");
        return Robolectric.buildActivity(SetupstepsActivity.class, intent).setup().get();
    }

    /** Chooses the type, fills the form and goes on to the steps. */
    private SetupstepsActivity toSteps(String typeId) {
        ReleaseTaskActivity release = Robolectric.buildActivity(ReleaseTaskActivity.class).setup().get();
        // The type's list position is its index in task_type_ids; an id that is absent gives -1.
        String[] ids = release.getResources().getStringArray(R.array.task_type_ids);
        ((ListView) release.findViewById(R.id.releasetask_lv)).performItemClick(null, Arrays.asList(ids).indexOf(typeId), 0);
        DownloadAppActivity form = follow(release, DownloadAppActivity.class);
        // Waits for the first seed user's rate; a user with another rate never satisfies this, and
        // the wait times out.
        waitFor(() -> text(form, R.id.prepaid_bounty).contains("服务费 15%)"));
        fill(form, "2", "10");
        set(form, R.id.payment_of_guarantee_mount, "5");
        click(form, R.id.next_step);
        return follow(form, SetupstepsActivity.class);
    }

    private void fill(DownloadAppActivity form, String price, String places) {
        set(form, R.id.entry_name, "某某App");
        set(form, R.id.reward_heading, "注册送红包");
        set(form, R.id.task_description, "按步骤完成");
        choose(form, R.id.limit_submission_time, 2);
        choose(form, R.id.setting_up_audit_time, 2);
        set(form, R.id.reward_places, places);
        set(form, R.id.reward_unit_price, price);
    }

    private void choose(Activity form, int field, int item) {
        // Tapping the field opens its picker; the latest dialog must be an AlertDialog, whose list
        // item at the given position is then clicked.
        click(form, field);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private String draft(DownloadAppActivity form) {
        // Joins the eight input texts with '|' and ends with the total, so one string compares a
        // whole form.
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.entry_name, R.id.reward_heading, R.id.task_description, R.id.limit_submission_time,
                R.id.setting_up_audit_time, R.id.reward_unit_price, R.id.reward_places, R.id.payment_of_guarantee_mount}) {
            sb.append(text(form, id)).append('|');
        }
        return sb.append(text(form, R.id.prepaid_bounty)).toString();
    }

    /** Opens the add-step menu and picks an entry; answers the dialog it opens. */
    private Dialog menu(SetupstepsActivity steps, int entry) {
        // The add-step button opens a popup menu; the entry is looked up in the latest popup's
        // content, and the dialog it opens is returned.
        steps.findViewById(R.id.add_step).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void pictureStep(SetupstepsActivity steps, int entry, String text, int count) {
        Dialog d = menu(steps, entry);
        set(d, R.id.netpath_context, text);
        d.findViewById(R.id.xiangche_path).performClick();
        // Picking an image starts an activity; its result is fed back at once with the URI of a
        // temporary PNG.
        shadowOf(steps).receiveResult(shadowOf(steps).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        d.findViewById(R.id.tianjian_img).performClick();
        // The first confirm only starts the upload.
        assertEquals("图片正在上传,请稍候...", ShadowToast.getTextOfLatestToast());
        ListView lv = steps.findViewById(R.id.step_lv);
        waitFor(() -> {
            // While the upload runs the dialog stays open, so confirm is tapped again on each pass
            // until the dialog closes and the list reaches the expected count.
            if (d.isShowing()) d.findViewById(R.id.tianjian_img).performClick();
            return lv.getCount() == count;
        });
    }

    private Dialog textStep(SetupstepsActivity steps, int entry, String caption, String value) {
        Dialog d = menu(steps, entry);
        set(d, R.id.textpath_context, caption);
        set(d, R.id.textpath_contexttext, value);
        d.findViewById(R.id.tianjian_text).performClick();
        // Returns the dialog so that a caller can correct a refused value and confirm again.
        return d;
    }

    private void infoStep(SetupstepsActivity steps, String prompt) {
        Dialog d = menu(steps, R.id.soujixinxi);
        set(d, R.id.threepath_context, prompt);
        d.findViewById(R.id.tianjian_three).performClick();
    }

    private static File png() {
        try {
            // Writes a small PNG to a temp file to serve as the picker result; any IO failure
            // becomes unchecked.
            File f = File.createTempFile("pick", ".png");
            Files.write(f.toPath(), Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
            return f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static View button(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their text and returns the first match, so a label must be unique on
        // screen; no match makes get(0) throw.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void set(Object host, int id, String value) {
        // Takes an activity or a dialog; any other host fails the cast, and the view must be an
        // EditText.
        View v = host instanceof Activity ? ((Activity) host).findViewById(id) : ((Dialog) host).findViewById(id);
        ((EditText) v).setText(value);
    }

    /** A tap, then the time a person takes before the next one (ButterKnife ignores taps until its post has run). */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        // Reads any TextView, so it serves both input fields and labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
