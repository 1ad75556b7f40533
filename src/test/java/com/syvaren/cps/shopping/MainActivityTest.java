/*
 * Robolectric checks that MainActivity starts with its home fragment and adds one fragment per
 * tab, that the app's flags forbid cleartext traffic, and that every activity survives its setup
 * with the extras its callers pass. The ServerTestBase helpers login, publish and waitFor run
 * before any screen opens, so screens that load data at start find a session and a real task.
 */
package com.syvaren.cps.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.FragmentManager;

import com.syvaren.cps.shopping.Constant.AppConfig;
import com.syvaren.cps.shopping.view.activity.*;
import com.syvaren.cps.shopping.view.fragment.EasyFragment;
import com.syvaren.cps.shopping.view.fragment.GaoJiaFragment;
import com.syvaren.cps.shopping.view.fragment.OtherFragment;
import com.syvaren.cps.shopping.view.fragment.SouYeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void launchesWithItsTabs() {
        // setup() runs the activity through create, start and resume, so the home fragment is
        // already added under the tag "souye".
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("souye") instanceof SouYeFragment);
        // Opening the hall tab and then its easy and other sub-tabs adds one fragment per tab,
        // each under its own tag.
        activity.findViewById(R.id.main_tab_hall).performClick();
        activity.findViewById(R.id.hall_tab_easy).performClick();
        activity.findViewById(R.id.hall_tab_other).performClick();
        // The tab clicks commit fragment transactions that would otherwise run later on the main
        // looper; running them now makes the tags findable below.
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("gaojia") instanceof GaoJiaFragment);
        assertTrue(fm.findFragmentByTag("easy") instanceof EasyFragment);
        assertTrue(fm.findFragmentByTag("other") instanceof OtherFragment);
    }

    /** The token goes to the server over TLS only: the manifest allows no cleartext traffic (every job here runs over https). */
    @Test
    public void allowsNoCleartextTraffic() {
        // Masking the flags with the cleartext bit gives 0 only when that bit is unset.
        assertEquals(0, RuntimeEnvironment.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC);
    }

    /** Every activity of the manifest opens, with the extras its callers give it. */
    @Test
    public void everyActivityOpens() {
        // A logged-in user and one published task, so screens that load at start have a session
        // and a real task id.
        login(XIAOMING);
        String taskId = publish(XIAOHONG, "注册送红包", "297e0fb668177e3f0168177e5dc10000", "2", 3);
        open(MainActivity.class);
        open(LoginActivity.class);
        open(ReleaseTaskActivity.class);
        open(DownloadAppActivity.class, "type", "账号注册");
        open(SetupstepsActivity.class, "type", "账号注册");
        open(ManageActivity.class);
        open(MyMissionActivity.class);
        open(ComplaintsReportActivity.class, "taskid", "x");
        open(MyWalletActivity.class);
        open(BonusTransferActivity.class, "jifen", "5000");
        open(ZhuanZhengActivity.class, "jifen", "5000");
        open(WithDrawKnowActivity.class);
        open(SearchTaskActivity.class);
        open(SearchTaskReultActivity.class, "keywords", "注册");
        // NetXiangQiActivity, TaskMsgActivity and TiJiaoMsgActivity get the id the publish call
        // returned, so their loads find the task.
        open(NetXiangQiActivity.class, "taskid", taskId, "signId", "");
        open(TaskMsgActivity.class, "taskid", taskId);
        open(TiJiaoMsgActivity.class, "taskid", taskId, "signId", "x");
        open(YuLanActivity.class, "context", "{\"categoryId\":\"297e0fb668177e3f0168177e5dc10000\",\"taskSteps\":[]}");
        open(WebActivity.class, "title", "指南", "url", AppConfig.HOST);
        open(NewsListActivity.class);
        open(TaskBigImgActivity.class, "URL", AppConfig.HOST + "/attach/attachment/ajax/visit/x");
        open(HomeMenuTwoActivity.class, "title", "品质优选", "id", "1");
        // NewsDetailActivity takes an int "id", which open() cannot pass since it puts only String
        // extras.
        Intent news = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", 1);
        Robolectric.buildActivity(NewsDetailActivity.class, news).setup();
        waitFor(() -> true);
    }

    private void open(Class<? extends Activity> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are read as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() drives create, start and resume, so an exception in any of them fails the test.
        Robolectric.buildActivity(type, intent).setup();
    }
}
