/*
 * Prompts the user to reset the light before adding it. The confirm button opens the BLE search
 * screen and closes this one.
 */
package com.tellevan.bleFloodlight.adddevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.utils.RouterPath;

/**
 * 添加设备 前的：重置指示灯的界面
 */

@Layout(R.layout.layout_activity_reset_device)
public class ResetDeviceActivity extends BaseActivity {

    private TextView tvConfirmBtn;

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    public void titleRightOnclick() {

    }

    @Override
    protected String showTitle() {
        return " ";
    }

    @Override
    protected void initView() {
        tvConfirmBtn = findViewById(R.id.tv_confirm_btn);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tvConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterPath.gotoBleSearchPath();
                // Finishing means back from the search screen does not land on this prompt again.
                finish();
            }
        });
    }

    @Override
    protected void destory() {

    }
}
