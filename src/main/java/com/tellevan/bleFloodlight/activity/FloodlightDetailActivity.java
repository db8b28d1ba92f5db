/*
 * Shows and controls one Bluetooth floodlight. It connects on open, lets the user turn the light
 * on or off and set brightness, colour, colour temperature or a preset scene, and copies the
 * light's reported state into the local LitePal table. UI callbacks do not write to the device
 * themselves: they post a message code to a Handler on a background HandlerThread, which builds
 * the command and writes it through iBleManage. Replies arrive in onReceivedValue, where int_write
 * tells whether the last write was a command (answer by querying state) or a state query (parse
 * and persist it). The selected panel lives in status, is saved to MMKV and is redrawn by
 * showChoose, while EventBus events tell other screens about each change.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ResourceUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.blelibrary.ble.BleCommand;
import com.gcssloop.color_picker.ColorPicker;
import com.gcssloop.widget.ArcSeekBar;
import com.gcssloop.widget.BubbleSeekBar;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.LightPresetAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.ble.vo.DeviceStatus;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.model.ChangeLightCCTEvent;
import com.tellevan.bleFloodlight.model.ChangeLightColorEvent;
import com.tellevan.bleFloodlight.model.ChangeLightNameEvent;
import com.tellevan.bleFloodlight.model.ChangeLightProgressEvent;
import com.tellevan.bleFloodlight.model.ChangeLightSceneEvent;
import com.tellevan.bleFloodlight.model.RemoveLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.bleFloodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.tellevan.bleFloodlight.viewmodel.LightViewModel;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Implements BleManageListener so that the BleManageUtils built in getConnectToDevice calls
 * openNotify, onDisconnected and onReceivedValue back on this activity.
 */
@Layout(R.layout.layout_activity_flood_light_detail)
public class FloodlightDetailActivity extends BaseActivity implements BleManageListener {


    /**
     * All view fields are assigned by findViewById in initView and are null before it runs.
     */
    private LinearLayout llLightBg;
    private ImageView ivBack, ivLightTurn, ivLightBrightness, ivLightColor, ivLightPreset;
    private View llLightTurn, llLightBrightness, llLightColor, llLightPreset;
    private TextView tvLightTurn, tvLightBrightness, tvLightColor, tvLightPreset;
    private View viewClose, viewBrightness, viewColor, viewPreset;
    private ColorPicker picker;
    private BubbleSeekBar bubbleSeekBar;
    private ArcSeekBar mArcSeekBar;
    private RecyclerView recyclerView;
    private ImageView ivColorSwitch;
    private TextView tvColorTemperatureProgress;
    private ImageView ivSetting;
    private ImageView ivClock;
    private TextView tvName;
    @Autowired(name = "device")
    public BluetoothDevice device;
    /**
     * Base colour of the background gradient; 0 keeps the default dark stops in colors.
     */
    @Autowired(name = "color")
    public int color;
    /**
     * Default MMKV store, used here only for the "status" key written by showChoose and read in
     * initData.
     */
    private MMKV mmkv = MMKV.defaultMMKV();
    private static int ModeColor = 0, ModeCCT = 1, ModeScene = 2, ModeDisable = 7;
    /**
     * Values for status: lightOff, lightOn (brightness panel), lightAuto (colour panel) and
     * lightDisable (preset panel); showChoose also treats the negated values as off.
     */
    private static int lightOff = 0, lightOn = 1, lightAuto = 2, lightDisable = 3;
    /**
     * Current panel state, one of the light* values or a negated one.
     */
    private int status;

    /**
     * Top and bottom stops of the background gradient; both start as the same opaque dark colour.
     */
    private int colors[] = new int[]{0xff06030b, 0xff06030b};

    private LightPresetAdapter lightPresetAdapter;
    private List<String> list = new ArrayList<>();

    //判断是颜色还是色温切换
    private boolean isColor = true;

