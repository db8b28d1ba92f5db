/*
 * Runs a firmware update for one mesh device. initData checks Bluetooth support, starts
 * MeshService, builds an UpdateInfo from the injected firmwareVo, and asks the server through
 * HttpUtil whether the device's current soft version can be upgraded. When it can, checkCallback
 * starts the bin download, and downloadCallback saves the file, loads its bytes into mFirmware and
 * shows the UPDATE button. The button's label picks the action: UPDATE and RETRY start the mesh
 * OTA with mUpdateInfo and mFirmware, and OK closes the screen. OTA progress, failure and success
 * events arrive in performed and are posted to infoHandler, while the HTTP callbacks change views
 * through runOnUiThread.
 */
package com.tellevan.bleFloodlight.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tellevan.blelibrary.ble.LeBluetooth;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshOtaProgressEvent;
import com.tellevan.blelibrary.model.HttpProfileResponse;
import com.tellevan.blelibrary.model.HttpResponse;
import com.tellevan.blelibrary.model.UpdateInfo;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.blelibrary.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.MyApplication;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.firmware.FirmwareVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

@Layout(R.layout.layout_activity_firmware_update)
public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener, EventListener<String>, BleManageListener {
    private static final String TAG = "UpdateFirmware";
    private ImageView iv_update;
    private ProgressBar pb_ota;
    private TextView tv_current_version;
    private TextView tv_latest_version;
    private TextView tv_update_result;
    private TextView tv_update_tips;
    private Button btn_update;
    private LinearLayout ll_version;
    /**
     * Message codes that infoHandler dispatches on; they only need to be distinct.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAIL = 1;
    private static final int MSG_PROGRESS = 2;
    /**
     * Holds the latest value from a progress event. performed writes it and infoHandler reads it,
     * so a MSG_PROGRESS message carries no value and always shows the newest one.
     */
    private int progress = 0;
    private boolean isComplete = false;// ota升级是否完成
    /**
     * Set by downloadFirmware before the request is sent; downloadCallback takes the saved file's
     * name from it.
     */
    private String url = null;
    /**
     * Display text for the server's newVersion, set in checkCallback and shown by
     * showNeedUpdateView.
     */
    private String mLatestSoftVersion = null;
    /**
     * Public because the ARouter injector assigns it directly.
     */
    public FirmwareVo firmwareVo;
    private UpdateInfo mUpdateInfo;  // ota升级对象
    private byte[] mFirmware;           // ota服务器返回的bin文件内容
    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * can touch views; the text objects sent with the fail and success messages are not read.
     */
    private Handler infoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SUCCESS) {
                showSuccessView();
            } else if (msg.what == MSG_PROGRESS) {
                pb_ota.setProgress(progress);
            } else if (msg.what == MSG_FAIL) {
                showFailView();
            }
        }
    };

    private Callback checkCallback = new Callback() {     // 请求服务器检测当前版本是否可升级
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "checkCallback onFailure");
            doHttpFailAction();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String result = response.body().string();

            // Any reply containing this text counts as a failure before parsing is tried.
            if (result.contains("AccessDenied")) { // access deny
                doHttpFailAction();
                return;
            }

            if (result == null) {
                Log.e(TAG, "request fail: server status error");
                doHttpFailAction();
                return;
            }

            // The reply must be a JSON object with a "version" array; each element is mapped to an
            // HttpResponse.
            ArrayList<HttpResponse> responses = new ArrayList<>();
            try {
                JsonParser jsonParser = new JsonParser();
                JsonObject asObject = jsonParser.parse(result).getAsJsonObject();
                JsonArray versionArray = asObject.getAsJsonArray("version");

                Gson gson = new Gson();
                Log.e(TAG, "result: " + result);
                if (versionArray != null) {
                    for (JsonElement json : versionArray) {
                        HttpResponse user = gson.fromJson(json, HttpResponse.class);
                        responses.add(user);
                    }
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response parse error");
            }

            // Covers a missing array, an empty array and a parse failure on the first element.
            if (responses.size() == 0) {
                Log.d(TAG, "request fail: response invalid");
                doHttpFailAction();
                return;
            }

            // Only the first version entry is used.
            HttpResponse httpResponse = responses.get(0);
            int curVersion = mUpdateInfo.curSoftVersion;
            // Both bounds are inclusive: with old_min_version 100, old_max_version 120 and current
            // 110, needUpdate is true; with current 121 it is false and the latest-version view is
            // shown.
            boolean needUpdate = httpResponse.old_min_version <= curVersion
                    && httpResponse.old_max_version >= curVersion;

            if (!needUpdate) {   // 当前版本已经为最新版本
                Log.e(TAG, "当前使用是最新的bin文件");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoneUpdateView();
                    }
                });
            } else {             // 当前版本需要升级
                Log.e(TAG, "服务端有最新的bin文件可供下载");
                int version = httpResponse.newVersion;
                mLatestSoftVersion = BleUtils.getVersionString(version);
                List<HttpProfileResponse> profiles = httpResponse.profiles;
                // Only the first profile's url is downloaded.
                if (profiles != null && profiles.size() > 0) {
                    HttpProfileResponse profile = profiles.get(0);
                    // This local variable hides the url field; downloadFirmware stores it in the
                    // field.
                    String url = profile.url;
                    if (url != null && url.length() > 0) {
                        // The download is started from inside the check callback, so the two
                        // requests run one after the other.
                        downloadFirmware(url);
                    } else {
                        Log.e(TAG, "server bin url error");
                        doHttpFailAction();
                    }
                } else {
                    doHttpFailAction();
                }
            }
        }
    };

    private Callback downloadCallback = new Callback() {  // 下载bin文件
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "downloadCallback onFailure");
            doHttpFailAction();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            Log.e(TAG, "downloadCallback onResponse");
            // An error status closes the response, which frees the OkHttp connection, and falls
            // back to the failure view.
            if (!response.isSuccessful()) {
                response.close();
                doHttpFailAction();
                return;
            }
            BufferedSink sink = null;
            try {
                String filePath = getApplicationContext().getFilesDir().getAbsolutePath();
                // The file name is the text after the last slash: "a/b/fw.bin" gives "fw.bin". A
                // url with no slash gives -1 + 1 = 0, so the whole url is used.
                int startIndex = url.lastIndexOf("/") + 1;
                String fileName = url.substring(startIndex);
                File   file     = new File(filePath, fileName);
                sink = Okio.buffer(Okio.sink(file));
                sink.writeAll(response.body().source());
                // Closed here so the written bytes reach the file before it is read back.
                sink.close();
                Log.e(TAG, "download bin success");

                FileInputStream fis = new FileInputStream(file);
                // The array is sized from available() and filled by one read call.
                int size      = fis.available();
                mFirmware = new byte[size];
                fis.read(mFirmware);
                fis.close();

                // OkHttp callbacks do not run on the UI thread, so the view change is posted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNeedUpdateView();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "download bin failed");
                doHttpFailAction();
            } finally {
                if (sink != null) {
                    sink.close();
                }
            }
        }
    };

    /**
     * Copies every device field from firmwareVo, so firmwareVo must be set by the time this runs.
     */
    private void createUpdateInfo() {              // 创建升级对象
        mUpdateInfo = new UpdateInfo();
        mUpdateInfo.unicastId      = firmwareVo.getUnicastId();
        mUpdateInfo.fwType         = firmwareVo.getFwType();
        mUpdateInfo.curHwVersion   = firmwareVo.getCurHwVersion();
        mUpdateInfo.curSoftVersion = firmwareVo.getCurSoftVersion();
        mUpdateInfo.networkKey     = firmwareVo.getNetworkKey();
        mUpdateInfo.deviceType     = firmwareVo.getDeviceType();
        mUpdateInfo.subDeviceType  = firmwareVo.getSubDeviceType();
        mUpdateInfo.miniSoftVersion = firmwareVo.getMiniSoftVersion();
        mUpdateInfo.maxSoftVersion = firmwareVo.getMaxSoftVersion();
        mUpdateInfo.macAddress      = firmwareVo.getMacAddress();
    }

    @Override
    protected void initView() {
        // Sets firmwareVo, which createUpdateInfo reads later.
        ARouter.getInstance().inject(this);
        iv_update =  findViewById(R.id.iv_update);
        ll_version = findViewById(R.id.ll_version);
        // The version row, tips and button stay hidden until the server check decides which view
        // to show.
        ll_version.setVisibility(View.GONE);
        pb_ota =  findViewById(R.id.pb_ota);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_latest_version = findViewById(R.id.tv_latest_version);
        tv_update_result = findViewById(R.id.tv_update_result);
        tv_update_tips = findViewById(R.id.tv_update_tips);
        tv_update_tips.setVisibility(View.GONE);
        btn_update =  findViewById(R.id.btn_update);
        btn_update.setVisibility(View.GONE);
        btn_update.setOnClickListener(this);
    }

    /**
     * Called only after a successful download, so the UPDATE button appears only when mFirmware
     * has been loaded.
     */
    private void showNeedUpdateView() {
        ll_version.setVisibility(View.VISIBLE);
        tv_update_tips.setVisibility(View.VISIBLE);
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_red));
        tv_current_version.setText(BleUtils.getVersionString(mUpdateInfo.curSoftVersion));
        tv_latest_version.setText(mLatestSoftVersion);
        btn_update.setVisibility(View.VISIBLE);
        // onClick matches on this exact label, so the text here and the comparison there must
        // change together.
        btn_update.setText("UPDATE");
    }
    /**
     * Also the fallback for every HTTP failure, so a network error ends on "The latest version".
     */
    private void showNoneUpdateView() {
        ll_version.setVisibility(View.GONE);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText("The latest version");

        tv_update_tips.setVisibility(View.VISIBLE);
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText("Current version " + BleUtils.getVersionString(mUpdateInfo.curSoftVersion));
        btn_update.setVisibility(View.GONE);
    }
    /**
     * Hiding the button keeps a second OTA from being started while one is running; the progress
     * bar restarts at 0.
     */
    private void showUpdatingView() {
        ll_version.setVisibility(View.GONE);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText("Updating...");

        tv_update_tips.setTextColor(getResources().getColor(R.color.color_red));
        tv_update_tips.setText("During the upgrade, please do not power off, wait for the upgrade to complete before use");
        pb_ota.setVisibility(View.VISIBLE);
        pb_ota.setProgress(0);
        btn_update.setVisibility(View.GONE);
    }
    private void showSuccessView() {
        iv_update.setImageResource(R.mipmap.firmware_cg);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText("Update Successed");
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText("Already the latest version");
        pb_ota.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        // The "OK" and "RETRY" labels set in these two views select the branches in onClick.
        btn_update.setText("OK");
    }
    private void showFailView() {
        iv_update.setImageResource(R.mipmap.firmware_sb);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText("Update Failed");
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText("The reason for the failure, please do not keep the phone away from the device during the upgrade");
        pb_ota.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        btn_update.setText("RETRY");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // finish() inside checkBle does not return from this method, so the service start, the
        // HTTP check and listener registration still run.
        checkBle();
        initService();
        initHttpData();
        addEventListener();
    }

    /**
     * These event type strings must match the cases in performed, or the events are not handled.
     */
    private void addEventListener() {
        // 添加更新事件
        MyApplication.get().addEventListener("com.tellevan.SERVICE_CREATE", this);
        MyApplication.get().addEventListener("com.tellevan.EVENT_TYPE_PROGRESS_UPDATE", this);
        MyApplication.get().addEventListener("com.tellevan.OTA_FAIL", this);
        MyApplication.get().addEventListener("com.tellevan.OTA_SUCCESS", this);
    }

    private void initHttpData() {
        createUpdateInfo();
        checkUpdateState(); // 检测当前版本是否可升级
    }

    /**
     * An IllegalArgumentException thrown by check is handled the same way as a network failure.
     */
    private void checkUpdateState() {
        try {
            // 请求检测当前版本是否可升级
            HttpUtil.getInstance().check(mUpdateInfo, checkCallback);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "check unknow error");
            doHttpFailAction();
        }
    }

    /**
     * 先从网络获取当前的最新版本的bin文件
     *
     * @param url 远程的bin地址
     */
    private void downloadFirmware(String url) {
        Log.e(TAG, "downloadFirmware: " + url);
        this.url = url;
        try {
            // 从远程服务器下载bin文件
            HttpUtil.getInstance().download(url, downloadCallback);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "download unknow error");
            doHttpFailAction();
        }
    }

    // 网络失败的情况调用
    private void doHttpFailAction() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastMsg("network error !!!");
                showNoneUpdateView();
            }
        });
    }

    /* 判断当前设备是否支持蓝牙功能 */
    private void checkBle() {
        LeBluetooth bluetooth = LeBluetooth.getInstance();
        if (!bluetooth.isSupport(getApplicationContext())) {
            showToastMsg("ble not support");
            finish();
        }
    }

    /**
     * 初始化mesh服务
     */
    private void initService() {
        // onClick later reaches the service through MeshService.getInstance to start the OTA.
        Intent service = new Intent(this, MeshService.class);
        startService(service);
    }

    protected void showToastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void destory() {
        isComplete = true;
        infoHandler.removeCallbacksAndMessages(null);
        MyApplication.get().removeEventListener(this);
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return "Firmware";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    AlertDialog.Builder mDialogBuilder;

    @Override
    protected void onResume() {
        super.onResume();
        if (!LeBluetooth.getInstance().isEnabled()) {
            showBleOpenDialog();
        }
    }

    /***
     * 蓝牙开启提示
     */
    public void showBleOpenDialog() {
        // The builder is created once and reused; each show() builds and shows a new dialog from
        // it.
        if (mDialogBuilder == null) {
            mDialogBuilder = new AlertDialog.Builder(this);
            mDialogBuilder.setCancelable(false);
            mDialogBuilder.setMessage("Enable Bluetooth!");
            mDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            mDialogBuilder.setPositiveButton("enable", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LeBluetooth.getInstance().enable(FirmwareUpdateActivity.this);
                }
            });
        }
        mDialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_update) {
            // The button has no separate state field; its current label decides which action runs.
            String btText = ((Button) v).getText().toString();
            if (btText.equals("UPDATE")) {
                Log.e(TAG, "onClick: UPDATE");
                // Without an UpdateInfo there is nothing to send, so the click is ignored.
                if (mUpdateInfo == null) {
                    return;
                }
                showUpdatingView();
                // 开启OTA升级
                if (!(MeshService.getInstance().startMeshOTA(mUpdateInfo, mFirmware))) {
                    Log.e(TAG, "非法参数错误");
                }
            } else if (btText.equals("OK")) {
                Log.e(TAG, "onClick: OK");
                showToastMsg("固件升级成功");
                finish();
            } else if (btText.equals("RETRY")) {
                Log.e(TAG, "onClick: RETRY");
                // A retry reuses the UpdateInfo and firmware bytes from the first download;
                // nothing is fetched again.
                showUpdatingView();
                // 开启OTA升级
                if (!(MeshService.getInstance().startMeshOTA(mUpdateInfo, mFirmware))) {
                    Log.e(TAG, "非法参数错误");
                }
            }
        }
    }

    @Override
    public void onReceivedValue(String mac, int gattValue, String value) {

    }

    @Override
    public void openNotify() {

    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void performed(Event<String> event) {
        String type = event.getType();
        // Types that match no case are ignored.
        switch (type) {
            case "com.tellevan.SERVICE_CREATE":
                Log.e(TAG, "EVENT_TYPE_SERVICE_CREATE");
                break;
            case "com.tellevan.EVENT_TYPE_PROGRESS_UPDATE":
                // The cast assumes every progress-update event is sent as a MeshOtaProgressEvent.
                progress = ((MeshOtaProgressEvent) event).getProgress();
                infoHandler.obtainMessage(MSG_PROGRESS).sendToTarget();
                Log.e(TAG, "EVENT_TYPE_PROGRESS_UPDATE PROGRESS------->:" + progress);
                break;
            case "com.tellevan.OTA_FAIL":
                Log.e(TAG, "update failed");
                // Routed through infoHandler so showFailView runs on the main thread.
                infoHandler.obtainMessage(MSG_FAIL, "OTA Fail").sendToTarget();
                break;
            case "com.tellevan.OTA_SUCCESS":
                Log.e(TAG, "update success");
                isComplete = true;
                infoHandler.obtainMessage(MSG_SUCCESS, "OTA Complete").sendToTarget();
                break;
        }
    }

}
