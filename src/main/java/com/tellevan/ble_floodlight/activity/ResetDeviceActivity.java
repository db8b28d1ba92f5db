/*
 * Reset-device instruction screen that checks Bluetooth access before opening BleSearchActivity.
 * The hint text is built as HTML in Chinese or English, with the flash count and the final state
 * drawn in white. The confirm button, debounced by Utils.isFastClick, runs requestBlePermission.
 * On Android 12 and above it may ask for BLUETOOTH_CONNECT and BLUETOOTH_SCAN and continue in
 * onRequestPermissionsResult. Otherwise it checks BLE support and whether Bluetooth is on, then
 * starts the search.
 */
package com.tellevan.ble_floodlight.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.LeBluetooth;
import com.tellevan.blelibrary.utils.ZhOrEn;

/**
 * 重置设备
 */
@Layout(R.layout.layout_activity_reset_device)
public class ResetDeviceActivity extends BaseActivity {
  private TextView tvConfirmBtn,tvHint;

    //request permissions Registration code
    private static final int REQUEST_PERMISSION_CODE = 0x3e9;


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
        // A single space gives the title bar an empty-looking title.
        return " ";
    }

    @Override
    protected void initView() {
        tvConfirmBtn = findViewById(R.id.tv_confirm_btn);
        tvHint = findViewById(R.id.tv_hint);
        String content;
        if(ZhOrEn.isZh(BleLibApplication.getInstance())){
            content="灯会闪烁<font color='#FFFFFF'>3次</font>，进入<font color='#FFFFFF'>白光状态</font>，即复位完成。";
        }else {
            content="The light will flash <font color='#FFFFFF'>3 times</font> and enter the <font color='#FFFFFF'>white light state</font>, that is, the reset is complete.";
        }
        // Html.fromHtml turns the font tags into colored spans, so only the highlighted phrases
        // are white.
        tvHint.setText(Html.fromHtml(content));
    }

    @Override
    protected void initData(Bundle bundle) {
        tvConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are dropped, so a single tap issues only one permission
                // request or search screen.
                if (Utils.isFastClick()){return;}
                requestBlePermission();

            }
        });

    }

    @Override
    public void titleRightOnclick() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is re-created on every resume. It acts only on a denial: if Bluetooth is
        // also off, it asks the user to turn it on.
        onPermissionStatusListener = status -> {
            Log.e(TAG, "onPermissionStatusListener status is " + status);
            if (!status) {
                //permission denied and Bluetooth is off: ask the user to turn Bluetooth on
                if (!LeBluetooth.getInstance().isEnabled()) {
                    showBleOpenDialog();
                }
            }
        };
    }

    private void requestBlePermission() {
        //Bluetooth permissions are requested on Android 12 or above
        int checkCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
        // Only BLUETOOTH_SCAN is checked, and only on Android 12 and above, where it exists. There a
        // denial requests CONNECT and SCAN together, and the answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkCoarseLocationPermission == PackageManager.PERMISSION_DENIED) {
            //No Bluetooth permission, request it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                }, REQUEST_PERMISSION_CODE);
            }
        } else {
            //Bluetooth permission available
            checkBle();
            // BLE support is checked first, and a disabled adapter stops the flow at the enable
            // dialog instead of opening the search screen.
            if (!LeBluetooth.getInstance().isEnabled()) {
                showBleOpenDialog();
                return;
            }

            startActivity(new Intent(this, BleSearchActivity.class));
        }
    }

    /**
     * When BLE is unsupported, this shows a toast and finishes the activity.
     */
    private void checkBle() {
        //Check BLE support
        if (!LeBluetooth.getInstance().isSupport(getApplicationContext())) {
            Toast.makeText(this, "ble not support", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e(TAG, "onRequestPermissionsResult: " + requestCode + permissions.toString() + "+++" + grantResults.toString());
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Only the first result is read, which is BLUETOOTH_CONNECT, since it comes first in
            // the requested array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission granted
                Log.e("PermissionsTAG", "onRequestPermissionsResult: ------用户同意授权蓝牙权限");
                checkBle();
                startActivity(new Intent(ResetDeviceActivity.this, BleSearchActivity.class));
                // The listener is set in onResume, so it may be null if that has not run; the null
                // check covers that.
                if (null != onPermissionStatusListener) {
                    onPermissionStatusListener.onPermissionStatus(true);
                }
            } else {
                //Permission rejected
                Toast.makeText(this, ZhOrEn.isZh(BleLibApplication.getInstance())?"请在设置中开启应用的蓝牙权限，以确保正常使用。":"Please enable the app’s Bluetooth permission in settings to ensure proper functionality." , Toast.LENGTH_LONG).show();
                Log.e("PermissionsTAG", "onRequestPermissionsResult: ------拒绝蓝牙权限");
                if (null != onPermissionStatusListener) {
                    // A denial reaches the listener from onResume, which offers the Bluetooth
                    // enable dialog when the adapter is off.
                    onPermissionStatusListener.onPermissionStatus(false);
                }
            }
        }
    }

    /**
     * Callback for the outcome of the Bluetooth permission request: true when granted, false when
     * denied.
     */
    public interface OnPermissionStatusListener {
        void onPermissionStatus(boolean isOpen);
    }

    private OnPermissionStatusListener onPermissionStatusListener;


    @Override
    protected void destory() {

    }
}
