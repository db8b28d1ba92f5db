/*
 * Scans for lights that can be added and lists them so the user can choose which to pass to
 * BleConnectActivity. onResume starts the MeshService scan after 500 ms. Each LE_SCAN event adds a
 * new device to mDeviceList, which the adapter shares, and switches the header to the found view.
 * Tapping a row flips that device's selected flag, and Next gathers the selected devices into the
 * "device" extra. onStop empties the list and restores the searching header, so each return starts
 * from an empty list and a fresh scan.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.BaseRecyclerViewAdapter;
import com.tellevan.ble_floodlight.adapter.BaseSelectableListAdapter;
import com.tellevan.ble_floodlight.adapter.DeviceSelectAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.ListUtils;
import com.tellevan.ble_floodlight.utils.ObjectAnimationUtil;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.ScanEvent;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_search)
public class BleSearchActivity extends BaseActivity implements BaseSelectableListAdapter.SelectStatusChangedListener,
        EventListener<String> {
    private TextView tvName, tvDescribe, btnNext;
    private RecyclerView recyclerView;
    private DeviceSelectAdapter searchLightResultAdapter;
    private ImageView ivSearch;
    /**
     * Holds one flag per found device, appended in step with mDeviceList and rewritten by
     * select-all.
     */
    private List<Boolean> selectList = new ArrayList<>(); // true:表示每个设备是否选中
    /**
     * This same list object is given to the adapter, so adding to it or clearing it followed by a
     * notify redraws the rows.
     */
    private List<DeviceInfo> mDeviceList =new ArrayList<>();
    private View llSearchSuecss;
    private View llSearchFail;
    private TextView tvSearchName;
    private TextView tvFailReason;
    /**
     * Rebuilt on every Next tap; as an ArrayList it goes into the Intent through the Serializable
     * putExtra overload.
     */
    private ArrayList<DeviceInfo> bleDeviceChooseList = new ArrayList<>();

    /**
     * Flipped on each tap of the title's right text; its colour shows the current state.
     */
    private boolean isSelectAll=false;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from BleConnectActivity, so scanning restarts
        // after onStop cleared the list.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MeshService.getInstance().startAddDeviceScan();
            }
        }, 500);
    }

    @Override
    protected void initView() {
        tvName = findViewById(R.id.tv_name);
        tvDescribe = findViewById(R.id.tv_describe);
        btnNext = findViewById(R.id.btn_next);
        recyclerView = findViewById(R.id.recycler_view);
        ivSearch = findViewById(R.id.iv_search);
        llSearchSuecss = findViewById(R.id.ll_search_suecss);
        llSearchFail = findViewById(R.id.ll_search_fail);
        tvSearchName = findViewById(R.id.tv_search_name);
        tvFailReason = findViewById(R.id.tv_fail_reason);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ObjectAnimationUtil.getAnimatorRotateAchievements(ivSearch);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        searchLightResultAdapter = new DeviceSelectAdapter(this, mDeviceList, 0);

        recyclerView.setAdapter(searchLightResultAdapter);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFastClick()) {
                    return;
                }
                //再点击下一步
                boolean selectCount=false; // 判断是否有没有点击选择
                bleDeviceChooseList.clear();
                for (int i = 0; i < mDeviceList.size(); i++) {
                    if (mDeviceList.get(i).selected) {
                        bleDeviceChooseList.add(mDeviceList.get(i));
                        selectCount=true;
                    }
                }
                if (!selectCount) { // 说明没有任何选择
                    showToastMsg(getResources().getString(R.string.Please_select_lamp));
                    return;
                }

                // BleConnectActivity reads this list back with getSerializableExtra("device").
                startActivity(new Intent(BleSearchActivity.this, BleConnectActivity.class)
                        .putExtra("device", bleDeviceChooseList));
                Log.e(TAG, "next click!");
            }
        });

        tvFailReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BleSearchActivity.this, ConnectFailActivity.class)
                        .putExtra("ConnectFailActivityName",getResources().getString(R.string.search_fail_title)));
            }
        });
        searchLightResultAdapter.setStatusChangedListener(this);

        searchLightResultAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击之后选中状态取反
                mDeviceList.get(position).selected=!mDeviceList.get(position).selected;
                searchLightResultAdapter.notifyDataSetChanged();
            }
        });

        addEventListener();

    }

    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.ScanEvent.LE_SCAN", this);
    }

    @Override
    public void titleRightOnclick() {
        if (isSelectAll){
            isSelectAll=false;
            ListUtils.initList(selectList, false);
            setRightTextColor(R.color.color_white);
        }else {
            isSelectAll=true;
            ListUtils.initList(selectList, true);
            setRightTextColor(R.color.color_00BDFF);
        }
        // The adapter applies the new select-all state to its rows.
        searchLightResultAdapter.setAll(isSelectAll);
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return " ";
    }

    @Override
    protected void destory() {
        BleLibApplication.getInstance().removeEventListener(BleSearchActivity.this);
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing here means devices found before leaving the screen are not listed again until
        // the next scan reports them.
        mDeviceList.clear();
        selectList.clear();
        showSerchingView();
        searchLightResultAdapter.notifyDataSetChanged();
    }

    private void showFindDevicesView() {
        llSearchSuecss.setVisibility(View.VISIBLE);
        llSearchFail.setVisibility(View.GONE);
        // Example: 4 found devices shows "4 " followed by the localized word for lights.
        tvName.setText(mDeviceList.size() + " " + getResources().getString(R.string.LIGHTS));
        tvDescribe.setText(getResources().getString(R.string.select_lights_to_add));
        btnNext.setVisibility(View.VISIBLE);
        setTitleTextRight(getResources().getString(R.string.all_check));
    }

    private void showSerchingView() {
        tvName.setText(getResources().getString(R.string.search_title));
        tvDescribe.setText(getResources().getString(R.string.search_describe));
        btnNext.setVisibility(View.GONE);
        setTitleTextRight(getResources().getString(R.string.all_check));
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.ScanEvent.LE_SCAN":
                    DeviceInfo device = ((ScanEvent) event).advertisingDevice;
                    // contains relies on DeviceInfo.equals, so a device reported many times is
                    // listed once only if equals matches repeat reports.
                    if (!mDeviceList.contains(device)) {
                        mDeviceList.add(device);
                        selectList.add(false);
                        showFindDevicesView();
                        searchLightResultAdapter.notifyDataSetChanged();
                    }
                // Logs every scan event, including repeats that were not added.
                Log.e(TAG, "扫描到数据了+++++++" + device.macAddress+"++++"+device.getDeviceType());
                break;
        }
    }

    @Override
    public void onStatusChanged(BaseSelectableListAdapter adapter) {
        Log.e(TAG, "onStatusChanged");
    }
}
