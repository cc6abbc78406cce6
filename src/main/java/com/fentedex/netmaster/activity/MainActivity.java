/*
 * Hosts the Home and Wi-Fi fragments in a two-page ViewPager. The adapter adds each fragment under
 * the tag "page" plus its position and never removes it. The page comes from EXTRA_TAB when the
 * activity is created and on every new intent. A user page change keeps currentPage and currentTab
 * in step and calls that page's updateAD. The activity serves as Home's callback.
 */
package com.fentedex.netmaster.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.netmaster.core.HomePageFragment;
import com.fentedex.netmaster.core.WifiConnectFragment;

import networkwif.antivirusi.security.R;

/**
 * Two pages: 0 Home, 1 Wi-Fi. The int extra EXTRA_TAB picks the page (2 Wi-Fi, else Home).
 */
public class MainActivity extends BaseActivity implements HomePageFragment.HomeCallback {
    /** Pager index. */
    public int currentPage = 0;
    /** Tab number: 1 Home, 2 Wi-Fi. */
    public int currentTab = 1;

    private ViewPager viewpager;
    private HomePageFragment homeFragment;
    private WifiConnectFragment wifiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getFragmentManager();
        // Fragments restored by the FragmentManager are reused, not added twice.
        homeFragment = (HomePageFragment) fm.findFragmentByTag("page0");
        if (homeFragment == null) {
            homeFragment = new HomePageFragment();
        }
        wifiFragment = (WifiConnectFragment) fm.findFragmentByTag("page1");
        if (wifiFragment == null) {
            wifiFragment = new WifiConnectFragment();
        }
        // Set on every onCreate, a restored fragment included, so Home always calls back into the
        // current activity instance.
        homeFragment.setCallback(this);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new PagesAdapter());
        viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setPage(position);
                if (position == 0) {
                    homeFragment.updateAD();
                } else {
                    wifiFragment.updateAD();
                }
            }
        });
        showTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as isEnterToolsbar, see the new extras
        // instead of those of the first launch.
        setIntent(intent);
        showTab(intent);
    }

    private void showTab(Intent intent) {
        // Examples: tab 2 gives page 1 (Wi-Fi). Tab 0, tab 1 or no extra gives page 0 (Home).
        int page = intent.getIntExtra(ActivityNavigator.EXTRA_TAB, 1) == 2 ? 1 : 0;
        // Switches without animation. setPage is also called directly, since the listener fires
        // only when the page actually changes, and then updateAD is not called on this path.
        viewpager.setCurrentItem(page, false);
        setPage(page);
    }

    private void setPage(int page) {
        currentPage = page;
        // currentTab is always page + 1: page 0 is tab 1 (Home) and page 1 is tab 2 (Wi-Fi).
        currentTab = page + 1;
    }

    public ViewPager getViewPager() {
        return viewpager;
    }

    /** Attaches both fragments to the pager once; they stay attached. */
    private final class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = position == 0 ? homeFragment : wifiFragment;
            // isAdded prevents a second add of a fragment that is already attached or restored.
            // commitAllowingStateLoss lets the add go through even after the state has been saved.
            if (!fragment.isAdded()) {
                getFragmentManager().beginTransaction().add(container.getId(), fragment, "page" + position).commitAllowingStateLoss();
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Running the pending adds here makes each fragment's view exist before the pager
            // calls isViewFromObject.
            getFragmentManager().executePendingTransactions();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's view is the root view of its fragment, so this compares against getView.
            return ((Fragment) object).getView() == view;
        }
    }
}