    /**
     * Connection to this light; created in getConnectToDevice and used by the handler thread for
     * every write.
     */
    private IBleManage iBleManage;
    /**
     * Which reply onReceivedValue expects: -1 before any write, 0 after a control or bind command,
     * 1 after a state query.
     */
    private int int_write = -1;

    /**
     * Message.what codes for deviceHandler; they must stay distinct because handleMessage switches
     * on them (SEND_BRIGHTNESS is 0x64, i.e. 100).
     */
    public static final int INT_BIND = 3;
    public static final int SEND_DEVICEINFO = 4;
    public static final int SEND_TURNONOFF = 5;
    public static final int SEND_TURNON = 6;
    public static final int SEND_TURNOFF = 7;
    public static final int SEND_BRIGHTNESS = 0x64;
    public static final int SEND_COLOR = 200;
    public static final int SEND_CCT = 300;
    public static final int SEND_SCENE = 400;

    /**
     * Opcodes as two hex characters; replies whose characters 10..12 equal QUERY_LIGHT are parsed
     * as light state.
     */
    public static String SET_LIGHT = "03", QUERY_LIGHT = "83";

    /**
     * Background looper thread that serialises all device writes off the main thread; quit in
     * destory.
     */
    private HandlerThread handlerThread;
    private Handler deviceHandler;
    /**
     * Brightness percent passed in the route, then kept in step with the slider.
     */
    @Autowired(name = "progress")
    public int progress;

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

    @Override
    protected void initView() {
        // Must run before initData reads device, color and progress, which are only set by this
        // injection.
        ARouter.getInstance().inject(this);
        llLightBg = findViewById(R.id.ll_light_bg);
        ivBack = findViewById(R.id.iv_back);
        ivLightTurn = findViewById(R.id.iv_light_turn);
        ivLightBrightness = findViewById(R.id.iv_light_brightness);
        ivLightColor = findViewById(R.id.iv_light_color);
        ivLightPreset = findViewById(R.id.iv_light_preset);
        llLightTurn = findViewById(R.id.ll_light_turn);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightColor = findViewById(R.id.ll_light_color);
        llLightPreset = findViewById(R.id.ll_light_preset);
        tvLightTurn = findViewById(R.id.tv_light_turn);
        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvLightColor = findViewById(R.id.tv_light_color);
        tvLightPreset = findViewById(R.id.tv_light_preset);
        viewClose = findViewById(R.id.view_close);
        viewBrightness = findViewById(R.id.view_brightness);
        viewColor = findViewById(R.id.view_color);
        viewPreset = findViewById(R.id.view_preset);
        picker = findViewById(R.id.color_picker);
        bubbleSeekBar = findViewById(R.id.bubble_seek_bar);
        recyclerView = findViewById(R.id.recycler_view);
        ivColorSwitch = findViewById(R.id.iv_color_switch);
        mArcSeekBar = findViewById(R.id.arc_seek_bar);
        tvColorTemperatureProgress = findViewById(R.id.tv_color_temperature_progress);
        ivSetting = findViewById(R.id.iv_setting);
        ivClock = findViewById(R.id.iv_clock);
        tvName = findViewById(R.id.tv_name);

    }

    @Override
    protected void initData(Bundle bundle) {
        // The observer is registered first; each time it fires it recomputes status from the
        // table, replacing the value restored from MMKV below.
        initViewObservers();
        // Stays visible until the first reply reaches onReceivedValue.
        progressDialogShow();
        getConnectToDevice();
        EventBus.getDefault().register(this);
        // Default 0 means lightOff when nothing has been saved yet.
        status = mmkv.decodeInt("status", 0);
        if (color != 0) {
            // Example: color 0xFF2288FF gives stops 0x802288FF and 0x002288FF, fading from
            // half-transparent to clear, top to bottom.
            colors[0] = ColorUtils.setAlphaComponent(color, 128);
            colors[1] = ColorUtils.setAlphaComponent(color, 0);
        }
        setOnClickListeners();

        initPresetGrid();
        setDeviceColor();
        setDeviceCCT();
        setDeviceBright();

        // Every message_* helper posts to deviceHandler, so it has to exist before the first such
        // call.
        newHandlerThread();
    }

