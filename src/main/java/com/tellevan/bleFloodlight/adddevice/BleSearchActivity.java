/*
 * Scans for nearby BLE lights and lists those whose advertising data matches fixed hex patterns
 * and whose MAC is not already bound, as a multi-select list. initData builds the list and its
 * listeners, then creates the scan manager and starts scanning. Each accepted scan result is
 * appended to newList, with a false flag at the same index in selectList. Row taps and the right
 * title toggle these flags. Next copies the flagged results into bleDeviceChooseList and hands
 * them to the connect screen, and destory stops the scan.
 */
package com.tellevan.bleFloodlight.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.a1anwang.okble.client.scan.DeviceScanCallBack;
import com.a1anwang.okble.client.scan.OKBLEScanManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.SearchLightResultAdapter;
import com.tellevan.bleFloodlight.ble.ScanRecordUtil;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.ble_floodlight.utils.ListUtils;
import com.tellevan.bleFloodlight.utils.ObjectAnimationUtil;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果
 */

@Layout(R.layout.layout_activity_search)
public class BleSearchActivity extends BaseActivity {

    private TextView btnNext;
    private TextView tvName;
    private TextView tvDescribe;
    private RecyclerView recyclerView;
    private SearchLightResultAdapter searchLightResultAdapter;
    private ImageView ivSearch;
    private View llSearchSuecss;
    private View llSearchFail;
    private TextView tvSearchName;
    private TextView tvFailReason;
    /**
     * Selection flags kept index-aligned with newList: both are appended together in
     * onBLEDeviceScan, and Next and row taps read them by shared index.
     */
    private List<Boolean> selectList = new ArrayList<>();
    private List<BLEScanResult> newList = new ArrayList<>(); //扫描的设备列表
    private ArrayList<BLEScanResult> bleDeviceChooseList = new ArrayList<>();//选择后的设备列表
    /**
     * True only while every flag in selectList is true. It chooses the right title colour and
     * whether titleRightOnclick clears or sets every flag.
     */
    private boolean isSelectAll = false;
    private OKBLEScanManager scanManager;

