/*
 * Shows the control screen for one lighting group and sends its commands over BLE. initView binds
 * the views and runs ARouter injection. initData then restores the selected tab from MMKV, loads
 * the stored devices from LitePal, connects to one of them and starts a background HandlerThread.
 * Button, slider and picker actions post Message codes to deviceHandler, which writes the matching
 * group command on that thread and sets int_write to say how the next reply is handled. Replies
 * reach onReceivedValue: after the netkey write they trigger a device-state query, and a status
 * reply is decoded into the stored device row. The field status (0–4) picks which panel showChoose
 * displays, filtered by the firmware types of the group's devices.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.blelibrary.ble.BleCommand;
import com.gcssloop.color_picker.ColorPicker;
import com.gcssloop.widget.ArcSeekBar;
import com.gcssloop.widget.BubbleSeekBar;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.LightPresetAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.ble.vo.DeviceStatus;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.ble_floodlight.view.CountDownProgressBar;
import com.tellevan.bleFloodlight.model.RemoveLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.bleFloodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupViewModel;
import com.tellevan.bleFloodlight.viewmodel.LightViewModel;
import com.tellevan.bleFloodlight.vo.GroupInfo;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Passes itself to BleManageUtils as the BleManageListener, so connection events arrive through
 * openNotify, onDisconnected and onReceivedValue below.
 */
@Layout(R.layout.layout_activity_group_detail)
public class GroupDetailActivity extends BaseActivity implements BleManageListener {

    private LinearLayout llLightBg;
    private ImageView ivBack;
    private ImageView ivLightTurnOn;
    private TextView tvLightTurnOn;
    private ImageView ivLightTurnOff;
    private TextView tvLightTurnOff;
    private LinearLayout llLightTurnOn;
    private LinearLayout llLightTurnOff;
    private ImageView ivLightBrightness;
    private ImageView ivLightColor;
    private ImageView ivLightPreset;
    private ImageView ivLightCountdown;
    private View llLightBrightness;
    private View llLightColor;
    private View llLightPreset;
    private View llLightCountdown;
    private TextView btnEditGroup;
    private View llGroupEditGroup;

    private TextView tvLightBrightness;
    private TextView tvLightColor;
    private TextView tvLightPreset;

    private View viewBrightness;
    private View viewColor;
    private View viewPreset;
    private View viewDelayOff;
    private ColorPicker picker;
    private BubbleSeekBar bubbleSeekBar;
    private RecyclerView recyclerView;

    private LightPresetAdapter lightPresetAdapter;

    private ImageView ivColorSwitch;
    private ArcSeekBar mArcSeekBar;
    private TextView tvColorTemperatureProgress;
    /**
     * The default MMKV instance holds "groupstatus", the last selected tab, and "COUNTDOWNGROUP",
     * the seconds of the last countdown started here.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    /**
     * A two-stop gradient for the background. colors[0] is the chosen color at alpha 128 and
     * colors[1] the same color at alpha 0; colors[0] is also the value sent by the color command.
     * Both start as the same opaque dark value.
     */
    private int[] colors = {0xFF06030B, 0xFF06030B};
    private List<String> list = new ArrayList<>();
    /**
     * True while the color picker is shown, false while the color-temperature arc is shown;
     * toggled by ivColorSwitch.
     */
    private boolean isColor = true;
    private ImageView ivSetting;
    private ImageView ivClock;
    private TextView tvName;
    private TextView countdownSurplus;
    private CountDownProgressBar countdownView;
    private TextView txCountdownNum;
    LinearLayout tvCountdown8;
    LinearLayout tvCountdown12;
    LinearLayout tvCountdown14;
    ImageView ivSelect8;
    ImageView ivSelect12;
    ImageView ivSelect14;
    private TextView tvSwitchOn;
    private TextView tvSwitchOff;
    ConstraintLayout countdownCard;
    ConstraintLayout optsCard;
    // 0/1 brightness, 2 color, 3 preset, 4 countdown
    private int status;
    /**
     * Filled from the Intent extra "groupId". Every group command parses it with Integer.valueOf,
     * so it must hold a decimal number.
     */
    public String groupId;

    /**
     * Filled from Intent extras. A progress of 0 is raised to 1 in initChangeListener, a color of
     * 0 keeps the default gradient, and position is only passed on to the group settings screen.
     */
    public int progress, color, position;

