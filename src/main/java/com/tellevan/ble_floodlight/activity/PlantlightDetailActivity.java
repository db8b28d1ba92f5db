/*
 * Drives the detail screen of one mesh lamp: it shows and toggles power, brightness and a
 * countdown panel, lists two daily schedule slots, and checks a server for newer firmware. The
 * lamp arrives as a serialized DeviceInfo extra, commands go out through MeshService, and answers
 * return as string-typed events to performed, which redraws the screen. The int status picks what
 * showChoose draws, while several commands read the live record from the mesh by shortMacAdrInt
 * instead of the intent copy. The firmware check runs on a private HandlerThread: onResume
 * requests version info, its answer queues an HTTP check, and a positive result posts back to show
 * a red dot on the settings button.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.view.PlantLightScheduleDialogView;
import com.tellevan.ble_floodlight.view.progress.RectProgress;
import com.tellevan.ble_floodlight.view.swipe.SwipeLayout;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.HttpResponse;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 植物灯详情
 */
@Layout(R.layout.layout_activity_plant_light_detail)
public class PlantlightDetailActivity extends BaseActivity implements EventListener<String> {
    /**
     * Message codes for deviceHandler: this one runs the firmware HTTP check on the handler
     * thread.
     */
    public static final int SEND_NETWORK_QUERY = 100;
    /**
     * Message code that makes the handler thread post the red dot's visibility change to the UI
     * thread.
     */
    public static final int SHOW_RED_POT_MSG = 200;
    private static final String Tag = "PlantlightDetailActivity";
    private ImageView ivBack, ivLightTurn, ivLightBrightness, ivLightPreset, ivSetting;
    private TextView tvLightTurn, tvLightBrightness, tvLightColor, tvLightPreset, tv_red_pot;
    private View llLightTurn, llLightBrightness, llLightPreset;
    private LinearLayout llLightBg;
    private SwitchView timeSwitch, timeSwitch2;
    private View viewClose, viewBrightness, viewPreset;
    private RectProgress rectProgress;
    /**
     * Brightness percent last shown on the bar; set from the mesh record in setDeviceBright and
     * from every user drag.
     */
    public int progress;
    private TextView tv_time, tv_ampm, tv_time2, tv_ampm2, tvName, tvScheduleName, tvScheduleName2;
    private CardView cardView_root, cardView_root2;
    LinearLayout rl_drag_del, rl_drag_del2;
    SwipeLayout swipe, swipe2;
    /**
     * Panel state read by showChoose; the values are listed above showChoose, and the power button
     * moves between them in pairs.
     */
    private int status;

    private CountDownTimer countDownTimer;

    /**
     * The copy passed in the intent; stays null when the extra is missing, which makes onResume
     * skip its work.
     */
    private DeviceInfo mCurrentDevice;
    /**
     * Two stops of the vertical gradient used as background in the on states; initData replaces
     * both with the primary color at alpha 100 of 255.
     */
    private int[] colors = new int[]{0xff06030B, 0xff06030B};
    private PlantLightScheduleDialogView mSchedulePopup;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread's looper, so handleMessage work stays off the UI thread.
     */
    private Handler deviceHandler;
    private List<String> list = new ArrayList<>();

    private boolean isColor = true;

    private Vibrator vibrator = null;