    @Override
    protected boolean statusBarIsBlack() {
        return false;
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
        //圈圈旋转动画
        ObjectAnimationUtil.getAnimatorRotateAchievements(ivSearch);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);// 创建布局管理
        searchLightResultAdapter = new SearchLightResultAdapter();
        recyclerView.setAdapter(searchLightResultAdapter);// 设置Adapter

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set once any flag is true, so a press with nothing chosen is caught below.
                boolean b = false;
                // Flag i belongs to newList entry i. With flags [false, true, true], entries 1 and
                // 2 are added.
                for (int i = 0; i < selectList.size(); i++) {
                    if (selectList.get(i)) {
                        bleDeviceChooseList.add(newList.get(i));
                        b = true;
                    }
                }
                // With nothing chosen, a toast is shown and the screen stays, so the connect
                // screen is never opened with an empty selection.
                if (!b) {
                    Toast.show("Please select a lamp");
                    return;
                }
                RouterPath.gotoBleConnectPath(bleDeviceChooseList);
                // Finishing removes this screen from the back stack after the chosen results have
                // been handed over.
                finish();
            }
        });

        tvFailReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterPath.gotoBleScanFailPath();
            }
        });

        searchLightResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //多选功能
                if (selectList.get(position)) {
                    // Flips only the tapped row's flag, so several rows can be selected at once.
                    selectList.set(position, false);
                } else {
                    selectList.set(position, true);
                }
                //通知刷新
                searchLightResultAdapter.notifyItemChanged(position);
                //是否全选
                if (ListUtils.isSelectAll(selectList)) {
                    isSelectAll = true;
                    setRightTextColor(R.color.color_00BDFF);
                } else {
                    isSelectAll = false;
                    setRightTextColor(R.color.color_white);
                }
            }
        });

        OKBle();
        searchOKBle();

    }

    @Override
    public void titleRightOnclick() {
        // Acts as a toggle. With three rows all selected, a press clears all three. Otherwise it
        // selects all, even if only some rows were selected.
        if (isSelectAll) {
            isSelectAll = false;
            ListUtils.initList(selectList, false);
            setRightTextColor(R.color.color_white);
        } else {//全选
            isSelectAll = true;
            ListUtils.initList(selectList, true);
            setRightTextColor(R.color.color_00BDFF);
        }
        // A full refresh is needed here because every row's flag may have changed.
        searchLightResultAdapter.notifyDataSetChanged();
    }

    @Override
    protected void destory() {
        // Depends on initData having run OKBle, which assigns scanManager.
        scanManager.stopScan();
    }

    private void OKBle() {
        // Must run before searchOKBle, which starts scanning on this manager and reports results
        // to scanCallBack.
        scanManager = new OKBLEScanManager(this);
        scanManager.setScanCallBack(scanCallBack);
    }

    private void searchOKBle() {
        scanManager.startScan();
    }

    private DeviceScanCallBack scanCallBack = new DeviceScanCallBack() {

        @Override
        public void onBLEDeviceScan(BLEScanResult bleScanResult, int i) {
            //去重
            for (int j = 0; j < newList.size(); j++) {
                // Deduplicates by MAC address with a linear pass over newList, so a device that
                // keeps advertising adds only one row.
                if (bleScanResult.getMacAddress().equals(newList.get(j).getMacAddress())) {//已经添加过
                    return;
                }
            }
            // Advertising data is turned into a hex string so it can be matched by substring.
            String advert = ScanRecordUtil.bytesToHex(bleScanResult.getAdvertisingData()); //广播包数据的十六进制字符串
            // Results are considered only when both patterns appear. Any other advert is ignored
            // without a message.
            if (advert.contains("5A69") && advert.contains("73616E7369")) {
                // This pattern only selects which log line is written. It does not affect whether
                // the device is listed.
                if (advert.contains("DAE92165")) {
                    KLog.d("已初始化设备===================================");
                } else {
                    KLog.d("没初始化设备===================================");
                }
                //已绑定的设备不再加入列表
                if (!macAddress().contains(bleScanResult.getMacAddress())) {
                    newList.add(bleScanResult);
                    // Keeps selectList aligned with newList. Each new row starts unselected.
                    selectList.add(false);
                    llSearchSuecss.setVisibility(View.VISIBLE);
                    llSearchFail.setVisibility(View.GONE);
                    // Shows the running count, for example "3 LIGHTS" after the third accepted
                    // device.
                    tvName.setText(newList.size() + " LIGHTS");
                    tvDescribe.setText("Select the lights you want to add");
                    btnNext.setVisibility(View.VISIBLE);
                    setTitleTextRight("ALL");
                    searchLightResultAdapter.setNewData(newList, selectList);
                    // Only logs a derived value. It has no effect on the list.
                    KLog.d(ScanRecordUtil.bytesToHex(BleCommand.getLocalNetkeyCRC32Data(ActivityUtils.getLocalNetKey(), 16)));
                }
            }
        }

        @Override
        public void onFailed(int code) {
            // Codes 1 to 4 each show a toast. Any other code produces no message.
            switch (code) {
                case 1:
                    Toast.show("请打开手机蓝牙");
                    break;
                case 3:
                    Toast.show("请授予位置权限以扫描周围的蓝牙设备");
                    break;
                case 2:
                    Toast.show("该设备不支持BLE");
                    break;
                case 4:
                    Toast.show("位置权限被您永久拒绝,请在设置里授予位置权限以扫描周围的蓝牙设备");
                    break;
            }
        }

        @Override
        public void onStartSuccess() {
            // Empties the result list each time a scan starts.
            newList.clear();
            LogUtils.e(" scan:开始扫描");
        }
    };

    /**
     * Reused across calls. It is cleared rather than reallocated once it exists.
     */
    List<String> macAddressList;

    private List<String> macAddress() {
        if (macAddressList == null) {
            macAddressList = new ArrayList<>();
        } else {
            macAddressList.clear();
        }
        //已绑定设备列表中的时候，不用再加到列表中去
        List<TableDevice> value = DeviceDataManager.get().getTableDeviceLiveData().getValue();
        for (int i = 0; i < value.size(); i++) {
            String mac = value.get(i).getMac();
            macAddressList.add(mac);
        }
        return macAddressList;
    }

}