    @Override
    protected void initView() {
        // Injection must run first, because initData reads color, progress and groupId, which are
        // only set once the generated syringe copies the extras.
        ARouter.getInstance().inject(this);
        llLightBg = findViewById(R.id.ll_light_bg);
        ivBack = findViewById(R.id.iv_back);
        ivLightTurnOn = findViewById(R.id.iv_light_turn_on);
        tvLightTurnOn = findViewById(R.id.tv_light_turn_on);
        ivLightTurnOff = findViewById(R.id.iv_light_turn_off);
        tvLightTurnOff = findViewById(R.id.tv_light_turn_off);
        llLightTurnOn = findViewById(R.id.ll_light_turn_on);
        llLightTurnOff = findViewById(R.id.ll_light_turn_off);
        ivLightBrightness = findViewById(R.id.iv_light_brightness);
        ivLightColor = findViewById(R.id.iv_light_color);
        ivLightPreset = findViewById(R.id.iv_light_preset);
        ivLightCountdown = findViewById(R.id.iv_light_countdown);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightColor = findViewById(R.id.ll_light_color);
        llLightPreset = findViewById(R.id.ll_light_preset);
        llLightCountdown = findViewById(R.id.ll_light_countdown);
        btnEditGroup = findViewById(R.id.btn_edit_group);
        llGroupEditGroup = findViewById(R.id.ll_group_edit_group);

        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvLightColor = findViewById(R.id.tv_light_color);
        tvLightPreset = findViewById(R.id.tv_light_preset);

        viewBrightness = findViewById(R.id.view_brightness);
        viewColor = findViewById(R.id.view_color);
        viewPreset = findViewById(R.id.view_preset);
        viewDelayOff = findViewById(R.id.view_delay_off);

        picker = findViewById(R.id.color_picker);
        bubbleSeekBar = findViewById(R.id.bubble_seek_bar);
        recyclerView = findViewById(R.id.recycler_view);

        ivColorSwitch = findViewById(R.id.iv_color_switch);
        mArcSeekBar = findViewById(R.id.arc_seek_bar);
        tvColorTemperatureProgress = findViewById(R.id.tv_color_temperature_progress);

        ivSetting = findViewById(R.id.iv_setting);
        ivClock = findViewById(R.id.iv_clock);

        tvName = findViewById(R.id.tv_name);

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
        optsCard = findViewById(R.id.view_opts_countdown);
        txCountdownNum = findViewById(R.id.tv_count_down_number);
    }

    /**
     * Created in initData with this activity as both context and listener; disConnectAll is called
     * on it in destory.
     */
    private IBleManage iBleManage;

