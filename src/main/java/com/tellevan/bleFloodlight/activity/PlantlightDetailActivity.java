/*
 * Drives a detail screen for one Bluetooth plant light. It connects to the device passed in by the
 * router, sends commands from a background handler thread, parses hex replies and writes the
 * results into LitePal TableDevice rows. Control flows from UI listeners to the message_ helpers,
 * which queue work on deviceHandler; the handler sets int_write before each write so
 * onReceivedValue can tell a bind reply (0) from a data reply (1). The status field selects which
 * panel showChoose draws and is persisted in MMKV. A local countdown, made of a progress bar plus
 * a one-second text timer, mirrors the device's off timer.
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
import androidx.lifecycle.Observer;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ToastUtils;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.blelibrary.utils.Arrays;
import com.gcssloop.widget.BubbleSeekBar;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.ble.vo.DeviceStatus;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.ble_floodlight.view.CountDownProgressBar;
import com.tellevan.bleFloodlight.model.ChangeLightNameEvent;
import com.tellevan.bleFloodlight.model.ChangeLightProgressEvent;
import com.tellevan.bleFloodlight.model.RemoveLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.tellevan.bleFloodlight.viewmodel.LightViewModel;
import com.socks.library.KLog;
import com.tencent.mmkv.MMKV;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

@Layout(R.layout.layout_activity_plant_light_detail)
public class PlantlightDetailActivity extends BaseActivity implements BleManageListener {
    /**
     * Message codes handled by deviceHandler. SEND_TURNONOFF, SEND_TURNON and SEND_TURNOFF all
     * make the same call, so which of the three is queued does not change what is written.
     */
    public static final int SEND_TURNONOFF = 5;
    public static final int SEND_TURNON = 6;
    public static final int SEND_TURNOFF = 7;
    public static final int INT_BIND = 3;
    public static final int SEND_DEVICEINFO = 4;
    public static final int SEND_BRIGHTNESS = 100;
    public static final int SEND_COUNTDOWN_START = 200;
    public static final int SEND_COUNTDOWN_STOP = 300;
    public static final int SEND_COUNTDOWN_QUERY = 400;
    /**
     * Negative values mark an off state that remembers which panel to return to. Turning on from
     * -2 restores the countdown panel (2), and turning on from -1 or 0 restores the brightness
     * panel (1).
     */
    private int status;//0-Only Close，1-CCT/RGB，2-CountDown，-1-CCTOFF，-2-CountDownOFF
    /**
     * Turn OFF or Turn ON
     */
    private ImageView ivLightTurn;
    /**
     * Brightness，CCT/RGB
     */
    private ImageView ivLightBrightness;
    /**
     * Countdown
     */
    private ImageView ivLightCountdown;
    /**
     * Turn OFF or Turn ON button
     */
    private View llLightTurn;
    /**
     * Brightness，CCT/RGB button
     */
    private View llLightBrightness;
    /**
     * Countdown button
     */
    private View llLightCountdown;
    /**
     * Turn OFF or Turn ON text
     */
    private TextView tvLightTurn;
    /**
     * Brightness，CCT/RGB text
     */
    private TextView tvLightBrightness;
    /**
     * Countdown text
     */
    private TextView tvLightCountdown;
    /**
     * Turn OFF
     */
    private View viewClose;
    /**
     * Brightness，CCT/RGB
     */
    private View viewBrightness;
    /**
     * Countdown
     */
    private View viewDelayOff;

    /**
     * Holds "plantlightstatus" (the last status) and "countdown" (the last chosen countdown length
     * in seconds). Both outlive this screen.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    private ImageView ivBack; //Back
    private ImageView ivSetting;//setings

    private TextView tvName;//nameTextView

    private LinearLayout llLightBg; //LinearLayout

    @Autowired
    public BluetoothDevice device;

    private static int ModeDisable = 0x07;//Disabled
    private static int ModeCCT = 0x01;//CCT
    private static int ModeColor = 0x00;//Color
    private static int ModeScene = 0x02;//Scene
    /**
     * Top and bottom stops of the brightness panel's vertical gradient. initData replaces them
     * when a non-zero color extra is given.
     */
    private int[] colors = {0xff06030b, 0xff06030b};

    @Autowired
    public int color;
    @Autowired
    public int progress;

    private BubbleSeekBar bubbleSeekBar;

    private IBleManage iBleManage;//intelligent lamp manager

    private List<String> list = new ArrayList<>();

    private boolean isColor = true;//UIUpdates，Color or CCT

    //Device turn OFF,Show:OFF
    //Device turn ON,Show:Brightness/CCT Brightness/Color + Countdown
    //Countdown Clock,Show:Current Countdown
    private HandlerThread handlerThread;
    private Handler deviceHandler;

    private static int lightDisable = 3;//Disabled
    private static int lightOff = 0;//Device turn OFF
    private static int lightOn = 1;//Brightness/CCT Brightness/Color
    private static int lightAuto = 2;//Countdown

    //0：init bind
    //1：circulate get state

    //Query device Version&MACaddress command,replace to: "06"
    public static String QUERY_LIGHT_INFO = "06";
    //Query MAC address command
    public String QUERY_LIGHT_MAC = "00";
    //Query device Version
    public String QUERY_LIGHT_TYPE_VERSION = "01";
    //Query device SN
    public String QUERY_LIGHT_SN = "02";
    //Set device OFF,ON,Brightness command,replace to: "03"
    public static String SET_LIGHT = "03";
    //Query device OFF, ON, Brightness command,replace to: "83"
    public static String QUERY_LIGHT = "83";
    //Query device timer OFF,replace to: "84"
    public static String QUERY_LIGHT_COUNTDOWN = "84";

    /**
     * Starts at -1 before any write. It becomes 0 after the bind write and 1 after any later
     * command, and onReceivedValue reads it to decide how to treat a reply.
     */
    private int int_write = -1;

    private ImageView ivSelect8, ivSelect12, ivSelect14;
    LinearLayout tvCountdown8, tvCountdown12, tvCountdown14;
    private TextView tvSwitchOn, tvSwitchOff;
    private CountDownProgressBar countdownView;
    private TextView countdownSurplus;
    private TextView txCountdownNum;
    private CountDownTimer countDownTimer;
    ConstraintLayout countdownCard, optsCard;

    @Override
    protected void initView() {
        // Fills device, color and progress from the launching intent, so it must run before
        // initData reads them.
        ARouter.getInstance().inject(this);

        llLightBg = findViewById(R.id.ll_light_bg);
        ivBack = findViewById(R.id.iv_back);
        ivLightTurn = findViewById(R.id.iv_light_turn);
        ivLightBrightness = findViewById(R.id.iv_light_brightness);
        ivLightCountdown = findViewById(R.id.iv_light_countdown);
        llLightTurn = findViewById(R.id.ll_light_turn);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightCountdown = findViewById(R.id.ll_light_countdown);
        tvLightTurn = findViewById(R.id.tv_light_turn);
        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvLightCountdown = findViewById(R.id.tv_light_countdown);
        viewClose = findViewById(R.id.view_close);
        viewBrightness = findViewById(R.id.view_brightness);
        viewDelayOff = findViewById(R.id.view_delay_off);
        bubbleSeekBar = findViewById(R.id.bubble_seek_bar);
        ivSetting = findViewById(R.id.iv_setting);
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

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViewObservers();

        // The dialog is dismissed in onReceivedValue when the first reply arrives.
        progressDialogShow();

        // Starts the BLE connection. Once notifications open, openNotify queues the bind command,
        // and each reply then drives the next request.
        getConnectToDevice();
        EventBus.getDefault().register(this);

        // Restores the last status shown. The LiveData observer overwrites it from the stored
        // on/off flag whenever table data arrives.
        status = mmkv.decodeInt("plantlightstatus", 0);

        // Example: color 0xff00ff00 gives 0x8000ff00 at the top and 0x0000ff00 at the bottom, a
        // half-transparent tint fading to clear. A color of 0 keeps the dark defaults.
        if (color != 0) {
            colors[0] = ColorUtils.setAlphaComponent(color, 128);
            colors[1] = ColorUtils.setAlphaComponent(color, 0);
        }

        setOnClickListeners();

        setDeviceBright();

        newHandlerThread();
    }

    private void newHandlerThread() {
        // The handler runs on its own looper, so messages are handled one at a time in queue order
        // and off the main thread, and BLE writes and LitePal queries there do not block the UI.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_BIND://Initialize the binding
                        // Marks the next reply as the bind acknowledgement; onReceivedValue
                        // answers it by queuing SEND_DEVICEINFO.
                        int_write = 0;
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                    case SEND_DEVICEINFO:
                        int_write = 1;
                        // Scans all stored devices for the row whose MAC equals the connected
                        // address, then requests its state and its MAC, version and SN info. The
                        // break stops at the first match, and nothing is sent when no row matches.
                        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
                        for (int i = 0; i < tableDeviceList.size(); i++) {
                            TableDevice tb = tableDeviceList.get(i);
                            if (tb.getMac().equals(device.getAddress())) {
                                BleCommandImp.getDeviceStateData(tb, iBleManage);
                                //refresh device MAC address
                                BleCommandImp.getDeviceInfoData(tb ,iBleManage ,"00");
                                //refresh device Version
                                BleCommandImp.getDeviceInfoData(tb ,iBleManage ,"01");
                                //refresh device SN
                                BleCommandImp.getDeviceInfoData(tb ,iBleManage ,"02");
                                break;
                            }
                        }
                        break;
                    //turn OFF or turn ON
                    case SEND_TURNONOFF:
                    case SEND_TURNON:
                    case SEND_TURNOFF:
                        int_write = 1;
                        LightViewModel.onTurnOnOff(device, iBleManage);
                        break;
                    //send Brightness
                    case SEND_BRIGHTNESS:
                        int_write = 1;
                        LightViewModel.onTurnBrightness(device, iBleManage, bubbleSeekBar);
                        break;
                    case SEND_COUNTDOWN_START:
                        int_write = 1;
                        // arg1 carries the countdown length in seconds set by
                        // message_send_countdown_start, e.g. 28800 for 8 hours.
                        LightViewModel.onCountDownStart(getDeviceByMac(), iBleManage, msg.arg1);
                        break;
                    case SEND_COUNTDOWN_STOP:
                        int_write = 1;
                        LightViewModel.onCountDownStop(getDeviceByMac(), iBleManage);
                        break;
                    case SEND_COUNTDOWN_QUERY:
                        int_write = 1;
                        LightViewModel.getLightDelayOffData(getDeviceByMac(), iBleManage);
                        break;
                }
            }
        };
    }

    private void setDeviceBright() {
        // Seeds the bar and label from the progress extra.
        bubbleSeekBar.setProgress(progress);
        tvLightBrightness.setText(progress + "%");
        bubbleSeekBar.setOnProgressChangeListener(new BubbleSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, boolean fromUser) {
                // Updates the field on every move so the label tracks the thumb; the command is
                // sent only on release.
                PlantlightDetailActivity.this.progress = progress;
                tvLightBrightness.setText( PlantlightDetailActivity.this.progress + "%");
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                // Sends the brightness once on release, then posts a ChangeLightProgressEvent with
                // the device and the new value.
                message_send_brightness();

                EventBus.getDefault().post(new ChangeLightProgressEvent(device , PlantlightDetailActivity.this.progress));
            }
        });
    }

    private void setOnClickListeners() {
        ivBack.setOnClickListener(view -> finish());
        ivSetting.setOnClickListener(view -> {
            RouterPath.gotoDeviceInfoPath(device);
        });
        // Flips status between the on and off forms of the same panel: 0 or -1 becomes 1, 1
        // becomes -1, 2 becomes -2, and -2 becomes 2.
        ivLightTurn.setOnClickListener(view -> {
            if (status == 0 || status == -1) {
                status = 1;
            } else if (status == -2) {
                status = 2;
            } else if (status == 1) {
                status = -1;
            } else if (status == 2) {
                status = -2;
            }

            // The command follows the stored on/off flag, not status. A flag of 0 sends turn on
            // and 1 sends turn off; -1 (no matching row) or any other value sends nothing, though
            // the panel still redraws.
            switch (getDeviceOnOff()) {
                case 0:
                    message_send_turnon();
                    break;
                case 1:
                    message_send_turnoff();
                    break;
            }

            showChoose();
        });
        // Switches panels locally without sending a command; tapping the active panel again
        // returns early.
        ivLightBrightness.setOnClickListener(view -> {
            if (status == 1) {
                return;
            }

            status = 1;

            showChoose();
        });
        ivLightCountdown.setOnClickListener(view -> {
            if (status == 2) {
                return;
            }

            status = 2;

            showChoose();
        });

        // While focused, each option shows selected styling and its hour count; when focus leaves,
        // it reverts to "0 hours". Focus is the only record of which option is picked.
        tvCountdown8.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivSelect8.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 8 hours");
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect8.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0 hours");
                tvCountdown8.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        tvCountdown12.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivSelect12.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 12 hours");
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect12.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0 hours");
                tvCountdown12.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        tvCountdown14.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ivSelect14.setImageResource(R.drawable.select_s_w);
                countdownSurplus.setText("Light will turn off in 14 hours");
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray4));
            } else {
                ivSelect14.setImageResource(R.drawable.select_n);
                countdownSurplus.setText("Light will turn off in 0 hours");
                tvCountdown14.setBackground(getResources().getDrawable(R.drawable.light_device_detail_countdown_hint_gray3));
            }
        });

        // Gives the 8-hour option focus 100 ms after setup, so a choice is preselected.
        new Handler().postDelayed(() -> {
            tvCountdown8.requestFocus();
        }, 100);

        tvSwitchOn.setOnClickListener(view -> {
            if (!tvCountdown8.isFocused() && !tvCountdown12.isFocused() && !tvCountdown14.isFocused()) {
                ToastUtils.showShort("Please select first!");
                return;
            }
            // Durations are in seconds: 8 h = 8 × 60 × 60 = 28800, 12 h = 43200, 14 h = 50400.
            int time = 0;
            if (tvCountdown8.isFocused()) {
                time = (8 * 60) * 60;
            }
            if (tvCountdown12.isFocused()) {
                time = (12 * 60) * 60;
            }
            if (tvCountdown14.isFocused()) {
                time = (14 * 60) * 60;
            }
            // Stored so a later countdown reply can work out how far the timer has already run.
            mmkv.encode("countdown", time);
            // Starts the local display with ratio 0, then shows the countdown card and sends the
            // start command.
            startCountDownTimer(time, 0);

            startCountdown(time);
        });

        tvSwitchOff.setOnClickListener(view -> {
            // Sends stop to the device, stops both local timers and returns to the option card.
            message_send_countdown_stop();
            stopCountDownTimer();

            countdownCard.setVisibility(View.GONE);
            optsCard.setVisibility(View.VISIBLE);
        });
    }

    private void startCountdown(int t) {
        // Swaps the option card for the countdown card, then queues the start command with the
        // length in seconds.
        countdownCard.setVisibility(View.VISIBLE);
        optsCard.setVisibility(View.GONE);

        message_send_countdown_start(t);
    }

    private void stopCountDownTimer() {
        // Cancels and resets the progress bar and redraws it. The text timer is cancelled only if
        // one was created.
        countdownView.cancel();
        countdownView.setInit(false);
        countdownView.invalidate();

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * t is in seconds, while the bar takes milliseconds, so 28800 becomes 28800000. ratio is the
     * starting position passed to the bar. When the bar finishes, the screen returns to the option
     * card with status 0, the off view.
     */
    private void startCountDownTimer(int t, double ratio) {
        txCountdownNum.setText("0 h  0 m");

        countdownView.setDuration(t * 1000, ratio, new CountDownProgressBar.OnFinishListener() {

            @Override
            public void onExecute(double persent) {
            }

            @Override
            public void onFinish() {
                stopCountDownTimer();

                countdownCard.setVisibility(View.GONE);
                optsCard.setVisibility(View.VISIBLE);

                status = 0;

                showChoose();
            }
        });

        // Cancels any previous text timer so that only one updates txCountdownNum.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = countdown(t);
        countDownTimer.start();
    }

    //Timer that shows the remaining time, time in seconds
    private CountDownTimer countdown(long time) {
        // Ticks every 1000 ms. l is the milliseconds left, shown as whole seconds through
        // formatTimeS, and the label resets to zero when the timer ends.
        CountDownTimer timer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long l) {//Every second
                String s = StringUtils.formatTimeS(l / 1000);
                txCountdownNum.setText(s);
            }

            @Override
            public void onFinish() {
                txCountdownNum.setText("0 h  0 m");
            }
        };
        return timer;
    }

    private void getConnectToDevice() {
        // This activity serves as both context and listener, so connection events arrive in
        // openNotify, onDisconnected and onReceivedValue.
        iBleManage = new BleManageUtils(this, this);
        // Wraps the routed device in a scan result built with an empty byte array and 0, and hands
        // it to the manager before connecting.
        BLEScanResult result = new BLEScanResult(device, new byte[0], 0);
        iBleManage.setBLEScanResult(result);
        iBleManage.connect(false);
    }

    private void initViewObservers() {
        // Bound to this activity's lifecycle. On each table change it refreshes the name, then the
        // status, then the panel, so showChoose draws the status that setOnOffView just set.
        DeviceDataManager.get().getTableDeviceLiveData().observe(this, new Observer<List<TableDevice>>() {
            @Override
            public void onChanged(List<TableDevice> tableDeviceList) {
                setDeviceName();
                setOnOffView();
                showChoose();
            }
        });
    }

    private void setDeviceName() {
        TableDevice tableDevice = getDeviceByMac();
        // Shows the stored name, or the MAC when no name is set.
        tvName.setText(tableDevice.getName() != null ? tableDevice.getName() : tableDevice.getMac());
    }

    private void setOnOffView() {
        // Any on/off value above 0 counts as on (status 1). Values of 0 or -1 (no matching row)
        // give 0, replacing a saved countdown or negative status.
        if (getDeviceOnOff() > 0) {
            status = 1;
        } else {
            status = 0;
        }
    }

    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    @Override
    protected void destory() {
        // Unregisters from events, stops the timers, quits the handler thread and disconnects. The
        // thread and the manager are each null-checked first.
        EventBus.getDefault().unregister(this);
        stopCountDownTimer();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    private void showChoose() {
        // Persists status before drawing, so initData restores this panel the next time the screen
        // opens.
        mmkv.encode("plantlightstatus", status);

        llLightBrightness.setVisibility(View.VISIBLE);
        llLightCountdown.setVisibility(View.VISIBLE);

        // All three off forms draw the same off view and hide the brightness and countdown
        // buttons; they differ only in which panel turning on returns to.
        if (status == 0 || status == -1 || status == -2) {
            llLightBg.setBackgroundResource(R.drawable.turnon_bg_grow);

            llLightBrightness.setVisibility(View.GONE);
            llLightCountdown.setVisibility(View.GONE);

            ivLightTurn.setImageResource(R.drawable.power_on);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightTurn.setText("Turn on");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightCountdown.setTextColor(getResources().getColor(R.color.color_white_50));

            viewClose.setVisibility(View.VISIBLE);
            viewBrightness.setVisibility(View.GONE);
            viewDelayOff.setVisibility(View.GONE);
        } else if (status == 1) {
            // Builds the gradient from colors, which is tinted by the routed color when one was
            // given.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(drawable);

            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_s);
            ivLightCountdown.setImageResource(R.drawable.countdown_n);

            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText("Turn off");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightCountdown.setTextColor(getResources().getColor(R.color.color_white_50));

            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.VISIBLE);
            viewDelayOff.setVisibility(View.GONE);
        } else if (status == 2) {
            llLightBg.setBackgroundResource(R.drawable.shape_bg_red_home_search_light);

            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_s);

            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText("Turn off");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightCountdown.setTextColor(getResources().getColor(R.color.color_white_15));

            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);

            viewDelayOff.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get appointed device's OnOff status
     *
     * @return 0-Turn Off, 1-Turn ON, -1 if the device is not found
     */
    private int getDeviceOnOff() {
        // Reads every row and returns the on/off value of the first one whose MAC equals the
        // connected address.
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tb = tableDeviceList.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                return tb.getOnoff();
            }
        }
        return -1;
    }

    private void setDeviceOffWhileOffline() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tb = tableDeviceList.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                tb.setOnoff(0);
                break;
            }
        }
    }

    /**
     * Get appointed device online status
     *
     * @return true if the device is online, false if offline or not found
     */
    private boolean getDeviceOnline() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tb = tableDeviceList.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                return tb.isOnline();
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeLightEvent(RemoveLightEvent removeLightEvent) {
        // Any RemoveLightEvent closes this screen; the handler runs on the main thread.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightNameEvent(ChangeLightNameEvent changeLightNameEvent) {
        // Sets the title from any rename event's name.
        tvName.setText(changeLightNameEvent.getDeviceName());
    }

    //--------------------------------------------------------------------------------------------------------------
    @Override
    public void openNotify() {
        // Called once notifications are enabled. It starts the chain of bind, then device info,
        // then state requests.
        message_init_bind();
    }

    @Override
    public void onDisconnected() {
        // Marks every row with this MAC as offline and saves it, pushes the change to the LiveData
        // observers, and then closes the screen.
        Toast.show("The device connection is broken");
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            if (device.getAddress().equals(tableDeviceList.get(i).getMac())) {
                TableDevice tb = tableDeviceList.get(i);
                tb.setOnline(false);
                tb.save();
            }
        }
        DeviceDataManager.get().syncTableDeviceData();
        finish();
    }

    @Override
    public void onReceivedValue(String serviceID, int flag, String data) {
        KLog.e("----------");
        // Any reply closes the loading dialog.
        progressDialogDismiss();
        // Both branches require flag 0. A bind reply (int_write 0) only triggers the device-info
        // request and is not parsed.
        if (int_write == 0 && flag == 0) {
            message_get_device_info();
        } else if (int_write == 1 && flag == 0 && data.length() >= 20) {
            // Offsets count hex characters, two per byte. 10–12 is byte 5, and 16–20 is bytes 8
            // and 9. Replies shorter than 20 characters are ignored.
            String commandM = data.substring(6, 8);
            String source = data.substring(10, 12);
            String command = data.substring(12, 16);
            String deviceStatus = data.substring(16, 20);

            if (source.equals(QUERY_LIGHT)) {
                String status = StringUtils.hexString2binaryString(deviceStatus);
                LogUtils.e("灯状态===> " + status);

                int onOff = -1;
                int brightnessModel = -1;
                int brightnessValue = -1;

                if (status.length() >= 2) {
                    // Example: status "0101100100000000" gives onOff "01" = 1, brightnessModel
                    // "01" = 1 and brightnessValue "1001000" = 72. Seven bits cap the brightness
                    // at 127. Any field the binary string is too short for stays -1 and is saved
                    // as -1.
                    onOff = Integer.valueOf(status.substring(0, 2), 2);
                }

                if (status.length() >= 4) {
                    brightnessModel = Integer.valueOf(status.substring(2, 4), 2);
                }

                if (status.length() >= 11) {
                    brightnessValue = Integer.valueOf(status.substring(4, 11), 2);

                    bubbleSeekBar.setProgress(brightnessValue);
                    tvLightBrightness.setText(brightnessValue + "%");
                }

                //save light info to local device
                DeviceStatus deviceStatus1 = new DeviceStatus();
                deviceStatus1.setTurnOnOff(onOff);
                deviceStatus1.setBrightnessModel(brightnessModel);
                deviceStatus1.setBrightnessValue(brightnessValue);

                // Saves the parsed state, then asks for the countdown, so every state reply is
                // followed by a countdown request.
                snycLightDevice(deviceStatus1);

                message_send_countdown_query();
            }

            if (source.equals(QUERY_LIGHT_INFO)) {
                String sourceType;
                //Query device Version & MAC address
                sourceType = data.substring(16, 18);
                if (sourceType.equals(QUERY_LIGHT_TYPE_VERSION) && data.length() >= 28) {
                    // The hardware version is one byte at characters 22–24 and the software
                    // version two bytes at 24–28, both parsed as hex; e.g. "0102" gives 258.
                    String hwVersionStr = data.substring(22, 24);
                    String swVersionStr = data.substring(24, 28);
                    DeviceStatus deviceStatus1 = new DeviceStatus();
                    deviceStatus1.setSwVersion(Integer.parseInt(swVersionStr, 16));
                    deviceStatus1.setHwVersion(Integer.parseInt(hwVersionStr, 16));
                    snycLightDeviceVersion(deviceStatus1);
                }
                if (sourceType.equals(QUERY_LIGHT_SN)) {
                    //Query SN
                    String pirStr = data.substring(20, 52);
                    // Characters 20–52 are 16 bytes, turned into a String with the platform
                    // default charset.
                    byte[] sn = Arrays.hexToBytes(pirStr);
                    String obuSn = new String(sn);
                    DeviceStatus deviceStatus1 = new DeviceStatus();
                    deviceStatus1.setSn(obuSn);
                    snycLightDeviceSn(deviceStatus1);
                }
            }

            //Countdown
            if (source.equals(QUERY_LIGHT_COUNTDOWN)) {
                // Characters 18–26 hold the end time in seconds. It is compared with the current
                // time in seconds, and a result of zero or less leaves the UI unchanged.
                String hexString = data.substring(18, 26);

                long end = StringUtils.hexTo10(hexString);

                Date date = new Date(System.currentTimeMillis());

                long start = date.getTime() / 1000;

                long remainTime = end - start;
                // The total length saved when the countdown was started, or 0 if none was stored.
                long countdown = mmkv.decodeInt("countdown", 0);

                if (remainTime > 0) {
                    countdownCard.setVisibility(View.VISIBLE);
                    optsCard.setVisibility(View.GONE);

                    DecimalFormat df = new DecimalFormat("0.00");
                    // The fraction already elapsed, rounded to two places and negated. Example:
                    // countdown 28800 and remainTime 14400 give (28800 − 14400) / 28800 = 0.50,
                    // passed on as −0.5. A countdown of 0 gives 0.
                    double persent = countdown > 0 ? -Float.valueOf(df.format((float) (countdown - remainTime) / countdown)) : 0;

                    // Restarts both local timers for the remaining seconds, so each countdown
                    // reply resyncs the display.
                    startCountDownTimer((int) remainTime, persent);
                }
            }
        }
    }

    /**
     * Save the queried on/off state, brightness model and brightness to the local device.
     *
     * @param tableDeviceList queried device status
     */
    private void snycLightDevice(DeviceStatus tableDeviceList) {
        // Copies the three parsed values into the first row matching the connected MAC and saves
        // it. When no row matches, nothing is written.
        List<TableDevice> tableDeviceAllList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceAllList.size(); i++) {
            TableDevice tb = tableDeviceAllList.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                tb.setOnoff(tableDeviceList.getTurnOnOff());
                tb.setBrightnessModel(tableDeviceList.getBrightnessModel());
                tb.setBrightness(tableDeviceList.getBrightnessValue());
                tb.save();
                break;
            }
        }
    }

    /**
     * Returns the first row whose MAC matches the connected address, or null when none does.
     */
    private TableDevice getDeviceByMac() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tb = tableDeviceList.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                return tb;
            }
        }
        return null;
    }

    private void snycLightDeviceVersion(DeviceStatus tableDeviceList) {
        List<TableDevice> tableDeviceListAll = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceListAll.size(); i++) {
            TableDevice tb = tableDeviceListAll.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                // Writes the parsed versions into the first matching row and saves it.
                tb.setSwVersion(tableDeviceList.getSwVersion());
                tb.setHwVersion(tableDeviceList.getHwVersion());
                tb.save();
                break;
            }
        }
    }

    private void snycLightDeviceSn(DeviceStatus tableDeviceList) {
        List<TableDevice> tableDeviceListAll = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceListAll.size(); i++) {
            TableDevice tb = tableDeviceListAll.get(i);
            if (tb.getMac().equals(device.getAddress())) {
                // Concatenating "" turns a null SN into the text "null".
                tb.setSn(tableDeviceList.getSn() + "");
                tb.save();
                break;
            }
        }
    }

    private void message_init_bind() {
        // Each message_ helper takes a pooled Message and queues it on deviceHandler, so commands
        // run in the order they are requested.
        Message command = Message.obtain();
        command.what = INT_BIND;
        deviceHandler.sendMessage(command);
    }

    private void message_get_device_info() {
        Message command = Message.obtain();
        command.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(command);
    }

    private void message_send_turnonoff() {
        Message command = Message.obtain();
        command.what = SEND_TURNONOFF;
        deviceHandler.sendMessage(command);
    }

    private void message_send_turnon() {
        Message command = Message.obtain();
        command.what = SEND_TURNON;
        deviceHandler.sendMessage(command);
    }

    private void message_send_turnoff() {
        Message command = Message.obtain();
        command.what = SEND_TURNOFF;
        deviceHandler.sendMessage(command);
    }

    private void message_send_brightness() {
        Message command = Message.obtain();
        command.what = SEND_BRIGHTNESS;
        deviceHandler.sendMessage(command);
    }

    private void message_send_countdown_start(int t) {
        Message command = Message.obtain();
        command.what = SEND_COUNTDOWN_START;
        // Passes the duration in seconds through arg1.
        command.arg1 = t;
        deviceHandler.sendMessage(command);
    }

    private void message_send_countdown_stop() {
        Message command = Message.obtain();
        command.what = SEND_COUNTDOWN_STOP;
        deviceHandler.sendMessage(command);
    }

    private void message_send_countdown_query() {
        Message command = Message.obtain();
        command.what = SEND_COUNTDOWN_QUERY;
        deviceHandler.sendMessage(command);
    }
}
