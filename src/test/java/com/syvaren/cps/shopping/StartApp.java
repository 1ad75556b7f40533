/*
 * Seeds the server replacement with one task published by XIAOHONG, then runs MainActivity's full
 * launch under Robolectric and blocks until the home screen shows data before printing what it
 * shows.
 */
package com.syvaren.cps.shopping;

import android.view.View;
import android.widget.ListView;

import com.syvaren.cps.shopping.view.activity.MainActivity;
import com.syvaren.cps.shopping.view.custom.TipView;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start here (README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false): starts the server
 * replacement, publishes one task through it, launches MainActivity under Robolectric against it and prints what the
 * home screen shows. Not part of the test run.
 */
public class StartApp extends ServerTestBase {

    @Test
    public void start() {
        publish(XIAOHONG, "注册送红包", "297e0fb668177e3f0168177e5dc10000", "2.5", 5);
        // setup() takes the activity through create, start, resume and visible, so its home views
        // exist before the lookups below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = activity.findViewById(R.id.main_home);
        Banner banner = home.findViewById(R.id.fragment_home_banner);
        TipView tipView = home.findViewById(R.id.tipView);
        ListView tasks = home.findViewById(R.id.lv);
        // Waits for all three together, so the printout never catches a half-loaded home screen.
        waitFor(() -> banner.getChildCount() > 0 && tipView.getText().length() > 0 && tasks.getCount() > 0);
        System.out.println("Server: " + Constant.AppConfig.HOST);
        System.out.println("Banner images: " + banner.getChildCount());
        System.out.println(texts(home));
    }
}
