/*
 * Checks a web service for newer firmware for the one mesh device passed in the launching intent,
 * downloads the binary, and drives an over-the-air update through MeshService while showing the
 * outcome. initData starts the chain: the check request's callback parses the version list and, if
 * the device's version is in range, starts the download, whose callback loads the file into memory
 * and shows the UPDATE button. Clicking that button starts the OTA, and library events for
 * progress, failure and success arrive on other threads and reach the views through infoHandler.
 * State shared across threads is mCurrentDevice, mFirmware, url and progress, and the button's
 * visible text decides what a click does.
 */
package com.tellevan.ble_floodlight.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.LeBluetooth;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshOtaProgressEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.HttpProfileResponse;
import com.tellevan.blelibrary.model.HttpResponse;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.blelibrary.utils.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

@Layout(R.layout.layout_activity_firmware_update)
public class FirmwareUpdateActivity extends BaseActivity implements View.OnClickListener, EventListener<String> {

    private ImageView iv_update;
    private LinearLayout ll_version;
    private ProgressBar pb_ota;
    private TextView tv_current_version,tv_latest_version;
    private TextView tv_update_result,tv_update_tips;
    private TextView btn_update;

    /**
     * Message codes for infoHandler: success view, fail view, or a progress-bar refresh that reads
     * the progress field.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAIL = 1;
    private static final int MSG_PROGRESS = 2;
    private static final String TAG = "UpdateFirmware";
    
    /**
     * Written by performed on the event thread just before a MSG_PROGRESS message is sent, then
     * read by infoHandler on the main thread.
     */
    private int progress = 0;
    private boolean isComplete = false;
    /**
     * Kept so downloadCallback can name the saved file after the last path segment of the download
     * address.
     */
    private String url = null;
    /**
     * Display form of the server's newVersion, set in checkCallback before the download starts and
     * shown by showNeedUpdateView.
     */
    private String mLatestSoftVersion = null;

    /**
     * Stays null if the intent carries no "device" extra; the UPDATE branch of onClick returns
     * early in that case.
     */
    private DeviceInfo mCurrentDevice;
    /**
     * Whole firmware image held in memory; filled by downloadCallback before the UPDATE button
     * becomes visible, and reused unchanged on retry.
     */
    private byte[] mFirmware;