    @Override
    protected String showTitle() {
        return null;
    }

    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void initView() {
        llLightBg = findViewById(R.id.ll_light_bg);
        ivBack = findViewById(R.id.iv_back);
        ivLightTurn = findViewById(R.id.iv_light_turn);
        ivLightBrightness = findViewById(R.id.iv_light_brightness);
        ivLightPreset = findViewById(R.id.iv_light_preset);
        llLightTurn = findViewById(R.id.ll_light_turn);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightPreset = findViewById(R.id.ll_light_preset);
        tvLightTurn = findViewById(R.id.tv_light_turn);
        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvLightColor = findViewById(R.id.tv_light_color);
        tvLightPreset = findViewById(R.id.tv_light_preset);
        viewClose = findViewById(R.id.view_close);
        viewBrightness = findViewById(R.id.view_brightness);
        viewPreset = findViewById(R.id.view_cl_countdown);
        rectProgress = findViewById(R.id.progress_seek_bar);
        ivSetting = findViewById(R.id.iv_setting);
        tv_red_pot = findViewById(R.id.tv_red_pot);
        cardView_root = findViewById(R.id.cardView_root);
        cardView_root2 = findViewById(R.id.cardView_root2);
        timeSwitch = findViewById(R.id.time_switch);
        timeSwitch2 = findViewById(R.id.time_switch2);
        tv_time = findViewById(R.id.tv_time);
        tv_ampm = findViewById(R.id.tv_time_ampm);
        tv_time2 = findViewById(R.id.tv_time2);
        tv_ampm2 = findViewById(R.id.tv_time_ampm2);
        tvName = findViewById(R.id.tv_name);
        tvScheduleName = findViewById(R.id.tv_schedule_name);
        tvScheduleName2 = findViewById(R.id.tv_schedule_name2);

        rl_drag_del = findViewById(R.id.rl_drag_del);
        rl_drag_del2 = findViewById(R.id.rl_drag_del2);
        swipe = findViewById(R.id.swipe);
        swipe2 = findViewById(R.id.swipe2);
        swipe.setSwipeEnabled(false);
        swipe2.setSwipeEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The lookup comes before the null check below so the click handlers always have a
        // vibrator to use.
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        // Without the extra nothing else is set up: no listeners, no handler thread, and no click
        // handlers.
        if (deviceInfo == null) {
            return;
        }

        mCurrentDevice = deviceInfo;

        // Both slot setups and refreshScheduleData use get(0) and get(1), so the device must carry
        // at least two scheduler entries.
        updateScheduleDataOn(mCurrentDevice);
        updateScheduleDataOff(mCurrentDevice);

        refreshScheduleData(mCurrentDevice);

        SchedulerInfo schedulerInfo0 = mCurrentDevice.getSchedulers().get(0);
        SchedulerInfo schedulerInfo1 = mCurrentDevice.getSchedulers().get(1);
        // Seeds both switches from the schedule isOn flags; refreshScheduleData above already did
        // the same through setRealData0 and setRealData1.
        timeSwitch.toggleSwitch(schedulerInfo0.isOn());
        timeSwitch2.toggleSwitch(schedulerInfo1.isOn());

        //当前是否开关灯
        if (mCurrentDevice.getOnOff() == 0) {
            status = 0;
            showChoose();
        } else {
            status = 1;
            showChoose();
        }

        setDeviceBright();

        // showChoose reads colors each time it runs; the call above used the starting dark values,
        // and later draws in states 1 and 2 use these.
        colors[0] = ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorPrimary), 100);
        colors[1] = ColorUtils.setAlphaComponent(getResources().getColor(R.color.colorPrimary), 100);

        setOnClickListeners();

        // Listeners are registered before the handler thread exists, so an event needing
        // deviceHandler that arrived in between would find it null.
        addEventListener();
        newHandlerThread();
    }

    /**
     * Redraws both schedule rows; also called with the device from a schedule-complete event, so
     * the rows then show the device's reported slots.
     */
    private void refreshScheduleData(DeviceInfo deviceInfo) {
        SchedulerInfo schedulerInfo0 = deviceInfo.getSchedulers().get(0);
        SchedulerInfo schedulerInfo1 = deviceInfo.getSchedulers().get(1);

        setRealData0(schedulerInfo0);
        setRealData1(schedulerInfo1);
    }

    /**
     * Slot 0 is the turn-on schedule: it gets the localized name, index 0, enabled, setType 1, and
     * days 0 through 6 appended to its week list without clearing it first.
     */
    private SchedulerInfo updateScheduleDataOn(DeviceInfo deviceInfo) {
        SchedulerInfo scheduler = deviceInfo.getSchedulers().get(0);
        scheduler.schedulerName = getResources().getString(R.string.turn_on);
        scheduler.isEnable = true;
        scheduler.index = 0;
        for (int i = 0; i < 7; i++) {
            scheduler.getWeekMarr().add(i);
        }
        scheduler.setType = 1;
        return scheduler;
    }

    /**
     * Slot 1 is the turn-off schedule, set up the same way with index 1; the name comes from
     * getText and is cast to String.
     */
    private SchedulerInfo updateScheduleDataOff(DeviceInfo deviceInfo) {
        SchedulerInfo scheduler = deviceInfo.getSchedulers().get(1);
        scheduler.schedulerName = (String) getResources().getText(R.string.turn_off);
        scheduler.isEnable = true;
        scheduler.index = 1;
        for (int i = 0; i < 7; i++) {
            scheduler.getWeekMarr().add(i);
        }
        scheduler.setType = 1;
        return scheduler;
    }

    /**
     * Converts the 24-hour slot time for display: hour 18, minute 30 shows "6:30" with PM, and
     * hours below 12 keep their value with AM. Minutes below 10 get a leading zero.
     */
    private void setRealData0(SchedulerInfo schedulerInfo) {
        int hours = schedulerInfo.hour;
        int ampm = 0;
        if (schedulerInfo.hour >= 12) {
            ampm = 1;
            hours = schedulerInfo.hour - 12;
        }
        tv_time.setText(hours + ":" + (schedulerInfo.minute < 10 ? "0" + schedulerInfo.minute : String.valueOf(schedulerInfo.minute)));
        tv_ampm.setText(getResources().getString(ampm == 0 ? R.string.AM : R.string.PM));
        timeSwitch.toggleSwitch(schedulerInfo.isOn);

        syncCharacterStatus0(schedulerInfo.isOn);
    }

    /**
     * Same formatting as slot 0 for the second row: hour 7, minute 5 shows "7:05" with AM, and the
     * row's text color follows isOn.
     */
    private void setRealData1(SchedulerInfo schedulerInfo) {
        int hours = schedulerInfo.hour;
        int ampm = 0;
        if (schedulerInfo.hour >= 12) {
            ampm = 1;
            hours = schedulerInfo.hour - 12;
        }
        tv_time2.setText(hours + ":" + (schedulerInfo.minute < 10 ? "0" + schedulerInfo.minute : String.valueOf(schedulerInfo.minute)));
        tv_ampm2.setText(getResources().getString(ampm == 0 ? R.string.AM : R.string.PM));
        timeSwitch2.toggleSwitch(schedulerInfo.isOn);

        syncCharacterStatus1(schedulerInfo.isOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentDevice != null) {
            // Asks the lamp for its serial, MAC and versions; the GET_DEVICE_SNMAC_COMPLETE answer
            // then starts the firmware check.
            MeshService.getInstance().getDeviceSnMac(mCurrentDevice, 1);

            // The name comes from the mesh record, so a rename in the settings screen shows when
            // this screen returns.
            DeviceInfo device = BleLibApplication.getInstance()
                    .getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);

            // Falls back to the MAC address when the lamp has no name.
            tvName.setText(device.name != null ? device.name : device.macAddress);
        }

    }

    /**
     * Every type below routes to performed; the same listener object is removed for all of them in
     * destory.
     */
    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE", this);


        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_PLANT_ACHEDULE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE", this);
    }

    private void newHandlerThread() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        // Messages arrive on the background looper; only SHOW_RED_POT_MSG touches a view, and it
        // does so through runOnUiThread because views belong to the main thread.
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_NETWORK_QUERY://查询设备最新的bin文件版本号
                        Log.e(TAG, "SEND_NETWORK_QUERY");
                        checkUpdateState();
                        break;
                    case SHOW_RED_POT_MSG:
                        Log.e(TAG, "更新右上角设置按钮小红点========");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_red_pot.setVisibility(View.VISIBLE);
                            }
                        });
                        break;
                }
            }
        };
    }

    /**
     * Runs on the handler thread; skipped while hwVersion is -1, and the SNMAC event handler
     * writes the reported hwVersion just before it queues this check.
     */
    private void checkUpdateState() {
        if (mCurrentDevice != null && mCurrentDevice.hwVersion != -1) {
            try {
                // An IllegalArgumentException thrown by check is logged and the check is dropped
                // without retry.
                HttpUtil.getInstance().check(mCurrentDevice, checkCallback);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "check unknow error");
            }
        }
    }

    /**
     * Writes the update flag and target version into the mesh record and saves the mesh, so other
     * screens can read the result.
     */
    private void updateLocalUpdateFlag(boolean updateFlag, int version) {
        BleLibApplication.getInstance().getMesh().updateFirmwareState(mCurrentDevice, updateFlag, version);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    /**
     * OkHttp callback; it runs on an OkHttp worker thread, which is why the red dot goes through
     * deviceHandler and runOnUiThread.
     */
    private Callback checkCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "checkCallback onFailure");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Reads the whole body as one string; the body can be read only once.
            String result = response.body().string();
            if (result == null) {
                Log.e(TAG, "request fail: server status error");
                return;
            }
            JsonArray array;
            try {
                // Expects a JSON object holding a "version" array; malformed text or a non-object
                // top level throws a RuntimeException, caught below.
                array = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("version");
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            // getAsJsonArray gives null when the "version" member is absent.
            if (array == null) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            Gson gson = new Gson();
            Log.e(TAG, "result: " + result);
            List<HttpResponse> responses = new ArrayList<>();
            // Each array element maps to one HttpResponse; only the first is used below.
            for (JsonElement element : array) {
                HttpResponse response1 = gson.fromJson(element, HttpResponse.class);
                responses.add(response1);
            }
            if (responses.size() == 0) {
                Log.d(TAG, "request fail: response invalid");
                return;
            }

            HttpResponse resp = responses.get(0);
            int version = mCurrentDevice.softwareVersion;
            // Inclusive range check: with old_min_version 3 and old_max_version 5, software
            // version 4 stores true with newVersion and shows the dot, while version 6 stores
            // false with version -1.
            if (resp.old_min_version <= version && resp.old_max_version >= version) {
                Log.e(TAG, "服务端有最新的bin文件可供下载");
                updateLocalUpdateFlag(true, resp.newVersion);
                //更新右上角小红点
                updata_red_pot_ui();
            } else {
                Log.e(TAG, "当前使用是最新的bin文件");
                updateLocalUpdateFlag(false, -1);
            }

        }
    };

    /**
     * Reads brightness from the mesh record, not the intent copy, so the bar opens at the lamp's
     * last known value.
     */
    private void setDeviceBright() {
        DeviceInfo deviceModel = BleLibApplication.getInstance()
                .getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        progress = deviceModel.brightnessValue;

        rectProgress.setProgress(progress);
        tvLightBrightness.setText(progress + "%");
        // Each change reported by the bar sends one setBrightness command, so a drag can send many
        // in a row.
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int value, int fromUser) {
                progress = value;
                tvLightBrightness.setText(progress + "%");
                MeshService.getInstance().setBrightness(mCurrentDevice, progress);
            }
        });
    }

    private void setOnClickListeners() {
        // The settings screen gets the mesh record, not the intent copy, so it sees saved update
        // flags and names.
        ivBack.setOnClickListener(v -> finish());
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "setting btn click!");
                DeviceInfo deviceModel = BleLibApplication.getInstance()
                        .getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                startActivity(new Intent(PlantlightDetailActivity.this, DeviceSettingActivity.class).
                        putExtra("deviceModel", deviceModel));
            }
        });
        // Flips status between each off value and its on partner: 0 or -1 goes to 1, 1 to -1, 2 to
        // -2 and -2 to 2, so the panel in use before turning off comes back on turning on.
        ivLightTurn.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // No showChoose here; the screen redraws when the device-state event reaches
            // performed, which reads the new status.
            if (status == 0 || status == -1) {
                status = 1;
            } else if (status == -2) {
                status = 2;
            } else if (status == 1) {
                status = -1;
            } else if (status == 2) {
                status = -2;
            }
            DeviceInfo deviceModel = BleLibApplication.getInstance()
                    .getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            // The command inverts the mesh record's on-off value: 1 sends 0, anything else sends
            // 1.
            MeshService.getInstance().setOnOff(mCurrentDevice, deviceModel.getOnOff() == 1 ? 0 : 1);
        });
        ivLightBrightness.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // Already on the brightness panel, so the tap does nothing beyond the vibration.
            if (status == 1) {
                return;
            }

            // Switches panels without sending any command, so this can show the brightness panel
            // while the lamp is off.
            status = 1;
            showChoose();
        });
        ivLightPreset.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 2) {
                return;
            }

            status = 2;
            showChoose();
            // The countdown answer arrives in performed, which starts the local timer from the
            // remaining seconds.
            MeshService.getInstance().getCountdownOff(mCurrentDevice);
        });

        cardView_root.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // A new dialog is built on each tap so it shows the mesh's current copy of the chosen
            // slot.
            initSchedulePopup(0);
            mSchedulePopup.show();
        });
        cardView_root2.setOnClickListener(v -> {
            vibrator.vibrate(50);
            initSchedulePopup(1);
            mSchedulePopup.show();
        });

        // Each switch change recolors its row, then enables the slot on the lamp or deletes it.
        timeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                timeSwitch.toggleSwitch(true);
                syncCharacterStatus0(true);
                scheduleSwitchOn(0);

            }

            @Override
            public void toggleToOff(SwitchView view) {
                timeSwitch.toggleSwitch(false);
                syncCharacterStatus0(false);
                scheduleSwitchOff(0);
            }
        });

        timeSwitch2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                timeSwitch2.toggleSwitch(true);
                syncCharacterStatus1(true);
                scheduleSwitchOn(1);

            }

            @Override
            public void toggleToOff(SwitchView view) {
                timeSwitch2.toggleSwitch(false);
                syncCharacterStatus1(false);
                scheduleSwitchOff(1);
            }
        });

        // The delete area clears slot 0 on the lamp, then closes the row's swipe view.
        rl_drag_del.setOnClickListener(v -> {
            clearSchedule(0);
            swipe.close();
        });
        rl_drag_del2.setOnClickListener(v -> {
            clearSchedule(1);
            swipe2.close();
        });
    }

    /**
     * Full white text marks an active slot; inactive slots use the color_white_50 resource.
     */
    private void syncCharacterStatus0(boolean isOn) {
        if (isOn) {
            tvScheduleName.setTextColor(getResources().getColor(R.color.color_white));
            tv_time.setTextColor(getResources().getColor(R.color.color_white));
            tv_ampm.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvScheduleName.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_time.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_ampm.setTextColor(getResources().getColor(R.color.color_white_50));
        }
    }

    private void syncCharacterStatus1(boolean isOn) {
        if (isOn) {
            tvScheduleName2.setTextColor(getResources().getColor(R.color.color_white));
            tv_time2.setTextColor(getResources().getColor(R.color.color_white));
            tv_ampm2.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvScheduleName2.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_time2.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_ampm2.setTextColor(getResources().getColor(R.color.color_white_50));
        }
    }

    /**
     * A slot whose hour and minute are both zero, the state clearSchedule leaves behind, gets its
     * switch disabled.
     */
    private void initSwitchButtonEnable() {
        SchedulerInfo scheduleInfo = mCurrentDevice.getSchedulers().get(0);
        if (scheduleInfo.getHour() == 0 && scheduleInfo.getMinute() == 0) {
            timeSwitch.setEnabled(false);
        } else {
            timeSwitch.setEnabled(true);
        }
        SchedulerInfo scheduleInfo1 = mCurrentDevice.getSchedulers().get(1);
        if (scheduleInfo1.getHour() == 0 && scheduleInfo1.getMinute() == 0) {
            timeSwitch2.setEnabled(false);
        } else {
            timeSwitch2.setEnabled(true);
        }
    }

    /**
     * Clears the intent copy's slot: off and 00:00, then sends that slot to the lamp.
     */
    private void clearSchedule(int index) {
        SchedulerInfo timerInfo = mCurrentDevice.getSchedulers().get(index);
        timerInfo.isOn = false;
        timerInfo.setHour(0);
        timerInfo.setMinute(0);
        MeshService.getInstance().setSchedule(mCurrentDevice, timerInfo);
    }

    /**
     * Sends the mesh record's slot with opType 1 for slot 0 and 0 for slot 1.
     */
    private void scheduleSwitchOn(int index) {
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        SchedulerInfo rouse = deviceInfo.getSchedulers().get(index);
        if (index == 0) {
            rouse.opType = 1;
        } else {
            rouse.opType = 0;
        }
        MeshService.getInstance().setSchedule(mCurrentDevice, rouse);
    }

    private void scheduleSwitchOff(int index) {
        // The delete command takes a one-based schedule number, so slot 0 is sent as 1 and slot 1
        // as 2.
        MeshService.getInstance().deleteSchdule(mCurrentDevice, index + 1);
        updateDeleteType(index, 1);
    }

    /**
     * Stores deleteType on the mesh record's slot and saves the mesh; a negative index, unknown
     * device or empty slot ends it without saving.
     */
    private void updateDeleteType(int index, int deleteType) {
        if (index < 0)
            return;
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        if (deviceInfo == null)
            return;
        SchedulerInfo rouse = deviceInfo.getSchedulers().get(index);
        if (rouse == null)
            return;
        rouse.deleteType = deleteType;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    /**
     * Matches the device by MAC address among the user's devices; if several match the last one
     * wins, and if none match mSchedulePopup keeps its previous value.
     */
    private void initSchedulePopup(int index) {
        List<DeviceInfo> deviceModels = BleLibApplication.getInstance().getMesh().getMyDevices();
        for (int i = 0; i < deviceModels.size(); i++) {
            if (deviceModels.get(i).macAddress.equals(mCurrentDevice.macAddress)) {
                mSchedulePopup = new PlantLightScheduleDialogView(this, deviceModels.get(i), index, new PlantLightScheduleDialogView.SelectGroupListener() {
                    @Override
                    public void onSelected() {
                    }
                });
            }
        }
    }

    /**
     * Cancels any running timer; the field still holds it afterward.
     */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Returns to the turned-off panel and asks every device for its state, whose event then
     * redraws again.
     */
    private void showTurnOffView() {
        status = 0;
        showChoose();
        MeshService.getInstance().getAllDeviceState();//获取当前开关灯状态
    }

    private void showTimerStop() {
        stopCountDownTimer();
        showTurnOffView();
    }

    /**
     * Cancelling first keeps a single timer running when set and get answers come back to back.
     */
    private void startCountDownTimer(int total, double ratio) {
        stopCountDownTimer();
        countDownTimer = countdown(total);
        countDownTimer.start();
    }

    private CountDownTimer countdown(long total) {
        // total is in seconds: 90 gives a 90 000 ms timer ticking every 1000 ms.
        return new CountDownTimer(total * 1000, 1000) {// 参数一毫秒计，次参数为间隔毫秒数
            public void onTick(long millisUntilFinished) {//当前剩余的毫秒数
                long ms = millisUntilFinished / 1000;

            }

            public void onFinish() {
                // When the count reaches zero the screen switches to the off panel.
                showTimerStop();
            }

        };
    }

    /**
     * Quits the background looper, unregisters this listener from every event type, and cancels
     * the countdown.
     */
    @Override
    protected void destory() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * -2表示倒计时关灯。
     * -1表示开关关灯。
     * 0表示灯一直处于关闭状态。
     * 1表示开关开灯。
     * 2表示设置倒计时开灯。
     */

    private void showChoose() {//状态改变后
        // Both option rows are made visible first so the on states start from a shown layout; the
        // off states then hide them.
        llLightBrightness.setVisibility(View.VISIBLE);
        llLightPreset.setVisibility(View.VISIBLE);
        // Each off value, whether plain, by switch or by countdown, draws the same turn-on panel.
        if (status == 0 || status == -1 || status == -2) {
            llLightBg.setBackgroundResource(R.drawable.turnon_bg_grow);
            llLightBrightness.setVisibility(View.GONE);
            llLightPreset.setVisibility(View.GONE);
            ivLightTurn.setImageResource(R.drawable.power_on);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightTurn.setText(getResources().getText(R.string.turn_on));
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            viewClose.setVisibility(View.VISIBLE);
            viewBrightness.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
        } else if (status == 1) {
            // A new gradient is built each time from the current colors array.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(drawable);
            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_s);
            ivLightPreset.setImageResource(R.drawable.countdown_n);

            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText(getResources().getText(R.string.turn_off));
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));


            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.VISIBLE);
            viewPreset.setVisibility(View.GONE);

        } else if (status == 2) {
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(drawable);
            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightPreset.setImageResource(R.drawable.countdown_s);

            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText(getResources().getText(R.string.turn_off));
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));

            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);
            viewPreset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queues the firmware check on the handler thread; Message.obtain takes a message from the
     * shared pool.
     */
    private void query_server_version_info() {
        Message message = Message.obtain();
        message.what = SEND_NETWORK_QUERY;
        deviceHandler.sendMessage(message);
    }

    /**
     * Called from the OkHttp thread; the handler thread then posts the visibility change to the UI
     * thread.
     */
    private void updata_red_pot_ui() {
        Message message = Message.obtain();
        message.what = SHOW_RED_POT_MSG;
        deviceHandler.sendMessage(message);
    }

    /**
     * Events for this listener arrive by type string; each case casts to MeshEvent to read the
     * device.
     */
    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE":
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取在线状态成功" + deviceInfo.getMacAddress());
                // Redraws from the current status; the power button changed status before sending
                // its command.
                showChoose();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE":
                deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调倒计时设置成功 时间总的间隔 ：" + deviceInfo.countdownInterval);
                // A freshly set countdown runs for its full interval, in seconds.
                startCountDownTimer(deviceInfo.countdownInterval, 0);
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE":
                deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调倒计时获取成功 时间剩余间隔 ：" + deviceInfo.restCountdownInterval + " 总的时间间隔: " + deviceInfo.countdownInterval);
                int totalCountdowntime = deviceInfo.countdownInterval;
                int restCountdowntime = deviceInfo.restCountdownInterval;
                // Starts only when time is left and the total is non-zero, which keeps the
                // fraction below from dividing by zero; total 600 with 150 left runs a 150 s timer
                // and passes -(450/600) = -0.75.
                if (restCountdowntime > 0 && totalCountdowntime != 0) {
                    startCountDownTimer(deviceInfo.restCountdownInterval, -((totalCountdowntime - restCountdowntime) / (double) totalCountdowntime));
                }
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE":
                Log.e(TAG, "performed: 回调取消倒计时成功");
                stopCountDownTimer();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE":
                deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取snmac成功 hw " + deviceInfo.hwVersion + " soft " + deviceInfo.softwareVersion);
                // The answer's versions are in the mesh's record of the lamp; this screen holds the
                // copy it was started with, which the firmware check reads.
                mCurrentDevice.hwVersion = deviceInfo.hwVersion;
                mCurrentDevice.softwareVersion = deviceInfo.softwareVersion;
                // The dot is hidden until the new server check decides again.
                tv_red_pot.setVisibility(View.GONE);
                query_server_version_info();
                break;

            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE":
                deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 植物灯回调设置定时任务成功" + deviceInfo.getMacAddress());
                // Redraws both rows from the device in the event, not from mCurrentDevice.
                refreshScheduleData(deviceInfo);
                break;

        }
    }
}
