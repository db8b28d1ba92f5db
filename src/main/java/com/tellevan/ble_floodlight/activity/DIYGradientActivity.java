/*
 * Lets the user edit a list of hex colors and a speed for a DIY gradient scene on one mesh device
 * or a group, and sends each change straight away. initView reads the device or group from the
 * intent, builds the list, asks a device for its stored scene, and wires up the color dialog and
 * the speed scale. A GET_DIY_SCENE_COMPLETE event later refills the colors and the speed.
 * colorPickerArr is shared by all of these. Its last entry acts as the add slot: picking a color
 * there inserts a new one before it. A tap in the list stores position, which the dialog's
 * callback reads afterwards.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miteza.ScaleView;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.ColorPickerAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.view.PickerColorDialogView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_diy)
public class DIYGradientActivity extends BaseActivity implements View.OnClickListener, EventListener<String> {

    /**
     * Six-digit hex color strings, followed by a "000000" slot that every method filling the list
     * appends. The adapter shows this list, and setDIY sends every entry except the last.
     */
    private List<String> colorPickerArr = new ArrayList<>();
    private ColorPickerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Adapter position of the row last tapped in onClick. The color dialog callback reads it later
     * to decide between adding a color and replacing one.
     */
    int position;
    PickerColorDialogView mPickerColorDialogView;
    ScaleView mScaleView;
    GroupInfo mCurrentGroup;
    DeviceInfo mDeviceInfo;

    /**
     * Speed index shown on the scale, 5 by default. setDIY sends it inverted as 11 - scale.
     */
    int scale = 5;

    private Vibrator vibrator = null;

    @Override
    protected void initView() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        mScaleView = findViewById(R.id.mScaleView);
        recyclerView = findViewById(R.id.recyclerView);
        mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("mCurrentDevice");
        mCurrentGroup = (GroupInfo) getIntent().getSerializableExtra("mCurrentGroupInfo");
        if (mDeviceInfo != null) {
            // A stored speed of zero or less falls back to 5, so diy_scene_speed 0 shows index 5.
            scale =  mDeviceInfo.diy_scene_speed <= 0 ? 5 : mDeviceInfo.diy_scene_speed;
            mScaleView.setNowIndex(scale);
        }
        if (mCurrentGroup != null) {
            // A group has no stored speed here, so it shows the default 5 unless a device extra
            // set the index above.
            mScaleView.setNowIndex(scale);
        }
        // The adapter has to exist before onColorPickerView and initGroupDefaultData run, because
        // both can call adapter.resetData.
        initRecycleview();
        requestDIYScene();
        onColorPickerView();
        onScaleViewListener();
        initGroupDefaultData();
    }

    /**
     * Gives a group a starting list of red, green and blue plus the trailing slot, since only a
     * single device is asked for its stored scene.
     */
    private void initGroupDefaultData() {
        if (mCurrentGroup != null) {
            colorPickerArr.add("FF0000");
            colorPickerArr.add("00FF00");
            colorPickerArr.add("0000FF");
            colorPickerArr.add("000000");
            if (adapter != null) {
                adapter.resetData(colorPickerArr);
            }

        }
    }

    /**
     * 初始化主列表
     */
    private void initRecycleview() {
        if (adapter == null) {
            adapter = new ColorPickerAdapter(DIYGradientActivity.this);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * 获取自定义场景
     */
    private void requestDIYScene() {
        // Stays false for a group because only a device is queried. The colors and speed come back
        // later through performed.
        boolean state = false;
        if (mDeviceInfo != null) {
            state = MeshService.getInstance().getDIYScene(mDeviceInfo);
        }
        Log.e(TAG, " 获取单灯DIY场景 " + state);
    }

    /**
     * 选择颜色视图
     */
    private void onColorPickerView() {
        if (mPickerColorDialogView == null) {
            mPickerColorDialogView = new PickerColorDialogView(this, new PickerColorDialogView.SelectSceneListener() {
                @Override
                public void onSelected(int color) {
                    // Left-pads the hex to six digits, so 255 gives "ff" and then "0000ff".
                    String test = Integer.toHexString(color);
                    while (test.length() < 6) {
                        test = "0" + test;
                    }
                    int lastViewPosition = colorPickerArr.size() - 1;
                    // A color picked on the last slot is inserted before that slot, and on any
                    // other row it replaces that row. The limit counts the slot as well, so at
                    // size 13 (12 colors plus the slot) a further color is refused.
                    if (position == lastViewPosition) {
                        //添加颜色，超过上限就不再添加
                        if (colorPickerArr.size() > 12) {
                            showToastMsg(getResources().getString(R.string.max_num_color_select));
                            return;
                        }
                        colorPickerArr.add(colorPickerArr.size() - 1, test);
                        adapter.resetData(colorPickerArr);
                    } else {
                        colorPickerArr.set(position, test);
                        adapter.resetData(colorPickerArr);
                    }
                    Log.d("====", "颜色 onSelected 方法： " + color);
                    //发送指令控制彩灯
                    setDIY();
                }
            });
            // Shows the device's cached colors at once, before the requested scene arrives.
            if (mDeviceInfo != null && !mDeviceInfo.diy_colors.isEmpty()) {
                setViewColor(mDeviceInfo);
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addEventListener();
    }

    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DIY_SCENE_COMPLETE", this);
    }

    @Override
    protected void destory() {
        BleLibApplication.getInstance().removeEventListener(this);
    }


    @Override
    protected String showTitle() {
        return getResources().getString(R.string.diy);
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    public void onClick(View v) {
        ColorPickerAdapter.ViewHolder viewHolder = (ColorPickerAdapter.ViewHolder) v.getTag();
        // Kept in the field so that the dialog opened by tv_edit knows which row it is editing.
        position = viewHolder.getAdapterPosition();
        switch (v.getId()) {
            case R.id.tv_close:
                //删除颜色
                // Only the tapped entry is removed, so equal colors elsewhere stay.
                colorPickerArr.remove(position);
                adapter.notifyItemRemoved(position);
                //发送指令控制彩灯
                setDIY();
                break;
            case R.id.tv_edit:
                //打开颜色选择器
                mPickerColorDialogView.show();
                break;
            default:
        }
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            // Only this event updates the view. It sets the speed first, then replaces the list
            // with the device's colors plus the add slot.
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE": {
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.i(TAG, "performed: 回调获取自定义场景泛光灯的场景成功 hw " + deviceInfo.hwVersion + " soft " + deviceInfo.softwareVersion);
                Log.d("速率：",deviceInfo.diy_scene_speed + "");
                Log.d("色彩：",deviceInfo.diy_colors + "");
                setViewSpeed(deviceInfo);
                setViewColor(deviceInfo);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleLibApplication.getInstance().removeEventListener(this);
    }

    /**
     * Replaces the list with the device's colors in order, appends the add slot, and redraws the
     * list.
     */
    private void setViewColor(DeviceInfo info) {
        colorPickerArr.clear();
        for (String color : info.diy_colors) {
            colorPickerArr.add(color);
        }
        colorPickerArr.add("000000");
        adapter.resetData(colorPickerArr);
    }

    /**
     * Unlike initView, a speed of zero or less is not replaced by 5 here.
     */
    private void setViewSpeed(DeviceInfo info) {
        scale = info.diy_scene_speed;
        mScaleView.setNowIndex(info.diy_scene_speed);
    }

    private void onScaleViewListener() {
        /** 回调也会由数据返回触发，与设备当前速率相同时不再下发指令 */
        mScaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void OnChange(double pos) {
                // The current speed is read fresh from the mesh by the device's short address
                // rather than from mDeviceInfo. For a group no check is made, so every change is
                // sent.
                if (mDeviceInfo != null && Double.valueOf(pos).doubleValue() == Double.valueOf(BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mDeviceInfo.shortMacAdrInt).diy_scene_speed).doubleValue()) {
                    return;
                }
                // Fractional positions are truncated, so 6.7 becomes 6.
                scale = (int) pos;
                vibrator.vibrate( 10);//震动10ms
                setDIY();
            }
        });
    }

    /**
     * Sends the current colors and speed. An empty list is first filled with the defaults. The
     * colors are every entry except the trailing slot, each parsed as hex, so "00FF00" gives
     * 65280. The speed goes out as 11 - scale, so index 5 sends 6 and index 10 sends 1. When both
     * a device and a group were passed in, both receive the scene.
     */
    private void setDIY() {
        if (colorPickerArr == null || colorPickerArr.size() == 0) {
            colorPickerArr.add("FF0000");
            colorPickerArr.add("00FF00");
            colorPickerArr.add("0000FF");
            colorPickerArr.add("000000");
        }
        int[] colors = new int[colorPickerArr.size()-1];
        for (int i = 0; i < colorPickerArr.size()-1; i++) {
            colors[i] = Integer.valueOf(Integer.parseInt(colorPickerArr.get(i),16));
        }
        if (mDeviceInfo != null) {
            MeshService.getInstance().setDIYScene(mDeviceInfo, 11 - scale,colors);
        }
        if (mCurrentGroup != null) {
            MeshService.getInstance().setGroupDIYScene(mCurrentGroup, 11 - scale,colors);
        }
    }
}