    private void newHandlerThread() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        //创建消息处理器对象
        deviceHandler = new Handler(handlerThread.getLooper()) {
            //在这里进行消息循环的处理工作
            @Override
            public void handleMessage(Message msgs) {
                // Each control case resets int_write to 0, so the next reply with sno 0 triggers a
                // fresh state query.
                switch (msgs.what) {
                    case SEND_CCT:
                        int_write = 0;
                        // Reads the arc's progress at send time, not the value when the message
                        // was posted.
                        LightViewModel.onTurnCCT(device, iBleManage, mArcSeekBar.getProgress());
                        break;
                    case SEND_SCENE:
                        int_write = 0;
                        // pos is the 1-based preset index set in initPresetGrid; it is -1 until a
                        // preset is tapped.
                        LightViewModel.onTurnScene(device, iBleManage, pos);
                        break;
                    case SEND_COLOR:
                        int_write = 0;
                        // Sends colors[0], the picked colour with alpha 0x80.
                        LightViewModel.onTurnColor(device, iBleManage, colors[0]);
                        break;
                    case SEND_BRIGHTNESS:
                        int_write = 0;
                        // Passes the slider itself, so the brightness comes from its current
                        // progress.
                        LightViewModel.onTurnBrightness(device, iBleManage, bubbleSeekBar);
                        break;
                    case SEND_TURNONOFF:
                    case SEND_TURNON:
                    case SEND_TURNOFF:
                        int_write = 0;
                        // All three on/off codes share one call, which gets no on/off flag from
                        // here.
                        LightViewModel.onTurnOnOff(device, iBleManage);
                        break;
                    case SEND_DEVICEINFO:
                        // Set before the lookup, so int_write is 1 even if no table row matches
                        // and nothing is written.
                        int_write = 1;
                        // Finds the row for this device's MAC, turns its stored unicast address
                        // into bytes, and writes a state-query packet built with argument 2.
                        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
                        for (int i = 0; i < tableDeviceList.size(); i++) {
                            TableDevice tableDevice = tableDeviceList.get(i);
                            if (tableDevice.getMac().equals(device.getAddress())) {
                                byte[] data = BleCommand.getDeviceStateData(ActivityUtils.toBytes(tableDevice.getUnicast_address()), 2);
                                iBleManage.writeData(data);
                                break;
                            }
                        }
                        break;
                    case INT_BIND:
                        int_write = 0;
                        // Sends the local network key with length argument 16; the device's reply
                        // then starts the state query through onReceivedValue.
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                }
            }
        };
    }


    /**
     * 颜色亮度
     */
    private void setDeviceBright() {
        // Seeds the slider and label from the routed progress before any device reply arrives.
        bubbleSeekBar.setProgress(progress);
        tvLightBrightness.setText(progress + "%");
        bubbleSeekBar.setOnProgressChangeListener(new BubbleSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, boolean b) {
                // Updates the field and label while dragging; the command is sent only on release.
                progress = i;
                tvLightBrightness.setText(progress + "%");
            }

            @Override
            public void onStopTrackingTouch(BubbleSeekBar bubbleSeekBar) {
                // Sends the command through the handler and then tells other screens the new
                // brightness.
                message_send_brightness();
                EventBus.getDefault().post(new ChangeLightProgressEvent(device, progress));
            }

            @Override
            public void onStartTrackingTouch(BubbleSeekBar bubbleSeekBar) {

            }
        });
    }

    /**
     * 设置色温调节
     */
    private void setDeviceCCT() {
        // Colour-temperature arc runs 0..100 and is shown as a percentage.
        mArcSeekBar.setArcColors(R.array.arc_colors_custom);
        mArcSeekBar.setMaxValue(100);
        mArcSeekBar.setMinValue(0);
        tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "%");


        mArcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekArc, int i, boolean b) {
                tvColorTemperatureProgress.setText(i + "%");
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekArc) {
                // Like brightness, the CCT command goes out only when the drag ends.
                message_send_cct();
                EventBus.getDefault().post(new ChangeLightCCTEvent(device, seekArc.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekArc) {

            }
        });
    }

    /**
     * 设置调色
     */
    private void setDeviceColor() {
        // Starts the picker at colors[0], which is the routed colour at alpha 128, or the default
        // dark colour.
        picker.setColor(colors[0]);
        picker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorChanged(int color, int[] dualColor, boolean isAnimating) {
                // Redraws the background on every change without sending anything; only
                // onColorSelected reaches the device.
                colors[0] = ColorUtils.setAlphaComponent(color, 128);
                colors[1] = ColorUtils.setAlphaComponent(color, 0);
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable);
            }

            @Override
            public void onColorSelected(int color, int[] dualColor, boolean isAnimating) {
                // The handler sends the alpha-0x80 colors[0], while the event carries the raw
                // colour from the picker.
                message_send_color();
                EventBus.getDefault().post(new ChangeLightColorEvent(device, color));
            }
        });
    }

    private void setOnClickListeners() {
        ivBack.setOnClickListener(v -> finish());
        ivSetting.setOnClickListener(v -> RouterPath.gotoDeviceInfoPath(device));
        ivClock.setOnClickListener(v -> RouterPath.gotoDeviceScheduleListActivity(device));
        // First flips status between a panel state and its negated off form, then reads the stored
        // on/off value. That value overrides the flip when it is 0 or 1, so the flip only remains
        // when no table row exists (-1) or another value is stored.
        ivLightTurn.setOnClickListener(v -> {
            if (status == lightOff || status == -lightOn) {
                status = lightOn;
            } else if (status == -lightAuto) {
                status = lightAuto;
            } else if (status == -lightDisable) {
                status = lightDisable;
            } else if (status == lightOn) {
                status = -lightOn;
            } else if (status == lightAuto) {
                status = -lightAuto;
            } else if (status == lightDisable) {
                status = -lightDisable;
            }
            int power = getDeviceOnOff();
            // Stored as off: send turn-on and open the panel for the stored mode. Mode 0 (colour)
            // opens the colour panel, mode 2 (scene) the preset panel, and any other mode,
            // including -1, the brightness panel.
            if (power == lightOff) {
                message_send_turnon();
                switch (getDeviceModel()) {
                    case 0x00:
                        status = lightAuto;
                        break;
                    case 0x02:
                        status = lightDisable;
                        break;
                    default:
                        status = lightOn;
                        break;
                }
            } else if (power == lightOn) {
                message_send_turnoff();
                status = lightOff;
            }
            showChoose();
        });
        // These three buttons only change the shown panel and send nothing; tapping the panel
        // already shown does nothing.
        ivLightBrightness.setOnClickListener(v -> {
            if (status == lightOn) {
                return;
            }
            status = lightOn;
            showChoose();
        });
        ivLightColor.setOnClickListener(v -> {
            if (status == lightAuto) {
                return;
            }
            status = lightAuto;
            showChoose();
        });
        ivLightPreset.setOnClickListener(v -> {
            if (status == lightDisable) {
                return;
            }
            status = lightDisable;
            showChoose();
        });
        // 调色按钮的处理点击事件
        ivColorSwitch.setOnClickListener(v -> {
            // Swaps the colour panel between the colour wheel and the temperature arc; isColor
            // records which is shown.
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
    }

    //连接设备
    private void getConnectToDevice() {
        // The activity is both the context and the listener for the connection.
        iBleManage = new BleManageUtils(FloodlightDetailActivity.this, this);
        // Wraps the routed device in a scan result with an empty byte array and 0 for the other
        // arguments, which is all that is available without scanning.
        BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);
    }

    private void initViewObservers() {
        // Bound to this activity's lifecycle; every table update redraws the name, recomputes
        // status and refreshes the panels.
        DeviceDataManager.get().getTableDeviceLiveData().observe(FloodlightDetailActivity.this, new Observer<List<TableDevice>>() {
            @Override
            public void onChanged(List<TableDevice> tableDevices) {
                setDeviceName();
                setOnOffView();
                showChoose();
            }
        });
    }

    /**
     * 展示名字
     */
    private void setDeviceName() {
        // No row for this MAC leaves the current name unchanged.
        TableDevice tableDevice = getDeviceByMac();
        if (tableDevice == null) {
            return;
        }
        // Falls back to the MAC when the stored name is null.
        tvName.setText(tableDevice.getName() != null ? tableDevice.getName() : tableDevice.getMac());
    }

    /**
     * 判断设备开关情况设置UI显示
     */
    private void setOnOffView() {
        // Only a stored value above 0 counts as on; 0 and the -1 used when no row exists both map
        // to lightOff. The mode mapping matches the power button.
        if (getDeviceOnOff() > 0) {
            switch (getDeviceModel()) {
                case 0x00:
                    status = lightAuto;
                    break;
                case 0x02:
                    status = lightDisable;
                    break;
                default:
                    status = lightOn;
                    break;
            }
        } else {
            status = lightOff;
        }
    }

    @Override
    protected void destory() {
        // Unregisters from EventBus, stops the write thread and drops the connection; writes
        // posted after quit are not processed.
        EventBus.getDefault().unregister(this);
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }


    /**
     * 预设场景
     */
    private void initPresetGrid() {
        // Presets are shown three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FloodlightDetailActivity.this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        lightPresetAdapter = new LightPresetAdapter();
        recyclerView.setAdapter(lightPresetAdapter);
        lightPresetAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Adapter positions are 0-based, while pos is 1-based: tapping the first tile
                // sends scene 1.
                pos = position + 1;
                message_send_scene();
                EventBus.getDefault().post(new ChangeLightSceneEvent(device, pos));
            }

        });

        // Spacing between tiles comes from the dp_11 dimension.
        int spaceHeight = (int) getResources().getDimensionPixelSize(R.dimen.dp_11);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spaceHeight));

        createData();
    }


    private void showChoose() {
        // Saves status on every redraw, so the panel shown last is restored on the next launch
        // until the table says otherwise.
        mmkv.encode("status", status);
        // Starts with all three panel buttons visible; the off branch hides them again.
        llLightBrightness.setVisibility(View.VISIBLE);
        llLightColor.setVisibility(View.VISIBLE);
        llLightPreset.setVisibility(View.VISIBLE);
        // Off, or any negated panel state: show the off background and the Turn on label, hide the
        // panels and leave only viewClose visible.
        if (status == lightOff || status == -lightOn || status == -lightAuto || status == -lightDisable) {
            llLightBg.setBackgroundResource(R.drawable.turnon_bg);
            llLightBrightness.setVisibility(View.GONE);
            llLightColor.setVisibility(View.GONE);
            llLightPreset.setVisibility(View.GONE);
            ivLightTurn.setImageResource(R.drawable.power_on);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightTurn.setText("Turn on");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            viewClose.setVisibility(View.VISIBLE);
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
        } else if (status == lightOn) {
            // A new gradient is built from the current colors, so picker changes made since the
            // last redraw are kept.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_s);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText("Turn off");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.VISIBLE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
        } else if (status == lightAuto) {
            GradientDrawable gradientDrawables = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawables);
            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_s);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText("Turn off");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.VISIBLE);
            viewPreset.setVisibility(View.GONE);
        } else if (status == lightDisable) {
            // The preset panel uses a plain background colour instead of the gradient.
            llLightBg.setBackgroundResource(R.color.color_bg);
            ivLightTurn.setImageResource(R.drawable.power_off);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_s);
            tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightTurn.setText("Turn off");
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));
            viewClose.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the stored on/off value for this device's MAC, or -1 when no row matches.
     */
    private int getDeviceOnOff() {
        int onoff = -1;
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                onoff = tableDevice.getOnoff();
                break;
            }
        }
        return onoff;
    }

    /**
     * Returns the stored online flag for this device's MAC, or false when no row matches.
     */
    private boolean getDeviceOnline() {
        boolean online = false;
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                online = tableDevice.isOnline();
                break;
            }
        }
        return online;
    }

    /**
     * 获取设备工作模式 0颜色 1色温 2场景
     *
     * @return
     */
    private int getDeviceModel() {
        // -1 when no row matches, which every caller treats like the default mode.
        int model = -1;
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                model = tableDevice.getModel();
                break;
            }
        }
        return model;
    }


    private void createData() {
        // Parses the scene list from the raw floodlight JSON and skips its first two entries; a
        // list with fewer than two entries makes subList throw.
        List<InternalSceneBean> list = jsonFile2JsonObj.parseSceneList(ResourceUtils.readRaw2String(R.raw.floodlight));
        lightPresetAdapter.setNewData(list.subList(2, list.size()));
    }

    /**
     * 1-based index of the last tapped preset, read by the SEND_SCENE case on the handler thread.
     */
    int pos = -1;


    /**
     * Closes on every RemoveLightEvent, without comparing the event's device with this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeLightEvent(RemoveLightEvent removeLightEvent) {
        finish();
    }

    /**
     * Shows the new name from any ChangeLightNameEvent, without checking which device it is for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightNameEvent(ChangeLightNameEvent changeLightNameEvent) {
        tvName.setText(changeLightNameEvent.getDeviceName());
    }

    @Override
    public void openNotify() {
        message_init_bind();
    }

    @Override
    public void onDisconnected() {
        // Marks every row with this MAC offline (the loop does not stop at the first), refreshes
        // shared table data and closes the screen.
        Toast.show("The device connection is broken");
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            if (device.getAddress().equals(tableDeviceList.get(i).getMac())) {
                TableDevice tableDevice = tableDeviceList.get(i);
                tableDevice.setOnline(false);
                tableDevice.save();
            }
        }
        DeviceDataManager.get().syncTableDeviceData();
        finish();
    }

    @Override
    public void onReceivedValue(String unicast, int sno, String value) {
        // The first reply of any kind closes the dialog opened in initData.
        progressDialogDismiss();
        if (int_write == 0) {
            // A reply to a command with sno 0 is answered with a state query, so the table follows
            // every change sent from this screen.
            if (sno == 0) {
                message_get_device_info();
            }
        } else if (int_write == 1) {
            if (sno == 0 && value.length() >= 20) {
                // value is a hex string, two characters per byte, so these indices are character
                // positions. Replies shorter than 20 characters are ignored.
                // Characters 10..12 hold the opcode that is compared with QUERY_LIGHT.
                String key_long = value.substring(6, 8);
                // Characters 12..16 and 6..8 are cut out but not used below; the state word is
                // cmd_16.
                String orgcmd = value.substring(10, 12);
                String ccutcmd_16 = value.substring(12, 16);
                // Four hex characters, 16 bits, decoded below as bit fields from the left.
                String cmd_16 = value.substring(16, 20);
                if (orgcmd.equals(QUERY_LIGHT)) {
                    // Example: a binary string 0101100100001000 gives on/off 01 = 1, brightness
                    // model 01 = 1, brightness 1001000 = 72 and mode 010 = 2. Each length guard
                    // below leaves its field at -1 when the string is too short.
                    String cmd = StringUtils.hexString2binaryString(cmd_16);
                    LogUtils.e("灯状态===> " + cmd);
                    int onoff = -1;
                    if (cmd.length() >= 2) {
                        onoff = Integer.valueOf(cmd.substring(0, 2), 2);//开关
                    }
                    int brightModel = -1;
                    if (cmd.length() >= 4) {
                        brightModel = Integer.valueOf(cmd.substring(2, 4), 2);//亮度模式
                    }
                    int brightness = -1;//亮度
                    if (cmd.length() >= 11) {
                        // Seven bits, so brightness can reach 127; the slider and label are
                        // updated at once.
                        brightness = Integer.valueOf(cmd.substring(4, 11), 2);
                        bubbleSeekBar.setProgress(brightness);
                        tvLightBrightness.setText(brightness + "%");
                    }
                    int model = -1; //工作模式0颜色1色温2场景
                    if (cmd.length() >= 14) {
                        model = Integer.valueOf(cmd.substring(11, 14), 2);
                    }
                    String modelValue = null;
                    // Any mode value needs at least 26 characters: mode 0 uses six hex characters
                    // from position 20 as the colour, mode 1 four characters as the temperature
                    // percent, and mode 2 two characters as the scene number. Other modes leave
                    // modelValue null.
                    if (value.length() >= 26) {
                        switch (model) {
                            case 0:
                                modelValue = value.substring(20, 26);
                                picker.setColor(Integer.valueOf(StringUtils.hexTo10(modelValue)));
                                break;
                            case 1:
                                modelValue = String.valueOf(StringUtils.hexTo10(value.substring(20, 24)));
                                mArcSeekBar.setProgress(Integer.valueOf(modelValue));
                                tvColorTemperatureProgress.setText(modelValue + "%");
                                break;
                            case 2:
                                // The scene number is only stored; no view is updated for it.
                                modelValue = String.valueOf(StringUtils.hexTo10(value.substring(20, 22)));
                                break;
                        }
                    }
                    DeviceStatus deviceStatus = new DeviceStatus();
                    deviceStatus.setTurnOnOff(onoff);
                    deviceStatus.setBrightnessModel(brightModel);
                    deviceStatus.setBrightnessValue(brightness);
                    deviceStatus.setModel(model);
                    deviceStatus.setModelValue(modelValue);
                    // The parsed fields, including any -1 values, overwrite the stored row.
                    snycLightDevice(deviceStatus);
                }
            }
        }
    }

    /**
     * Writes the parsed state into the first row whose MAC matches; no row means nothing is saved.
     */
    private void snycLightDevice(DeviceStatus deviceStatus) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                tableDevice.setOnoff(deviceStatus.getTurnOnOff());
                tableDevice.setBrightnessModel(deviceStatus.getBrightnessModel());
                tableDevice.setBrightness(deviceStatus.getBrightnessValue());
                tableDevice.setModel(deviceStatus.getModel());
                tableDevice.setModelValue(deviceStatus.getModelValue());
                tableDevice.save();
                break;
            }
        }
    }

    /**
     * Linear scan over all rows; returns the first row whose MAC matches, or null.
     */
    private TableDevice getDeviceByMac() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                return tableDevice;
            }
        }
        return null;
    }

    /**
     * Each helper takes a pooled Message with only what set and queues it on deviceHandler, so
     * commands run one at a time in posting order.
     */
    private void message_init_bind() {
        Message msgs = Message.obtain();
        msgs.what = INT_BIND;
        deviceHandler.sendMessage(msgs);
    }

    private void message_get_device_info() {
        Message msgs = Message.obtain();
        msgs.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_turnonoff() {
        Message msgs = Message.obtain();
        msgs.what = SEND_TURNONOFF;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_turnon() {
        Message msgs = Message.obtain();
        msgs.what = SEND_TURNON;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_turnoff() {
        Message msgs = Message.obtain();
        msgs.what = SEND_TURNOFF;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_brightness() {
        Message msgs = Message.obtain();
        msgs.what = SEND_BRIGHTNESS;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_color() {
        Message msgs = Message.obtain();
        msgs.what = SEND_COLOR;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_cct() {
        Message msgs = Message.obtain();
        msgs.what = SEND_CCT;
        deviceHandler.sendMessage(msgs);
    }

    private void message_send_scene() {
        Message msgs = Message.obtain();
        msgs.what = SEND_SCENE;
        deviceHandler.sendMessage(msgs);
    }
}