    @Override
    protected void initData(Bundle bundle) {
        // Registered here for removeLightEvent and unregistered in destory.
        EventBus.getDefault().register(this);
        iBleManage = new BleManageUtils(this, this);
        // Restores the tab that showChoose saved last time, or 0 (brightness) on first use.
        status = mmkv.decodeInt("groupstatus", 0);
        // A color of 0 from the Intent counts as no color, so both gradient stops keep their dark
        // default.
        if (color != 0) {
            colors[0] = ColorUtils.setAlphaComponent(color, 128);
            colors[1] = ColorUtils.setAlphaComponent(color, 0);
        }
        // Order matters: getFromDataBase fills listDevice, which getConnectDevice reads, and
        // getConnectDevice sets tableDevice, which initIconSetting reads.
        setOnClickListeners();
        getFromDataBase();
        initPresetGrid();
        showChoose();
        initViewClick();
        initChangeListener();
        getConnectDevice();
        initIconSetting();

        tvName.setText(getGroupInfo().getName().trim());

        // Commands are written on this background looper, so BLE writes run off the main thread
        // and are handled one at a time in posting order.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Each case sets int_write before it writes. With 0, the next reply on handle 0
                // triggers the device-state query. With 1, the reply is checked for a status
                // opcode.
                int message = msg.what;
                switch (message) {
                    // INT_BIND is posted by openNotify. Its netkey write runs with int_write 0, so
                    // its reply starts SEND_DEVICEINFO.
                    case INT_BIND:
                        int_write = 0;
                        //设置netkey
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                    case SEND_DEVICEINFO:
                        int_write = 1;
                        // The state query is addressed to the unicast address of the tableDevice
                        // chosen in getConnectDevice.
                        byte[] bytes1 = BleCommand.getDeviceStateData(ActivityUtils.toBytes(tableDevice.getUnicast_address()), 2);
                        iBleManage.writeData(bytes1);
                        break;
                    case SEND_TURNON:
                        int_write = 0;
                        // groupId is parsed as a decimal integer on each command. The on, off,
                        // brightness, color, CCT and scene commands all target the group, not a
                        // single device.
                        GroupViewModel.onTurnOn(iBleManage, Integer.valueOf(groupId));
                        break;
                    case SEND_TURNOFF:
                        int_write = 0;
                        GroupViewModel.onTurnOff(iBleManage, Integer.valueOf(groupId));
                        break;
                    case SEND_BRIGHTNESS:
                        int_write = 0;
                        // The brightness is read from the seek bar at the moment the message is
                        // handled, not from the progress field.
                        GroupViewModel.onTurnBrightness(iBleManage, Integer.valueOf(groupId), bubbleSeekBar);
                        break;
                    case SEND_COLOR:
                        int_write = 0;
                        // Sends colors[0] as it stands when the message is handled, with the alpha
                        // of 128 that the picker listener applies.
                        GroupViewModel.onTurnColor(iBleManage, Integer.valueOf(groupId), colors[0]);
                        break;
                    case SEND_CCT:
                        int_write = 0;
                        // The color temperature is the arc seek bar's current progress, in the
                        // range 0–100 set in initChangeListener.
                        GroupViewModel.onTurnCCT(iBleManage, Integer.valueOf(groupId), mArcSeekBar.getProgress());
                        break;
                    case SEND_SCENE:
                        int_write = 0;
                        // pos is the 1-based preset number set by a grid click, and -1 until a
                        // preset has been tapped.
                        GroupViewModel.onTurnScene(iBleManage, Integer.valueOf(groupId), pos);
                        break;
                    case SEND_COUNTDOWN_START_GROUP:
                        int_write = 1;
                        // arg1 carries the countdown length in seconds, for example 28800 for the
                        // 8-hour option.
                        int arg1 = msg.arg1;
                        LightViewModel.onCountDownGroupStart(groupId, iBleManage, arg1);
                        break;
                    case SEND_COUNTDOWN_STOP_GROUP:
                        int_write = 1;
                        LightViewModel.onCountDownGroupStop(groupId, iBleManage);
                        break;
                }
            }
        };
    }

    int pos = -1;

    /**
     * Searches the in-memory group list for the entry whose id equals groupId and returns null
     * when none matches. The list from the LiveData must be non-null for the loop to run.
     */
    private GroupInfo getGroupInfo() {
        List<GroupInfo> list = GroupDataManager.get().getGroupListLiveData().getValue();
        GroupInfo groupInfo;
        for (int i = 0; i < list.size(); i++) {
            groupInfo = list.get(i);
            if (groupInfo.getId().equals(groupId)) {
                return groupInfo;
            }
        }
        return null;
    }

    private void initIconSetting() {
        // Hides the settings button for the group whose id string is "49152".
        if ("49152".equals(groupId)) {
            ivSetting.setVisibility(View.GONE);
        }
        // The clock button is hidden for fwType 24839 and shown otherwise. tableDevice is null
        // when no device is stored, and the clock is then shown.
        if (tableDevice != null && tableDevice.getFwType() == 24839) {
            ivClock.setVisibility(View.GONE);
        } else {
            ivClock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each countdown choice is selected by focus rather than by click, and the focused option is
     * the one used. A focus change sets status to 4 but does not call showChoose.
     */
    private void setOnClickListeners() {
        //Countdown
        tvCountdown8.setOnFocusChangeListener((v, hasFocus) -> {
            status = 4;
            if (hasFocus) {
                ivSelect8.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 8 hours");
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect8.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0" + " hours");
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });
        tvCountdown12.setOnFocusChangeListener((v, hasFocus) -> {
            status = 4;
            if (hasFocus) {
                ivSelect12.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 12 hours");
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect12.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0" + " hours");
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });
        tvCountdown14.setOnFocusChangeListener((v, hasFocus) -> {
            status = 4;
            if (hasFocus) {
                ivSelect14.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 14 hours");
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect14.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0" + " hours");
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });
        // Requests focus for the 8-hour option 100 ms later, so a countdown can be started without
        // choosing first.
        new Handler().postDelayed(() -> tvCountdown8.requestFocus(), 100);
        tvSwitchOn.setOnClickListener(v -> {
            status = 4;
            // When no option has focus, a toast is shown and nothing is sent.
            if (!tvCountdown8.isFocused() && !tvCountdown12.isFocused() && !tvCountdown14.isFocused()) {
                ToastUtils.showShort("Please select first!");
                return;
            }
            int countdownTotalTimeInSeconds = 0;
            // Hours are converted to seconds: 8 × 3600 = 28800, 12 × 3600 = 43200 and 14 × 3600 =
            // 50400. Only one view can hold focus, so only one of these assignments applies.
            if (tvCountdown8.isFocused()) countdownTotalTimeInSeconds = 28800;
            if (tvCountdown12.isFocused()) countdownTotalTimeInSeconds = 43200;
            if (tvCountdown14.isFocused()) countdownTotalTimeInSeconds = 50400;
            mmkv.encode("COUNTDOWNGROUP", countdownTotalTimeInSeconds);
            // Starts the local ring and text timer from zero elapsed time, then startCountdown
            // swaps in the countdown card and posts the group start command.
            startCountDownTimer(countdownTotalTimeInSeconds, 0.0);
            startCountdown(countdownTotalTimeInSeconds);
        });
        tvSwitchOff.setOnClickListener(v -> {
            status = 4;
            // Cancels the local timers, shows the options card again and posts the group stop
            // command. status stays 4, so the countdown tab remains selected.
            stopCountDownTimer();
            countdownCard.setVisibility(View.GONE);
            optsCard.setVisibility(View.VISIBLE);
            message_send_countdown_stop();
        });
    }

    /**
     * Runs two timers for the same length: the ring view, given the duration in milliseconds, and
     * a CountDownTimer that updates the remaining-time text. When the ring finishes, the screen
     * returns to the options card and the brightness tab.
     */
    private void startCountDownTimer(int time, double currentTime) {
        txCountdownNum.setText("0 h  0 m");
        // Seconds become milliseconds here. For example, 50400 × 1000 = 50,400,000, which fits in
        // an int.
        countdownView.setDuration(time * 1000, currentTime, new CountDownProgressBar.OnFinishListener() {
            @Override
            public void onFinish() {
                stopCountDownTimer();
                countdownCard.setVisibility(View.GONE);
                optsCard.setVisibility(View.VISIBLE);
                // Resets status to 0, so showChoose redraws the brightness panel and saves 0 under
                // "groupstatus".
                status = 0;
                showChoose();
            }

            @Override
            public void onExecute(double currentTime) {
            }
        });
        countDownTimer = countdown(time);
        countDownTimer.start();
    }

    private CountDownTimer countDownTimer;

    /**
     * Builds a CountDownTimer that ticks every 1000 ms for time seconds. time is a long, so time *
     * 1000 is computed as a long.
     */
    private CountDownTimer countdown(long time) {
        return new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long milliseconds) {
                // Integer division drops the partial second: 28,799,500 ms becomes 28799 seconds
                // before formatting.
                String returnJson = StringUtils.formatTimeS(milliseconds / 1000);
                txCountdownNum.setText(returnJson);
            }

            @Override
            public void onFinish() {
                txCountdownNum.setText("0 h  0 m");
            }
        };
    }

    /**
     * Shows the running-countdown card in place of the options card, then posts the start command
     * with the seconds in arg1.
     */
    private void startCountdown(int arg1) {
        countdownCard.setVisibility(View.VISIBLE);
        optsCard.setVisibility(View.GONE);
        message_send_countdown_start(arg1);
    }

    /**
     * The null check lets this run before any timer was started. The ring is cancelled and reset
     * to its initial state either way.
     */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countdownView.cancel();
        countdownView.setInit(false);
        countdownView.invalidate();
    }

    private void initChangeListener() {
        // The picker starts at colors[0], which is the Intent color at alpha 128 or the dark
        // default.
        picker.setColor(colors[0]);
        picker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorChanged(int selectedColor, int[] arry, boolean isMove) {
                // While the color moves, only the background gradient is updated. The command is
                // sent only from onColorSelected.
                colors[0] = ColorUtils.setAlphaComponent(selectedColor, 128);
                colors[1] = ColorUtils.setAlphaComponent(selectedColor, 0);
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(drawable);
            }

            @Override
            public void onColorSelected(int selectedColor, int[] arry, boolean isMove) {
                //发送命令给指定设备
                message_send_color();
            }
        });

        mArcSeekBar.setArcColors(R.array.arc_colors_custom);//设置颜色渐变序列
        mArcSeekBar.setMaxValue(100);//设置进度条最大值
        mArcSeekBar.setMinValue(0);//设置进度条最小值
        tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "%");
        // The percentage text follows the drag, and the CCT command is posted only when the touch
        // stops, so one drag sends one write.
        mArcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int value, boolean isMove) {
                tvColorTemperatureProgress.setText(value + "%");
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
                //发送命令给指定设备
                message_send_cct();
            }
        });

        // A brightness of 0 is shown as 1: an Intent value of 0 gives 1 % on the slider and label,
        // and 60 stays 60 %.
        progress = progress == 0 ? 1 : progress;
        bubbleSeekBar.setProgress(progress);
        tvLightBrightness.setText(progress + "%");
        bubbleSeekBar.setOnProgressChangeListener(new BubbleSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // The listener parameter shadows the field, so the outer instance is named to
                // update the stored progress.
                GroupDetailActivity.this.progress = progress;
                tvLightBrightness.setText(GroupDetailActivity.this.progress + "%");
            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                //发送命令给指定设备
                message_send_brightness();
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {
            }
        });
    }

    private void initViewClick() {
        ivBack.setOnClickListener(v -> {
            finish();
        });
        // On and off go to the whole group and only refresh the panels; status is not changed.
        ivLightTurnOn.setOnClickListener(v -> {
            message_send_turnon();
            showChoose();
        });
        ivLightTurnOff.setOnClickListener(v -> {
            message_send_turnoff();
            showChoose();
        });
        // The brightness, color and preset buttons return early when their tab is already
        // selected. The countdown button always sets 4 and redraws.
        ivLightBrightness.setOnClickListener(v -> {
            if (status == 1) return;
            status = 1;
            showChoose();
        });
        ivLightColor.setOnClickListener(v -> {
            if (status == 2) return;
            status = 2;
            showChoose();
        });
        ivLightPreset.setOnClickListener(v -> {
            if (status == 3) return;
            status = 3;
            showChoose();
        });
        ivLightCountdown.setOnClickListener(v -> {
            status = 4;
            showChoose();
        });
        // Switches between the color picker and the color-temperature arc with its percentage. The
        // icon shows the mode the next tap will switch to.
        ivColorSwitch.setOnClickListener(v -> {
            // 颜色与色温模式下显示图片
            if (isColor) {
                isColor = false;
                ivColorSwitch.setImageResource(R.drawable.btn_change_color);
                picker.setVisibility(View.GONE);
                mArcSeekBar.setVisibility(View.VISIBLE);
                tvColorTemperatureProgress.setVisibility(View.VISIBLE);
            } else {
                isColor = true;
                ivColorSwitch.setImageResource(R.drawable.btn_change_temperature);
                picker.setVisibility(View.VISIBLE);
                mArcSeekBar.setVisibility(View.GONE);
                tvColorTemperatureProgress.setVisibility(View.GONE);
            }
        });
        ivSetting.setOnClickListener(v -> {
            if (tableDevice == null) return;
            // Nothing happens until tableDevice is set. position is passed through from the
            // launching Intent.
            RouterPath.gotoGroupSettingActivity(groupId, tableDevice.getBluetoothDevice(), position);
        });
        // Opens the schedule list with groupId only, so unlike the settings button it works when
        // tableDevice is null.
        ivClock.setOnClickListener(v -> RouterPath.gotoGroupScheduleListActivity(groupId));
        // Same target as the settings icon. This button sits in the edit-group area that
        // showChoose displays when the group has no devices.
        btnEditGroup.setOnClickListener(v -> {
            if (tableDevice == null) return;
            RouterPath.gotoGroupSettingActivity(groupId, tableDevice.getBluetoothDevice(), position);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the name from the group list and redraws the panels on every resume, so changes
        // made while this screen was hidden are shown.
        tvName.setText(getGroupInfo().getName());
        showChoose();
    }

    @Override
    protected boolean statusBarIsBlack() {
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

    /**
     * Tears down in order: the EventBus subscription, the local timers, then the HandlerThread.
     * quit discards any messages not yet handled, so pending commands are dropped before all BLE
     * connections are closed.
     */
    @Override
    protected void destory() {
        EventBus.getDefault().unregister(this);
        stopCountDownTimer();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    private void initPresetGrid() {
        // The preset tiles are laid out in a grid of three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);//创建布局管理
        recyclerView.setLayoutManager(layoutManager);
        lightPresetAdapter = new LightPresetAdapter();
        recyclerView.setAdapter(lightPresetAdapter);
        lightPresetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position is 0-based and the scene number is 1-based: tapping the
                // first tile sets pos to 1 and posts SEND_SCENE.
                pos = position + 1;
                message_send_scene();
            }
        });
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.dp_11);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spacingInPixels));

        createData();
    }

    /**
     * Saves status first, then chooses panels from the devices in this group. Firmware type 24838
     * gets brightness, color and preset; 24839 gets brightness and countdown. A mixed group or any
     * other type gets brightness only. An empty group hides every control and shows the edit-group
     * area.
     */
    private void showChoose() {
        mmkv.encode("groupstatus", status);
        List<TableDevice> devices = GroupDataManager.get().getDevicesInGroup(groupId);
        if (devices.size() > 0) {
            int fwType = getFwTypeFromKLights(devices);
            switch (fwType) {
                case 24838:
                    llLightBrightness.setVisibility(View.VISIBLE);
                    llLightColor.setVisibility(View.VISIBLE);
                    llLightPreset.setVisibility(View.VISIBLE);
                    llLightCountdown.setVisibility(View.GONE);
                    break;
                case 24839:
                    llLightBrightness.setVisibility(View.VISIBLE);
                    llLightColor.setVisibility(View.GONE);
                    llLightPreset.setVisibility(View.GONE);
                    llLightCountdown.setVisibility(View.VISIBLE);
                    break;
                default:
                    llLightBrightness.setVisibility(View.VISIBLE);
                    llLightColor.setVisibility(View.GONE);
                    llLightPreset.setVisibility(View.GONE);
                    llLightCountdown.setVisibility(View.GONE);
                    break;
            }

            llLightTurnOn.setVisibility(View.VISIBLE);
            llLightTurnOff.setVisibility(View.VISIBLE);
            llGroupEditGroup.setVisibility(View.GONE);
            ivLightTurnOn.setImageResource(R.drawable.power_on);
            tvLightTurnOn.setTextColor(getResources().getColor(R.color.color_white_15));
            ivLightTurnOff.setImageResource(R.drawable.power_group_off);
            tvLightTurnOff.setTextColor(getResources().getColor(R.color.color_white_15));
            // Tabs 0 and 1 both show the brightness panel with the gradient background. They
            // differ only in the brightness label color: white_50 for 0 and white_15 for 1.
            if (status == 0) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(drawable);
                ivLightBrightness.setImageResource(R.drawable.brightness_s);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightCountdown.setImageResource(R.drawable.countdown_n);
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                viewBrightness.setVisibility(View.VISIBLE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewDelayOff.setVisibility(View.GONE);
            } else if (status == 1) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(drawable);
                ivLightBrightness.setImageResource(R.drawable.brightness_s);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightCountdown.setImageResource(R.drawable.countdown_n);
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                viewBrightness.setVisibility(View.VISIBLE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewDelayOff.setVisibility(View.GONE);
            } else if (status == 2) {
                GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(drawable);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_s);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightCountdown.setImageResource(R.drawable.countdown_n);
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.VISIBLE);
                viewPreset.setVisibility(View.GONE);
                viewDelayOff.setVisibility(View.GONE);
            } else if (status == 3) {
                // The preset and countdown tabs use the solid color_bg background instead of the
                // color gradient.
                llLightBg.setBackgroundResource(R.color.color_bg);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_s);
                ivLightCountdown.setImageResource(R.drawable.countdown_n);
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.VISIBLE);
                viewDelayOff.setVisibility(View.GONE);
            } else if (status == 4) {
                llLightBg.setBackgroundResource(R.color.color_bg);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightCountdown.setImageResource(R.drawable.countdown_s);
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewDelayOff.setVisibility(View.VISIBLE);
            }
        } else {
            llLightBrightness.setVisibility(View.GONE);
            llLightColor.setVisibility(View.GONE);
            llLightPreset.setVisibility(View.GONE);
            llLightCountdown.setVisibility(View.GONE);
            llLightTurnOn.setVisibility(View.GONE);
            llLightTurnOff.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewDelayOff.setVisibility(View.GONE);
            llGroupEditGroup.setVisibility(View.VISIBLE);
        }
    }

    HashSet<Integer> hashSet;

    /**
     * Collects the distinct firmware types in the reused hashSet. The single type is returned only
     * when every device shares it; for example, types {24838, 24839} give 0, which falls to the
     * default branch of showChoose.
     */
    private int getFwTypeFromKLights(List<TableDevice> devices) {
        if (hashSet == null) hashSet = new HashSet<>();
        else hashSet.clear();
        for (int i = 0; i < devices.size(); i++) {
            int fwType = devices.get(i).getFwType();
            hashSet.add(fwType);
        }
        if (hashSet.size() != 1) return 0;
        // The set holds exactly one element here, so the first iteration returns it.
        for (Integer num : hashSet) {
            return num;
        }
        return 0;
    }

    private void createData() {
        // Loads the scene list from the raw floodlight JSON resource and hands the adapter every
        // entry from index 2 on. subList needs the parsed list to hold at least two entries.
        String json = ResourceUtils.readRaw2String(R.raw.floodlight);
        List<InternalSceneBean> datas = jsonFile2JsonObj.parseSceneList(json);
        lightPresetAdapter.setNewData(datas.subList(2, datas.size()));
    }

    /**
     * Delivered on the main thread; any RemoveLightEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeLightEvent(RemoveLightEvent removeLightEvent) {
        finish();
    }

    private List<TableDevice> listDevice;
    private HandlerThread handlerThread;
    private Handler deviceHandler;

    public List<TableDevice> getFromDataBase() {
        // Loads every stored device, not only those in this group, and attaches a BluetoothDevice
        // built from each MAC. getRemoteDevice throws IllegalArgumentException for a MAC string
        // that is not a valid address.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < list.size(); i++) {
            TableDevice tableDevice = list.get(i);
            BluetoothDevice remoteDevice = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(tableDevice.getMac());
            tableDevice.setBluetoothDevice(remoteDevice);
            list.set(i, tableDevice);
        }
        listDevice = list;
        return list;
    }

    /**
     * Maps MAC to RSSI. It is filled by getDeviceOfRSSIMax and kept as a field, so entries from
     * earlier calls remain.
     */
    private Map<String, Integer> map = new HashMap<>();

    public void getConnectDevice() {
        // Does nothing when no devices are stored. Otherwise it shows a progress dialog, which is
        // dismissed on the first received value or on disconnect.
        if (listDevice.size() > 0) {
            progressDialogShow();
            String address = getDeviceOfRSSIMax();
            for (int i = 0; i < listDevice.size(); i++) {
                if (address.equals(listDevice.get(i).getMac())) {
                    tableDevice = listDevice.get(i);
                    bluetoothDevice = tableDevice.getBluetoothDevice();
                }
            }
            // When no stored MAC equals the chosen address, the first device is used for the
            // connection and tableDevice stays null.
            if (bluetoothDevice == null) {
                bluetoothDevice = listDevice.get(0).getBluetoothDevice();
            }
            // The scan result is built with an empty record and RSSI 0, and exists only to hand
            // the device to iBleManage before connecting.
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice, new byte[]{}, 0);
            iBleManage.setBLEScanResult(bleScanResult);
            iBleManage.connect(false);
        }
    }

    /**
     * Both are set by getConnectDevice. tableDevice stays null when no MAC matched, which hides
     * nothing but makes the settings and edit buttons do nothing.
     */
    private BluetoothDevice bluetoothDevice = null;
    private TableDevice tableDevice = null;

    public String getDeviceOfRSSIMax() {
        // Loops for the size of a fresh query but reads listDevice, so it relies on both holding
        // the same rows. Each RSSI is taken from a BLEScanResult built with RSSI 0.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice device = listDevice.get(i).getBluetoothDevice();
            BLEScanResult bleScanResult = new BLEScanResult(device, new byte[]{}, 0);
            int rssi = bleScanResult.getRssi();
            String mac = device.getAddress();
            map.put(mac, rssi);
        }
        return deviceAddressOfRSSIMax(map);
    }

    /**
     * Returns null for a null map. Otherwise it sorts the entries by ascending RSSI and returns
     * the last key: {A: -70, B: -50} sorts to [-70, -50] and gives B. An empty map makes get(-1)
     * throw.
     */
    public static String deviceAddressOfRSSIMax(Map<String, Integer> map) {
        List<Map.Entry<String, Integer>> mapList = null;
        if (map != null) {
            mapList = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        } else {
            return null;
        }
        //通过比较器实现比较排序
        Collections.sort(mapList, (o1, o2) -> o1.getValue() - o2.getValue());

        return mapList.get(mapList.size() - 1).getKey();
    }

    @Override
    public void openNotify() {
        // Starts the bind sequence once notifications are open: netkey write, then state query.
        message_init_bind();
    }

    @Override
    public void onDisconnected() {
        progressDialogDismiss();
    }

    /**
     * -1 until the first command is handled, so replies before that only dismiss the progress
     * dialog.
     */
    private int int_write = -1;

    @Override
    public void onReceivedValue(String mac, int handleId, String value) {
        progressDialogDismiss();
        // After the netkey write with int_write 0, a reply on handle 0 posts the state query,
        // which sets int_write to 1 for the next reply.
        if (int_write == 0 && handleId == 0) {
            message_send_bind();
        } else if (int_write == 1 && handleId == 0 && value.length() >= 20) {
            // The reply is hex text cut at fixed character offsets: characters 10–12 are the
            // opcode and 16–20 a 16-bit status word. Replies shorter than 20 characters are
            // ignored.
            String add = value.substring(6, 8);
            String opcode = value.substring(10, 12);
            String data = value.substring(12, 16);
            String brightness = value.substring(16, 20);
            // Only replies whose opcode equals QUERY_LIGHT are decoded; others are ignored.
            if (opcode.equals(QUERY_LIGHT)) {
                int anInt = StringUtils.hexTo10(brightness);
                // The status word is padded to 16 binary digits, so each field below is counted
                // from bit 15. A field that runs past the end of the text is stored as -1.
                String binaryString = String.format("%16s", Integer.toBinaryString(anInt)).replace(' ', '0');
                LogUtils.e("灯状态===> " + binaryString);
                // Each field is its binary digits parsed in base 2. For example, 0xC000 gives
                // "1100000000000000", and its first two digits "11" become the int 3.
                int turnOnOff = binaryString.length() >= 2 ? Integer.valueOf(binaryString.substring(0, 2), 2) : -1;
                int brightnessModel = binaryString.length() >= 4 ? Integer.valueOf(binaryString.substring(2, 4), 2) : -1;
                // Brightness is seven binary digits, so it ranges from 0 to 127; for example,
                // "0110010" gives 50. The last two digits of the word are not read.
                int brightnessValue = binaryString.length() >= 11 ? Integer.valueOf(binaryString.substring(4, 11), 2) : -1;
                // model is read from the three digits at positions 11–13.
                int model = binaryString.length() >= 14 ? Integer.valueOf(binaryString.substring(11, 14), 2) : -1;
                DeviceStatus deviceStatus = new DeviceStatus();
                deviceStatus.setTurnOnOff(turnOnOff);
                deviceStatus.setBrightnessModel(brightnessModel);
                deviceStatus.setBrightnessValue(brightnessValue);
                deviceStatus.setModel(model);
                snycLightDevice(deviceStatus);
            }
        }
    }

    private void snycLightDevice(DeviceStatus deviceStatus) {
        // Updates the stored row with the connected device's MAC, or the first row when none
        // matches. model is not stored.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        if (list.size() > 0) {
            TableDevice tableDevice = list.get(0);
            for (TableDevice row : list) {
                // If several rows share the MAC, the last matching row in the list is the one
                // updated.
                if (this.tableDevice != null && this.tableDevice.getMac().equals(row.getMac())) {
                    tableDevice = row;
                }
            }
            tableDevice.setOnoff(deviceStatus.getTurnOnOff());
            tableDevice.setBrightnessModel(deviceStatus.getBrightnessModel());
            tableDevice.setBrightness(deviceStatus.getBrightnessValue());
            // LitePal writes the updated on/off, brightness mode and brightness back to the same
            // row.
            tableDevice.save();
        }
    }

    /**
     * write 0
     */
    public static final int INT_BIND = 3;

    /**
     * These are deviceHandler message codes; the switch in initData matches on these values, so
     * each must stay distinct.
     */
    public static final int SEND_DEVICEINFO = 4;
    public static final int SEND_TURNONOFF = 5;
    public static final int SEND_TURNON = 6;
    public static final int SEND_TURNOFF = 7;
    public static final int SEND_BRIGHTNESS = 100;
    public static final int SEND_COLOR = 200;
    public static final int SEND_CCT = 300;
    public static final int SEND_COUNTDOWN = 500;
    public static final int SEND_SCENE = 400;
    public static final int SEND_COUNTDOWN_START_GROUP = 2000;
    public static final int SEND_COUNTDOWN_STOP_GROUP = 3000;

    /**
     * Each helper takes a pooled Message and posts one code to deviceHandler. deviceHandler is
     * created in initData, so these need initData to have run first.
     */
    private void message_init_bind() {
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_bind() {
        Message msg = Message.obtain();
        msg.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_turnonoff() {
        Message msg = Message.obtain();
        msg.what = SEND_TURNONOFF;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_turnon() {
        Message msg = Message.obtain();
        msg.what = SEND_TURNON;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_turnoff() {
        Message msg = Message.obtain();
        msg.what = SEND_TURNOFF;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_brightness() {
        Message msg = Message.obtain();
        msg.what = SEND_BRIGHTNESS;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_color() {
        Message msg = Message.obtain();
        msg.what = SEND_COLOR;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_cct() {
        Message msg = Message.obtain();
        msg.what = SEND_CCT;
        deviceHandler.sendMessage(msg);
    }

    /**
     * arg1 carries the countdown length in seconds, read back as msg.arg1 by the handler.
     */
    private void message_send_countdown_start(int arg1) {
        Message msg = Message.obtain();
        msg.what = SEND_COUNTDOWN_START_GROUP;
        msg.arg1 = arg1;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_countdown_stop() {
        Message msg = Message.obtain();
        msg.what = SEND_COUNTDOWN_STOP_GROUP;
        deviceHandler.sendMessage(msg);
    }

    /**
     * Two-character hex opcodes compared with characters 10–12 of a reply; QUERY_LIGHT is the one
     * checked in onReceivedValue.
     */
    public static String SET_LIGHT = "03";
    public static String QUERY_LIGHT = "83";
    public static String QUERY_LIGHT_COUNTDOWN = "84";

    /**
     * The scene number is not put in the message; the handler reads pos when it runs.
     */
    private void message_send_scene() {
        Message msg = Message.obtain();
        msg.what = SEND_SCENE;
        deviceHandler.sendMessage(msg);
    }
}
