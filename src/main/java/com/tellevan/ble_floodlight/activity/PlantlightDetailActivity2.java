/*
 * Drives the detail screen for one mesh grow light: power toggle, a brightness slider, and an
 * auto-off countdown of 8, 12 or 14 hours, plus a dot on the settings button when newer firmware
 * exists. Taps send commands through MeshService, and the screen mostly redraws when
 * BleLibApplication delivers the matching completion event to performed. The int status field
 * picks which panel showChoose draws. Each resume asks the device for its serial and MAC; that
 * event triggers a server version check. The check runs on a private HandlerThread, and the dot is
 * shown back on the UI thread.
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.CountDownProgressBar;
import com.tellevan.ble_floodlight.view.progress.RectProgress;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.HttpResponse;
import com.tellevan.blelibrary.utils.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

@Layout(R.layout.layout_activity_plant_light_detail)
public class PlantlightDetailActivity2 extends BaseActivity implements EventListener<String> {
    private LinearLayout llLightBg;
    private ImageView ivBack, ivLightTurn, ivLightBrightness, ivLightPreset;
    ImageView ivSelect8, ivSelect12, ivSelect14;
    private View llLightTurn, llLightBrightness, llLightPreset, viewClose, viewBrightness, viewPreset;
    private TextView txCountdownNum, tvLightTurn, tvLightBrightness, tvLightColor, tvLightPreset, tv_red_pot;
    /**
     * View mode read by showChoose: 0, -1 and -2 draw the off screen, 1 the brightness panel, 2
     * the countdown panel. The power toggle maps -2 back to 2, so the panel that was open before
     * turning off comes back when turning on.
     */
    private int status;
    private DeviceInfo mCurrentDevice;
    /**
     * Two-stop gradient for the lit background, top to bottom. initData replaces both entries with
     * the purple color at alpha 0x80 and at alpha 0.
     */
    private int[] colors = new int[]{0xFF06030B, 0xFF06030B};
    private List<String> list = new ArrayList<>();
    private boolean isColor = true;
    /**
     * Last brightness percentage, seeded from the mesh record and updated on every slider move.
     */
    public int progress;
    private RectProgress rectProgress;
    private ImageView ivSetting;
    private TextView tvSwitchOn, tvSwitchOff;
    private CountDownProgressBar countdownView;
    /**
     * Drives the remaining-time text once per second. It is kept separately from countdownView's
     * sweep animation, so both must be cancelled together.
     */
    private CountDownTimer countDownTimer;
    ConstraintLayout clLightDetails, countdownCard, optsCard;
    private TextView tvName;
    private Vibrator vibrator=null;

    LinearLayout tvCountdown8, tvCountdown12, tvCountdown14;
    private TextView countdownSurplus;

    /**
     * Handler bound to handlerThread's looper; SEND_NETWORK_QUERY and SHOW_RED_POT_MSG messages
     * posted to it run one at a time off the UI thread.
     */
    private Handler deviceHandler;
    private HandlerThread handlerThread;

    /**
     * Message codes read by deviceHandler: 100 runs the firmware check, 200 shows the settings red
     * dot.
     */
    public static final int SEND_NETWORK_QUERY = 100;
    public static final int SHOW_RED_POT_MSG = 200;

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

        tvName = findViewById(R.id.tv_name);

        //倒计时
        countdownSurplus = findViewById(R.id.tv_count_down_surplus_hint);
        countdownView = findViewById(R.id.cpb_countdown);
        tvCountdown8 = findViewById(R.id.tv_countdown_8);
        tvCountdown12 = findViewById(R.id.tv_countdown_12);
        tvCountdown14 = findViewById(R.id.tv_countdown_14);
        ivSelect8 = findViewById(R.id.iv_select_8);
        ivSelect12 = findViewById(R.id.iv_select_12);
        ivSelect14 = findViewById(R.id.iv_select_14);
        tvSwitchOn = findViewById(R.id.tv_switch_on);
        tvSwitchOff = findViewById(R.id.tv_switch_off);
        countdownCard = findViewById(R.id.view_countdown);
        optsCard = findViewById(R.id.view_opts);
        txCountdownNum = findViewById(R.id.tv_count_down_number);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        DeviceInfo device =  (DeviceInfo)getIntent().getSerializableExtra("deviceInfo");
        if (device == null) {
            return;
        }
        mCurrentDevice = device;

        if(mCurrentDevice.getOnOff() == 0){
            //关闭
            status = 0;
            showChoose();
        }else{
            //开启
            status = 1;
            showChoose();
        }

        setDeviceBright();
        // The showChoose calls above run before these two assignments.
        colors[0] = ColorUtils.setAlphaComponent(getResources().getColor(R.color.purple), 0x80);
        colors[1] = ColorUtils.setAlphaComponent(getResources().getColor(R.color.purple), 0x00);

        setOnClickListeners();
        addEventListener();
        // Must come after addEventListener is fine, but before any SNMAC event can arrive, since
        // that event posts to deviceHandler.
        newHandlerThread();
    }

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
    protected void onResume() {
        super.onResume();
        if (mCurrentDevice != null){
            MeshService.getInstance().getDeviceSnMac(mCurrentDevice,1);
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            tvName.setText(deviceInfo.name != null ? deviceInfo.name : deviceInfo.macAddress);
        }
    }

    //添加监听
    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE", this);
    }

    /**
     * Creates the background thread that runs the firmware check off the UI thread. Touching
     * tv_red_pot from it would be illegal, so SHOW_RED_POT_MSG hops back with runOnUiThread.
     */
    private void newHandlerThread() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_NETWORK_QUERY:
                        Log.e(TAG, "SEND_NETWORK_QUERY");
                        checkUpdateState();
                        break;
                    case SHOW_RED_POT_MSG:
                        Log.e(TAG,"更新右上角设置按钮小红点========");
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
     * Skips the check without a device or while hwVersion is -1. An IllegalArgumentException from
     * HttpUtil.check is logged and swallowed, so no callback arrives and the dot stays hidden.
     */
    private void checkUpdateState() {
        if (mCurrentDevice == null || mCurrentDevice.hwVersion == -1) {
            return;
        }
        try {
            HttpUtil.getInstance().check(mCurrentDevice, checkCallback);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "check unknow error");
        }
    }

    /**
     * Parses the update server's reply. Failures, unparseable JSON, a missing "version" array or
     * an empty one each only log and return, leaving the stored flag untouched. Only the first
     * array entry is used.
     */
    private okhttp3.Callback checkCallback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "checkCallback onFailure");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String result = response.body().string();
            if (result == null) {
                Log.e(TAG, "request fail: server status error");
                return;
            }
            JsonArray versionArray;
            try {
                JsonParser parse = new JsonParser();
                JsonObject json = parse.parse(result).getAsJsonObject();
                versionArray = json.getAsJsonArray("version");
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            if (versionArray == null) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            Gson gson = new Gson();

            Log.e(TAG,"result: " + result);

          List<HttpResponse> version =  new ArrayList<HttpResponse>();
          for (JsonElement jsonElement : versionArray) {
                HttpResponse resp = gson.fromJson(jsonElement, HttpResponse.class);
                version.add(resp);
            }
            if (version.size() == 0) {
                Log.d(TAG, "request fail: response invalid");
                return;
            }
            HttpResponse httpResponse = version.get(0);
            int device_version = mCurrentDevice.softwareVersion;
            // Update is offered when the device's softwareVersion lies inside the entry's
            // inclusive range. Example: old_min_version 3, old_max_version 5 and device version 4
            // give needUpdate true with newVersion recorded; a device version of 6 clears the flag
            // with -1.
            if(httpResponse.old_min_version <= device_version&&httpResponse.old_max_version >= device_version){
                Log.e(TAG,"服务端有最新的bin文件可供下载");
                updateLocalUpdateFlag(true,httpResponse.newVersion);
                // Posts to deviceHandler rather than touching the view, because this callback is
                // not running on the UI thread.
                updata_red_pot_ui();
            }else{
                Log.e(TAG,"当前使用是最新的bin文件");
                updateLocalUpdateFlag(false,-1);
            }
        }
    };

    /**
     * Writes the update flag and target version into the mesh's record for this device, then
     * persists the whole mesh so DeviceSettingActivity and later launches see it.
     */
    private void updateLocalUpdateFlag(boolean needUpdate, int newDeviceVersion) {
        BleLibApplication.getInstance().getMesh().updateFirmwareState(mCurrentDevice, needUpdate, newDeviceVersion);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(PlantlightDetailActivity2.this);
    }

    /**
     * Reads brightness from the mesh's live record looked up by short address rather than from the
     * intent copy, so a change made elsewhere is shown. Every slider change sends setBrightness
     * right away, with no throttling.
     */
    private void setDeviceBright() {
        progress = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt).brightnessValue;
        rectProgress.setProgress(progress);
        tvLightBrightness.setText(progress + "%");
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int newPro, int curPro) {
                progress = newPro;
                tvLightBrightness.setText(progress + "%");
                MeshService.getInstance().setBrightness(mCurrentDevice, progress);
            }
        });
    }

    private void setOnClickListeners() {
        ivBack.setOnClickListener(v -> finish());
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "setting btn click!");
                // Passes the mesh's current record, not mCurrentDevice, so the settings screen
                // gets the freshest state, including the firmware flag written by
                // updateLocalUpdateFlag.
                DeviceInfo DeviceModel = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                startActivity(new Intent(PlantlightDetailActivity2.this, DeviceSettingActivity.class)
                        .putExtra("deviceModel", DeviceModel));
            }
        });
        // The off/on state sent is the inverse of the mesh record's onOff, not derived from
        // status. status is only flipped here, for example 2 becomes -2 and -2 becomes 2. The
        // panel is not redrawn until the DEVICE_STATE event calls showChoose.
        ivLightTurn.setOnClickListener(v -> {
            vibrator.vibrate(50);
            //0、-1、-2 为关闭状态，1、2 为开启状态
            if (status == 0 || status == -1) {
                status = 1;
            } else if (status == -2) {
                status = 2;
            } else if (status == 1) {
                status = -1;
            } else if (status == 2) {
                status = -2;
            }
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            int onOff = deviceInfo.getOnOff();
            MeshService.getInstance().setOnOff(mCurrentDevice, onOff == 1 ? 0 : 1);
        });

        ivLightBrightness.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // Already on the brightness panel, so the redraw is skipped.
            if (status == 1) {
                return;
            }
            status = 1;
            showChoose();
        });
        ivLightPreset.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 2) {
                return;
            }
            // Besides switching panels, this asks the device for its countdown. A reply with time
            // left restarts the on-screen timer at the right position.
            status = 2;
            showChoose();
            //发送查询指令
            MeshService.getInstance().getCountdownOff(mCurrentDevice);
        });

        //设置焦点事件
        tvCountdown8.setOnFocusChangeListener((v, hasFocus)-> {
            if (hasFocus) {
                ivSelect8.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText(R.string.Light_will_turn_off_in_8_hours);
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            }else{
                ivSelect8.setImageResource(R.drawable.select_n);
                countdownSurplus.setText(R.string.Light_will_turn_off_in_0_hours);
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        tvCountdown12.setOnFocusChangeListener((v, hasFocus)-> {
            if (hasFocus) {
                ivSelect12.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText(getResources().getString(R.string.Light_will_turn_off_in_12_hours));
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            }else{
                ivSelect12.setImageResource(R.drawable.select_n);
                countdownSurplus.setText(getResources().getString(R.string.Light_will_turn_off_in_0_hours));
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        tvCountdown14.setOnFocusChangeListener((v, hasFocus)-> {
            if (hasFocus) {
                ivSelect14.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText(getResources().getString(R.string.Light_will_turn_off_in_14_hours));
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            }else{
                ivSelect14.setImageResource(R.drawable.select_n);
                countdownSurplus.setText(getResources().getString(R.string.Light_will_turn_off_in_0_hours));
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        // Delays the default focus by 100 ms so the 8-hour option is selected after the views are
        // laid out.
        new Handler().postDelayed(() -> {
            tvCountdown8.requestFocus();
        },100);

        tvSwitchOn.setOnClickListener(v -> {
            if (Utils.isFastClick()) {
                return;
            }

            // Later checks overwrite time, but only one view can hold focus, so exactly one branch
            // sets it: 12 hours gives 43200 seconds.
            if (!tvCountdown8.isFocused() && !tvCountdown12.isFocused() && !tvCountdown14.isFocused()) {
                showToastMsg(getResources().getString(R.string.Please_select_lamp));
                return;
            }

            // The time is in seconds: the three options send 8, 12 and 14 hours.
            int time = 0;
            if (tvCountdown8.isFocused()) time = 8 * 60 * 60;
            if (tvCountdown12.isFocused()) time = 12 * 60 * 60;
            if (tvCountdown14.isFocused()) time = 14 * 60 * 60;
            //发送设置
            status = 2;
            // The on-screen timer is not started here; it starts when
            // SET_DEVICE_COUNTDOWNOFF_COMPLETE reports the interval the device actually accepted.
            MeshService.getInstance().setCountdownOff(mCurrentDevice, time);
        });

        tvSwitchOff.setOnClickListener(v -> {
            if (Utils.isFastClick()) {
                return;
            }

            // Only sends the request; the card switches back when
            // CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE arrives.
            MeshService.getInstance().cancelCountdownOff(mCurrentDevice);
        });

    }

    /**
     * The countdown card and options card are mutually exclusive; these two methods swap which one
     * is visible.
     */
    private void stopCountdown() {
        countdownCard.setVisibility(View.GONE);
        optsCard.setVisibility(View.VISIBLE);
    }

    private void startCountdown() {
        countdownCard.setVisibility(View.VISIBLE);
        optsCard.setVisibility(View.GONE);
    }

    /**
     * Resets the circular animation to its initial state and stops the per-second text timer;
     * leaving either running would keep updating a hidden card.
     */
    private void stopCountDownTimer() {
        countdownView.cancel();
        countdownView.setInit(false);
        countdownView.invalidate();
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Resets to the off view locally, then requests every device's state so the DEVICE_STATE event
     * can redraw with real data.
     */
    private void showTurnOffView() {
        status = 0;
        showChoose();
        //查询灯的状态
        MeshService.getInstance().getAllDeviceState();
    }

    /**
     * Runs when the local timer reaches zero, on the assumption that the device has turned itself
     * off by then.
     */
    private void showTimerStop() {
        stopCountdown();
        stopCountDownTimer();
        showTurnOffView();
    }

    /**
     * from is the starting point for the progress animation: 0.0 for a fresh countdown, or the
     * negative elapsed fraction computed in performed. The text is set immediately so the card
     * never shows stale time before the first tick. Any earlier timer is cancelled first so two
     * timers never write txCountdownNum.
     */
    private void startCountDownTimer(int seconds, double from) {
        String shortTimeString = getShortTimeStringFromSeconds(seconds);
        txCountdownNum.setText(shortTimeString);

        countdownView.cancel();
        countdownView.setInit(false);
        countdownView.invalidate();
        //设置动画时间
        countdownView.setDuration(seconds * 1000, from, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onExecute(double sweepAngle) {

            }
            @Override
            public void onFinish() {

            }
        });

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = countdown(seconds);
        countDownTimer.start();
    }

    /**
     * Ticks every 1000 ms and converts the remaining milliseconds to whole seconds by truncation,
     * so 28799600 ms shows as 28799 seconds, formatted as 07h59m59s.
     */
    private CountDownTimer countdown(long seconds) {
        return new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long mm) {
                long s = mm / 1000;
                txCountdownNum.setText(getShortTimeStringFromSeconds((int) s));
            }

            @Override
            public void onFinish() {
                txCountdownNum.setText("0 h  0 m");
                showTimerStop();
            }
        };
    }

    /**
     * Picks the shortest form with a leading non-zero unit. Example: 30000 seconds gives hours 8,
     * remainder 1200, minutes 20, seconds 0, so "08h20m00s"; 125 seconds gives "02m05s"; 9 seconds
     * gives "9s". The three ifs are disjoint for non-negative input, so the string is never null
     * there.
     */
    private String getShortTimeStringFromSeconds(int seconds) {
        int hours = seconds / 3600;
        int mm = seconds % 3600;
        int minutes = mm / 60;
        int ms = seconds % 60;
        int second = ms % 60;

        String formatString = null;
        if (hours > 0) {
            formatString = String.format("%02dh%02dm%02ds", hours, minutes, second);
        }
        if (hours == 0 && minutes > 0) {
            formatString = String.format("%02dm%02ds", minutes, second);
        }
        if (hours == 0 && minutes == 0 && second >= 0){
            formatString = String.format("%ds", second);
        }
        return formatString;
    }

    @Override
    protected void destory() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(this);

        if(countdownView != null){
            countdownView.cancel();
            countdownView.setInit(false);
            countdownView.invalidate();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    //0、-1、-2 显示关闭界面，1 显示亮度界面，2 显示倒计时界面
    private void showChoose() {
        llLightBrightness.setVisibility(View.VISIBLE);
        llLightPreset.setVisibility(View.VISIBLE);

        if (status == 0 || status == -1 || status == -2) {
            llLightBg.setBackgroundResource(R.drawable.turnon_bg_grow);
            llLightBrightness.setVisibility(View.GONE);
            llLightPreset.setVisibility(View.GONE);

            ivLightTurn.setImageResource(R.drawable.power_on);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightTurn.setText(getResources().getString(R.string.turn_on));
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));

            viewClose.setVisibility(View.VISIBLE);
            viewBrightness.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);

        } else if (status == 1) {
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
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
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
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
     * 查询服务端版本信息
     */
    private void query_server_version_info() {
        // Routes the network check to handlerThread so HttpUtil.check is never called on the UI
        // thread.
        Message msg = Message.obtain();
        msg.what = SEND_NETWORK_QUERY;
        deviceHandler.sendMessage(msg);
    }

    /**
     * 更新右上角按钮提示小红点
     */
    private void updata_red_pot_ui() {
        Message msg = Message.obtain();
        msg.what = SHOW_RED_POT_MSG;
        deviceHandler.sendMessage(msg);
    }

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE":
                DeviceInfo device_status = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取在线状态成功" + device_status.getMacAddress());
                showChoose();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE":
                DeviceInfo device_set_countdown = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调倒计时设置成功 时间总的间隔 ：" + device_set_countdown.countdownInterval);
                startCountDownTimer(device_set_countdown.countdownInterval, 0.0);
                startCountdown();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE":
                DeviceInfo device_get_countdown = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调倒计时获取成功 " + "时间剩余间隔 ："
                 + device_get_countdown.restCountdownInterval + " 总的时间间隔: " + device_get_countdown.countdownInterval);
                int totalInterval = device_get_countdown.countdownInterval;
                int remainInterval = device_get_countdown.restCountdownInterval;
                // Only resumes when time is left; the non-zero total also keeps the division below
                // from dividing by zero. Example: total 28800 and remaining 14400 give angle -0.5,
                // and the timer shows 04h00m00s.
                if (remainInterval > 0 && totalInterval != 0) {
                    double angle = -((double) (totalInterval - remainInterval) / totalInterval);
                    startCountDownTimer(device_get_countdown.restCountdownInterval, angle);
                    startCountdown();
                }
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE":
                Log.e(TAG, "performed: 回调取消倒计时成功");
                stopCountDownTimer();
                stopCountdown();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE":
                DeviceInfo device = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取snmac成功 hw " + device.hwVersion + " soft " + device.softwareVersion);
                // The dot is hidden before each check, so it reappears only if this check finds an
                // update.
                tv_red_pot.setVisibility(View.GONE);
                query_server_version_info();
                break;
        }
    }
}
