/*
 * Runs the home screen: two tabs of light and group fragments under a sliding tab strip, a pop-up
 * menu for adding a device or group, a pull-to-refresh that posts a refresh event, and a privacy
 * dialog shown once. initView looks up the views, may show the privacy fragment, then checks
 * Bluetooth. initData then fills the tabs and wires the listeners, so it relies on initView having
 * already assigned those view fields. When Bluetooth is off, the user is asked before the app
 * requests that the adapter be enabled.
 */
package com.tellevan.bleFloodlight.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.flyco.tablayout.SlidingTabLayout;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.my.httpapi.api.broadcast.BleBlankDialog;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.fragment.HomeGroupFragment;
import com.tellevan.bleFloodlight.fragment.HomeLightFragment;
import com.tellevan.bleFloodlight.privacy.PrivacyFragment;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.view.TriangleDrawable;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tellevan.ble_floodlight.view.popup.EasyPopup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

@Layout(R.layout.layout_activity_tab)
public class MainActivity extends BaseActivity {
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;

    /**
     * MyPagerAdapter reads this list and mTitlt by the same position, so both must keep the same
     * length and order.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();//Fragment 集合
    private final String[] mTitlt = new String[2];//标题
    private MyPagerAdapter mAdapter;
    private ImageView ivAdd;
    private ImageView ivAppinfo;
    private EasyPopup easyPopup;
    private RefreshLayout refreshLayout;
    private PrivacyFragment mPrivacyFragment;
    /**
     * Created lazily by showDialog and reused after that, so repeated shows use one dialog
     * instance.
     */
    BleBlankDialog bleBlankDialog;
    private  Button openBle=null;
   private  Button closeBle=null;

    @Override
    protected void destory() {

    }

    @Override
    protected void initView() {
        ARouter.getInstance().inject(this);
        // The agree listener ignores the isAgree flag and calls doAfterPrivacy either way.
        mPrivacyFragment = PrivacyFragment.getByUrl(getResources().getString(R.string.tellevan_privacy), true);
        mPrivacyFragment.setAgreeListener(isAgree -> {
            doAfterPrivacy();
        });
        String privacyFragment = CacheUtils.readFile("showPrivacyFragment");
        // The cached value is null only until it is first written. Writing "true" right after show
        // means the fragment appears once, whether or not the user ever agrees.
        if (!mPrivacyFragment.isAdded() && privacyFragment == null) {
            mPrivacyFragment.show(getSupportFragmentManager(), "privacyFragment");
            CacheUtils.writeFile("showPrivacyFragment", "true");
        }
        slidingTabLayout = findViewById(R.id.slidingTabLayout);
        viewPager = findViewById(R.id.vp_container);
        ivAdd = findViewById(R.id.iv_add);
        ivAppinfo = findViewById(R.id.iv_appinfo);
        refreshLayout = findViewById(R.id.refreshLayout);

        ChikcBlue();
    }

    /**
     * Reads the default adapter and toasts if Bluetooth is already on. If it is off, a dialog asks
     * before turnOnBluetooth is called. Cancel just closes the dialog.
     */
    public  void ChikcBlue() {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // A null adapter means the device has no Bluetooth, so no toast or dialog appears.
        if (adapter != null) {

            if (adapter.isEnabled()) {

                Toast.makeText(this, "蓝牙已经打开", Toast.LENGTH_SHORT).show();

            } else {

                new AlertDialog
                        .Builder(this)
                        .setTitle("蓝牙功能尚未打开，是否打开蓝牙")

                        .setIcon(android.R.drawable.ic_dialog_info)

                        .setPositiveButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The toast reflects only the boolean from turnOnBluetooth, which
                                // says whether the enable request started, not that the radio is
                                // already on.
                                if (turnOnBluetooth()){

                                    Toast.makeText(MainActivity.this, "打开蓝牙成功", Toast.LENGTH_SHORT).show();
                                }else {

                                    Toast.makeText(MainActivity.this, "打开蓝牙失败！！", Toast.LENGTH_SHORT).show();
                                }
                            }

                        })

                        .setNegativeButton("取消",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
    }



    //定义转动蓝牙的方法
    public static boolean turnOnBluetooth() {
        // Static, so it needs no activity. It returns false when there is no adapter, and
        // otherwise whatever enable() reports.
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
            return mBtAdapter.enable();
        }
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

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the blank-Bluetooth dialog while the adapter is disabled and dismisses it once
     * enabled.
     */
    private void bleBlankTest() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            //未开启蓝牙
            showDialog(this);

        } else {
            dismissDialog();
        }
    }
    private void showDialog(Context mContext) {
        if (bleBlankDialog == null) {
            bleBlankDialog = new BleBlankDialog(mContext);

        }
        bleBlankDialog.show();
    }
    private void dismissDialog() {
        if (bleBlankDialog != null) {
            bleBlankDialog.dismiss();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // These titles must be in the same order as the fragments added below: light at position
        // 0, group at position 1.
        mTitlt[0] = getString(R.string.tab_light);
        mTitlt[1] = getString(R.string.tab_group);

        initEasyPopup();
        //将Fragment放到集合中
        mFragments.add(HomeLightFragment.newInstance());
        mFragments.add(HomeGroupFragment.newInstance());

        //初始化适配器
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        // The adapter is set first because the tab strip reads its page count and titles from it.
        slidingTabLayout.setViewPager(viewPager);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the popup that initEasyPopup built just above, so that call must come
                // before this listener can fire.
                showEasyPopup(v);
            }
        });
        ivAppinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterPath.gotoAppInfoPath();
            }
        });

        initRefresh();
    }

    @Override
    public void onBackPressed() {
        // Back is consumed unless ActivityUtils.isExit() returns true, so leaving needs whatever
        // that check requires, not one press.
        if (ActivityUtils.isExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Keeps every fragment from mFragments and serves titles from mTitlt by position. A third page
     * would need a larger title array.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override

        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitlt[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * Builds the popup once. initViews finds the arrow and the two menu items in the inflated
     * layout and attaches their click handlers.
     */
    private void initEasyPopup() {
        easyPopup = EasyPopup.create()
                .setContext(this)
                .setContentView(R.layout.layout_pop_home)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        View vArrow = view.findViewById(R.id.v_arrow);
                        TextView tvAddDevice = view.findViewById(R.id.tv_add_device);
                        TextView tvAddGroup = view.findViewById(R.id.tv_add_group);
                        // Gives the arrow view a triangle background drawn at size 12 in the given
                        // colour.
                        vArrow.setBackground(new TriangleDrawable(12, getResources().getColor(R.color.color_1a1a1a_5)));

                        tvAddDevice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each item dismisses the popup before routing, so it is not left
                                // open over the next screen.
                                easyPopup.dismiss();
                                RouterPath.gotoResetDevicePath();
                            }
                        });
                        tvAddGroup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                easyPopup.dismiss();
                                RouterPath.gotoAddGroupPath();

                            }
                        });

                    }
                })
                .setFocusAndOutsideEnable(true)
                .apply();
    }

    private void showEasyPopup(View view) {
        easyPopup.showAtAnchorView(view, 2, 4, 0, 0);
    }

    private void initRefresh() {
        // Content is disabled while a refresh runs, so taps are ignored until it finishes.
        refreshLayout.setDisableContentWhenRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The spinner closes after an 800 ms delay rather than waiting for any reload. The
                // posted string goes to any EventBus subscriber for String events.
                refreshLayout.finishRefresh(800);
                EventBus.getDefault().post("refreshHomeLightFragment");
            }
        });
    }

    private void doAfterPrivacy() {

    }
}
