/*
 * Hosts the home screen: a two-tab pager of light and group fragments inside a pull-to-refresh
 * layout, a popup menu for adding devices or groups, and a privacy consent dialog. initView wires
 * the refresh header and may show the dialog. initData builds the tab titles, the popup and the
 * fragment list. The pager adapter and the refresh handler both read that fragment list. Pulling
 * to refresh asks the light tab to check for offline devices. Answers from the dialog are stored
 * through SharedPreferenceHelper and decide whether it reappears on later launches.
 */
package com.tellevan.ble_floodlight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.tellevan.ble_floodlight.activity.AddGroupActivity;
import com.tellevan.ble_floodlight.activity.AppInfoActivity;
import com.tellevan.ble_floodlight.activity.ResetDeviceActivity;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.fragment.HomeGroupFragment;
import com.tellevan.ble_floodlight.fragment.HomeLightFragment;
import com.tellevan.ble_floodlight.fragment.PrivacyFragment;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.TriangleDrawable;
import com.tellevan.ble_floodlight.view.popup.EasyPopup;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

@Layout(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";


    private ImageView ivAdd;
    private ImageView ivAppinfo;
    /**
     * Holds the tab fragments in pager order: index 0 is the light tab, which the refresh handler
     * casts to HomeLightFragment, and index 1 is the group tab. The list stays empty until
     * initData fills it.
     */
    private ArrayList<androidx.fragment.app.Fragment> mFragments = new ArrayList<>();
    private PrivacyFragment mPrivacyFragment;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private EasyPopup easyPopup;
    /**
     * Tab titles indexed by pager position, filled in initData from string resources and read
     * directly by getPageTitle.
     */
    private final String[] mTitlt = new String[2];
    private MyPagerAdapter mAdapter;
    /**
     * Public so other code can reach the live tab instances; after recreation these fields point
     * at the fragments restored by the fragment manager, not new ones.
     */
    public Fragment mHomeLightFragment;
    public Fragment mHomeGroupFragment;


    private RefreshLayout refreshLayout = null;

    @Override
    protected void initView() {
        slidingTabLayout = findViewById(R.id.slidingTabLayout);
        viewPager = findViewById(R.id.vp_container);
        ivAdd = findViewById(R.id.iv_add);
        ivAppinfo = findViewById(R.id.iv_appinfo);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The list is empty until initData fills it, so a pull before then does nothing.
                if (mFragments.size() == 0) {
                    return;
                }
                ((HomeLightFragment)mFragments.get(0)).checkOffline();
                // Collapses the header after a 200 ms delay.
                refreshLayout.finishRefresh(200);
            }
        });
        onPrivacy();
    }

    /**
     * Decides from stored consent state whether to show the privacy dialog, and records the
     * answer. Example: a rejection at time T checked at T plus one day gives 86,400,000 ms, below
     * the 172,800,000 ms threshold, so the dialog stays hidden; at T plus two days it shows again.
     */
    private void onPrivacy() {
        // The page language follows StringUtils.isZh.
        String privacyUrl = StringUtils.isZh(this) ? "https://privacy.example/zhs/" : "https://privacy.example/en/";
        boolean isPrivacyAgreed = SharedPreferenceHelper.isPrivacyAgreed(this);
        boolean hasChecked = SharedPreferenceHelper.hasCheckedPrivacy(this);
        long lastRejectTime = SharedPreferenceHelper.getRejectTimestamp(this);
        long timeNow = System.currentTimeMillis();
        // After an agreement the stored timestamp is reset to 0, but cond1 also requires not
        // agreed, so that state never reopens the dialog.
        long moreThan2Days =  timeNow - lastRejectTime;
        // Show the dialog if it was never answered, or was rejected at least two days ago
        boolean privacyShowCond1 = hasChecked && !isPrivacyAgreed && moreThan2Days >= 48 * 60 * 60 * 1000;
        boolean privacyShowCond2 = !hasChecked;
        boolean privacyShowNecessary = privacyShowCond1 || privacyShowCond2;
        if (!privacyShowNecessary)
            return;
        PrivacyFragment privacyFragment = PrivacyFragment.getByUrl(privacyUrl, true);
        // Agreeing clears the reject timestamp, while rejecting stores the current time so the
        // two-day wait starts now. Either answer marks the dialog as checked, which moves later
        // launches from cond2 to cond1.
        privacyFragment.setAgreeListener((isAgree) -> {
            if (isAgree) {
                SharedPreferenceHelper.setPrivacyAgreed(this, true);
                SharedPreferenceHelper.setRejectTimestamp(this, 0);
            }
            else {
                long time = System.currentTimeMillis();
                SharedPreferenceHelper.setRejectTimestamp(this, time);
            }
            SharedPreferenceHelper.markPrivacyChecked(this);
        });
        // Skips showing when the returned fragment is already added, since the fragment manager
        // rejects adding an attached fragment again.
        if (!privacyFragment.isAdded())
            privacyFragment.show(this.getSupportFragmentManager(), "privacyFragment");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Launches SplashActivity on top each time initData runs, while this screen keeps setting
        // up underneath.
        startActivity(new Intent(MainActivity.this, SplashActivity.class));
        this.mTitlt[0] = getString(R.string.tab_light);
        this.mTitlt[1] = getString(R.string.tab_group);
        initEasyPopup();

        // Fresh instances are created first and replaced below by any restored ones.
        // FragmentPagerAdapter reuses restored fragments by tag without calling getItem, so
        // keeping the new ones would leave these fields and mFragments pointing at fragments that
        // are never shown.
        mHomeLightFragment = HomeLightFragment.newInstance();
        mHomeGroupFragment = HomeGroupFragment.newInstance();
        // After recreation the manager already holds the tab fragments; reuse those instances.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HomeLightFragment) {
                mHomeLightFragment = restored;
            } else if (restored instanceof HomeGroupFragment) {
                mHomeGroupFragment = restored;
            }
        }

        // This order fixes the pager positions and must match mTitlt: light at 0, group at 1.
        mFragments.add(mHomeLightFragment);
        mFragments.add(mHomeGroupFragment);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // Must follow setAdapter, because the tab layout reads the count and titles from the
        // pager's adapter.
        slidingTabLayout.setViewPager(viewPager);

        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEasyPopup(v);
            }
        });
        ivAppinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that Utils.isFastClick flags are dropped, so rapid taps don't open
                // AppInfoActivity repeatedly.
                if (Utils.isFastClick()) {
                    return;
                }
                startActivity(new Intent(MainActivity.this, AppInfoActivity.class));
            }
        });
    }

    /**
     * Builds the add menu once; each item starts the reset-device or add-group screen and then
     * dismisses the popup. showEasyPopup relies on this having run.
     */
    private void initEasyPopup() {
        easyPopup = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.layout_pop_home)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        View arrowView = view.findViewById(R.id.v_arrow);
                        TextView tvAddDevice = view.findViewById(R.id.tv_add_device);
                        TextView tvAddGroup = view.findViewById(R.id.tv_add_group);
                        LinearLayout llAddGroup = view.findViewById(R.id.ll_add_group);
                        LinearLayout llAddDevice = view.findViewById(R.id.ll_add_device);
                        // Draws the pointer arrow with a TriangleDrawable in the popup's
                        // translucent dark color.
                        arrowView.setBackground(new TriangleDrawable(12, getResources().getColor(R.color.color_1a1a1a_5)));
                        llAddDevice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MainActivity.this, ResetDeviceActivity.class));
                                easyPopup.dismiss();
                            }
                        });
                        llAddGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MainActivity.this, AddGroupActivity.class));
                                easyPopup.dismiss();
                            }
                        });
                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    private void showEasyPopup(View v) {
        // Anchors the menu to the tapped add icon.
        easyPopup.showAtAnchorView(v, 2, 4, 0, 0);
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    /**
     * Nothing to release here.
     */
    @Override
    protected void destory() {

    }

    /**
     * Count and items come from mFragments and titles from mTitlt, so both must keep the same
     * length and order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mTitlt[position];
        }

        @NonNull
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * Returns the field as it stands, which initData may have swapped for a restored instance.
     */
    public Fragment getmHomeLightFragment() {
        return mHomeLightFragment;
    }

    public Fragment getmHomeGroupFragment() {
        return mHomeGroupFragment;
    }



}