    /**
     * Created with the no-argument Handler constructor while the activity is built on the main
     * thread, so handleMessage runs there and may touch views even when messages come from
     * background event callbacks. The string objects attached to messages are not read here.
     */
    private Handler infoHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == MSG_SUCCESS){
                showSuccessView();
            } else if(msg.what == MSG_PROGRESS){
                pb_ota.setProgress(progress);
            }  else if(msg.what == MSG_FAIL){
                showFailView();
            }
        }
    };

    private void createUpdateInfo(){
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("device");
        if (deviceInfo == null) return;
        mCurrentDevice = deviceInfo;
    }

    @Override
    protected void initView() {
        //绑定控件
        iv_update = findViewById(R.id.iv_update);
        ll_version = findViewById(R.id.ll_version);
        // Version row, tips and button stay hidden until the check or download result picks which
        // view to show.
        ll_version.setVisibility(View.GONE);
        pb_ota = findViewById(R.id.pb_ota);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_latest_version = findViewById(R.id.tv_latest_version);
        tv_update_result = findViewById(R.id.tv_update_result);
        tv_update_tips = findViewById(R.id.tv_update_tips);
        tv_update_tips.setVisibility(View.GONE);
        btn_update = findViewById(R.id.btn_update);
        btn_update.setVisibility(View.GONE);

        //绑定点击事件
        btn_update.setOnClickListener(this);
    }

    /**
     * Reached only after the firmware has been downloaded and read, so an UPDATE click always has
     * a binary to send.
     */
    @SuppressLint("ResourceType")
    private void showNeedUpdateView(){
        ll_version.setVisibility(View.VISIBLE);
        tv_update_tips.setVisibility(View.VISIBLE);
        tv_update_tips.setTextColor(getResources().getColor(R.color.red));
        tv_current_version.setText(BleUtils.getVersionString(mCurrentDevice.softwareVersion));
        tv_latest_version.setText(mLatestSoftVersion);
        // The button's label doubles as its state: onClick compares this text to decide whether to
        // start an update, confirm success or retry.
        btn_update.setText(getResources().getString(R.string.UPDATE));
        btn_update.setVisibility(View.VISIBLE);
    }

    /**
     * Shown both when the device is already current and, through doHttpFailAction, after any
     * network or parse failure.
     */
    private void showNoneUpdateView(){
        ll_version.setVisibility(View.GONE);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText(getResources().getString(R.string.the_latest_version));
        tv_update_tips.setVisibility(View.VISIBLE);
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText(getResources().getString(R.string.current_version)+
                BleUtils.getVersionString(mCurrentDevice.softwareVersion));
        btn_update.setVisibility(View.GONE);
    }

    @SuppressLint("ResourceType")
    private void showUpdatingView(){
        iv_update.setImageResource(R.mipmap.firmware);
        ll_version.setVisibility(View.GONE);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText(getResources().getString(R.string.updating));
        tv_update_tips.setTextColor(getResources().getColor(R.color.red));
        tv_update_tips.setText(getResources().getString(R.string.upgrade));
        pb_ota.setVisibility(View.VISIBLE);
        // Resets the bar so a retry starts from zero instead of the last progress reached.
        pb_ota.setProgress(0);
        btn_update.setVisibility(View.GONE);
    }

    @SuppressLint("ResourceType")
    private void showSuccessView(){
        iv_update.setImageResource(R.mipmap.firmware_cg);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText(getResources().getString(R.string.succeed));
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText(getResources().getString(R.string.already));
        pb_ota.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        // Relabels the same button so the next click takes the OK branch and returns to
        // MainActivity.
        btn_update.setText(getResources().getString(R.string.ok));
    }

    @SuppressLint("ResourceType")
    private void showFailView(){
        iv_update.setImageResource(R.mipmap.firmware_sb);
        tv_update_result.setVisibility(View.VISIBLE);
        tv_update_result.setText(getResources().getString(R.string.update_failed));
        tv_update_tips.setTextColor(getResources().getColor(R.color.color_white_50));
        tv_update_tips.setText(getResources().getString(R.string.reason_for_fail));
        pb_ota.setVisibility(View.GONE);
        btn_update.setVisibility(View.VISIBLE);
        // Relabelling to retry lets the next click start another OTA with the same device and
        // in-memory firmware, without downloading again.
        btn_update.setText(getResources().getString(R.string.retry));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // finish() only schedules the activity to close, so the service start, check request and
        // listener setup below still run in this call.
        checkBle();

        // Starts MeshService, which onClick and destory later reach through
        // MeshService.getInstance().
        initService();
        initHttpData();
        addEventListener();
    }


    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }
    /**
     *  add event listener
     */
    private void addEventListener(){
        // These three event type strings must match the case labels in performed, or events would
        // be delivered but ignored.
        BleLibApplication.getInstance().addEventListener("com.tellevan.EVENT_TYPE_PROGRESS_UPDATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.OTA_FAIL", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.OTA_SUCCESS", this);
    }

    private void initHttpData(){
        createUpdateInfo();
        checkUpdateState();
    }

    /**
     * check update state
     */
    private void checkUpdateState(){
        // The dialog is dismissed on the UI thread by doHttpFailAction, by the up-to-date branch
        // of checkCallback, or after the download succeeds.
        progressDialogShow();
        try {
            // A null Call or an IllegalArgumentException from check is treated like a network
            // failure, so the user sees the no-update view instead of a dialog that stays open.
            Call checkCall = HttpUtil.getInstance().check(mCurrentDevice, checkCallback);
            if(checkCall == null)
                doHttpFailAction();
        } catch (IllegalArgumentException e){
            Log.e(TAG, "check unknow error");
            doHttpFailAction();
        }

    }

    /**
     * download firmware bin
     * @param url firmware downloading url
     */
    private void downloadFirmware(String url){
        Log.e(TAG, "downloadFirmware: " + url);
        // Saved before the request is sent because downloadCallback derives the local file name
        // from it.
        this.url = url;
        try {
            HttpUtil.getInstance().download(url,downloadCallback);
        }  catch (IllegalArgumentException e){
            Log.e(TAG, "download unknow error");
            doHttpFailAction();
        }
    }

    private void doHttpFailAction(){
        // OkHttp callbacks run on worker threads, so dismissing the dialog and changing views must
        // be posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialogDismiss();
                showToastMsg(getResources().getString(R.string.network_error));
                showNoneUpdateView();
            }
        });
    }

    /**
     * check if bluetooth is supported by devices
     */
    private void checkBle() {
        boolean supports = LeBluetooth.getInstance().isSupport(getApplicationContext());
        if (!supports) {
            showToastMsg(getResources().getString(R.string.ble_not_support));
            finish();
        }
    }

    /**
     * init OTA service
     */
    private void initService() {
        startService(new Intent(FirmwareUpdateActivity.this, MeshService.class));

    }




    /**
     * update check callback
     */
    private okhttp3.Callback checkCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.e(TAG, "checkCallback onFailure");
            doHttpFailAction();
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            // Reads the whole response body into one string; the HTTP status code is not checked
            // here, so an error page is handled by the JSON parsing below.
            String body = response.body().string();
            if (body == null) {
                Log.e(TAG, "request fail: server status error");
                return;
            }

            List<HttpResponse> versions = new ArrayList<>();
            try {
                JsonParser parser = new JsonParser();
                JsonElement parse = parser.parse(body);
                JsonObject asJsonObject = parse.getAsJsonObject();
                // Expects a top-level object with a "version" array; a missing key yields null,
                // and iterating it throws NullPointerException, which the RuntimeException catch
                // turns into the failure path along with malformed JSON.
                JsonArray versionArray = asJsonObject.getAsJsonArray("version");

                Gson gson = new Gson();
                Log.e(TAG, "result: " + body);
                for (JsonElement versionJson : versionArray) {
                    //使用GSON，直接转成Bean对象
                    HttpResponse version = gson.fromJson(versionJson, HttpResponse.class);
                    versions.add(version);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response invalid");
                doHttpFailAction();
                return;
            }

            // A well-formed but empty "version" array is also treated as a failure rather than
            // "already up to date".
            if (versions.size() == 0) {
                Log.d(TAG, "request fail: response invalid");
                doHttpFailAction();
                return;
            }

            // Only the first entry is considered; any later versions in the array are ignored.
            HttpResponse httpResponse = versions.get(0);
            int currentSoftwareVersion = mCurrentDevice.softwareVersion;
            // The range is inclusive on both ends, e.g. old_min_version 10 and old_max_version 20
            // offer an update to a device at 10, 15 or 20, while a device at 21 gets the
            // up-to-date view.
            if (httpResponse.old_min_version <= currentSoftwareVersion && httpResponse.old_max_version >= currentSoftwareVersion) {
                mLatestSoftVersion = BleUtils.getVersionString(httpResponse.newVersion);
                Log.e(TAG, "服务端有最新的bin文件可供下载");
                // Only the first profile's url is downloaded; an empty profile list or an empty
                // url ends in the failure view.
                if (httpResponse.profiles != null && httpResponse.profiles.size() > 0) {
                    List<HttpProfileResponse> profileResponses = httpResponse.profiles;
                    HttpProfileResponse profileResponse = profileResponses.get(0);
                    if (profileResponse.url != null && profileResponse.url.length()>0){
                        downloadFirmware(profileResponse.url);
                    }
                    else{
                        Log.e(TAG, "server bin url error");
                        doHttpFailAction();
                    }

                } else {
                    Log.e(TAG, "server bin url error");
                    doHttpFailAction();
                }
            } else {
                Log.e(TAG, "当前使用是最新的bin文件");
                // No download is made in this branch, so mFirmware stays null and the UPDATE
                // button is never shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogDismiss();
                        showNoneUpdateView();
                    }
                });
            }
        }
    };


    /**
     * OTA download callback
     */
    private okhttp3.Callback downloadCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.e(TAG, "downloadCallback onFailure");
            doHttpFailAction();
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            Log.e(TAG, "downloadCallback onResponse");
            // Non-2xx statuses close the response and show the failure view instead of saving an
            // error body as firmware.
            if (!response.isSuccessful()) {
                Log.e(TAG, "download bin failed");
                response.close();
                doHttpFailAction();
                return;
            }
            BufferedSink bufferedSink = null;
            try {
                String path = getApplicationContext().getFilesDir().getAbsolutePath();
                // The file is named after the text after the last slash of the address, e.g.
                // ".../fw/light_v2.bin" becomes light_v2.bin in the app's files directory, so a
                // later download with the same name overwrites it.
                File bin = new File(path,url.substring(url.lastIndexOf("/") + 1));
                bufferedSink = Okio.buffer(Okio.sink(bin));
                bufferedSink.writeAll(response.body().source());
                bufferedSink.close();
                Log.e(TAG, "download bin success");
                FileInputStream open = new FileInputStream(bin);
                // For a local file available() is used as its length, and the array is sized to
                // match before one read fills it.
                int available = open.available();
                mFirmware = new byte[available];
                open.read(mFirmware);
                open.close();
                // The UPDATE button appears only after mFirmware has been filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogDismiss();
                        showNeedUpdateView();
                    }
                });
            } catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "download bin failed");
                doHttpFailAction();
            } finally {
                if(bufferedSink!=null)
                    bufferedSink.close();
            }
        }
    };


    /**
     * destroy
     */
    @Override
    protected void destory() {
        // Removing pending messages keeps infoHandler from updating views after the activity is
        // gone; the listener is removed so the library stops calling performed.
        isComplete = true;
        infoHandler.removeCallbacksAndMessages(null);
        MeshService.getInstance().stopAndReconnnect();
        BleLibApplication.getInstance().removeEventListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so turning Bluetooth off while away prompts again on return.
        boolean enabled = LeBluetooth.getInstance().isEnabled();
        if (!enabled) {
            showBleOpenDialog();
        }
    }

    @Override
    protected String showTitle() {
        return getResources().getString(R.string.firmware);
    }

    @Override
    public void onClick(View view) {
        // The cast holds because btn_update, a TextView, is the only view registered with this
        // listener.
        TextView moreBtn = (TextView) view;
        String btnText = moreBtn.getText().toString();
        // Branch choice depends on the localized label set by the show views, so changing a string
        // resource or label must keep these comparisons in step.
        if(btnText.equals(getResources().getString(R.string.UPDATE))){
            Log.e(TAG, "onClick: UPDATE");
            if(mCurrentDevice==null)return;
            showUpdatingView();
            // A false return from startMeshOTA is routed through infoHandler so the fail view
            // appears the same way as an OTA_FAIL event.
            boolean res = MeshService.getInstance().startMeshOTA(mCurrentDevice, mFirmware);
            if(!res){
                Log.e(TAG, "UPDATE非法参数错误或者设备不在线");
                infoHandler.obtainMessage(MSG_FAIL,"OTA Fail").sendToTarget();
            }
        }
        else if(btnText.equals(getResources().getString(R.string.ok))){
            Log.e(TAG, "onClick: OK");
            showToastMsg(getResources().getString(R.string.firmware_upgrade_succeeded));
            // FLAG_ACTIVITY_CLEAR_TOP in goMainActivity brings back an existing MainActivity and
            // closes the activities above it, including this one.
            goMainActivity();
        }  else if(btnText.equals(getResources().getString(R.string.retry))){
            Log.e(TAG, "onClick: RETRY");
            showUpdatingView();
            boolean res = MeshService.getInstance().startMeshOTA(mCurrentDevice, mFirmware);
            if(!res){
                Log.e(TAG, "RETRY非法参数错误或者设备不在线");
                infoHandler.obtainMessage(MSG_FAIL,"OTA Fail").sendToTarget();
            }
        }
    }

    private void goMainActivity(){
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.EVENT_TYPE_PROGRESS_UPDATE":
                // The cast relies on the library sending a MeshOtaProgressEvent for this type; the
                // value is stored before the message so the handler reads the new value.
                progress = ((MeshOtaProgressEvent) event).getProgress();
                infoHandler.obtainMessage(MSG_PROGRESS).sendToTarget();
                Log.e(TAG, "EVENT_TYPE_PROGRESS_UPDATE PROGRESS------->:" + progress);
                break;
            case "com.tellevan.OTA_FAIL":
                Log.e(TAG, "update failed");
                infoHandler.obtainMessage(MSG_FAIL,"OTA Fail").sendToTarget();
                break;
            case "com.tellevan.OTA_SUCCESS":
                Log.e(TAG, "update success");
                // isComplete is set before the success message is queued; other event types fall
                // through the switch with no effect.
                isComplete = true;
                infoHandler.obtainMessage(MSG_SUCCESS,"OTA Complete").sendToTarget();
                break;
        }
    }
}
