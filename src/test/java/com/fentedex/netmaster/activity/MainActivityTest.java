/*
 * Checks MainActivity's two-page pager: the launcher intent opens page 0 with both fragments
 * created, and ActivityNavigator.toMain with tab 2 moves the same instance to page 1. Tabs count
 * from 1 while pager pages count from 0, so page 0 pairs with tab 1 and page 1 with tab 2.
 */
package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fentedex.netmaster.core.HomePageFragment;
import com.fentedex.netmaster.core.WifiConnectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher intent opens Home with both pages; toMain(activity, 2) shows the Wi-Fi page. */
    @Test
    public void launcherStartsOnHomeAndToMainTwoOpensWifiTab() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Confirms that the launcher entry resolves to MainActivity before the activity is built
        // with that intent.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Runs the tasks posted during setup, so both fragments have created their views.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertEquals(2, activity.getViewPager().getAdapter().getCount());
        // Pages are looked up by the tags page0 and page1 in the activity's fragment manager.
        Fragment home = activity.getFragmentManager().findFragmentByTag("page0");
        Fragment wifi = activity.getFragmentManager().findFragmentByTag("page1");
        assertTrue(home instanceof HomePageFragment);
        assertTrue(wifi instanceof WifiConnectFragment);
        assertNotNull(home.getView());
        assertNotNull(wifi.getView());
        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertEquals(1, activity.currentTab);

        ActivityNavigator.toMain(activity, 2);
        // toMain only records a start request, so the intent is taken back from the shadow and
        // delivered below.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // newIntent hands the intent to the instance already running instead of building a second
        // activity, so the same pager must move to page 1.
        controller.newIntent(started);
        assertEquals(1, activity.getViewPager().getCurrentItem());
        assertEquals(1, activity.currentPage);
        assertEquals(2, activity.currentTab);

        // A swipe back to page 0 is the Home tab again.
        activity.getViewPager().setCurrentItem(0);
        assertEquals(1, activity.currentTab);
    }
}
