package com.syvaren.cps.shopping;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.syvaren.cps.shopping.view.activity.MainActivity;
import com.syvaren.cps.shopping.view.fragment.SouYeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launches() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("souye");
        assertTrue(home instanceof SouYeFragment);
    }
}
