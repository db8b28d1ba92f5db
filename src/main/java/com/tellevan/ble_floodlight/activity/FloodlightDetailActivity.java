/*
 * Drives the control screen for one mesh light: power, brightness, RGB color or color temperature,
 * and preset scenes. initData looks up the device in the mesh by its short mesh address, picks the
 * starting panel, fills the widgets from the device record and wires the listeners. User input
 * reaches MeshService through the message_send_* helpers, which post to deviceHandler; that
 * handler's background HandlerThread issues the mesh commands. The int status field is shared
 * state that showChoose renders into tab icons, text colors, indicators and background. onResume
 * requests the device's SN/MAC, and the resulting mesh event starts a firmware version check whose
 * HTTP result checkCallback parses and stores in the mesh record.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gcssloop.color_picker.ColorPicker;
import com.gcssloop.widget.ArcSeekBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.BaseRecyclerViewAdapter;
import com.tellevan.ble_floodlight.adapter.LightPresetAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.GroupUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.view.SpaceHomeLightItemDecoration;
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
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives mesh events through performed and clicks on the seven preset color swatches through
 * onClick; the other buttons get lambda listeners in onClickListeners.
 */
@Layout(R.layout.layout_activity_flood_light_detail)
public class FloodlightDetailActivity extends BaseActivity implements EventListener<String>, View.OnClickListener {
    /**
     * Root background: showChoose and the picker callback give it a top-to-bottom gradient built
     * from colors in brightness and color modes, and a flat resource in off and preset modes.
     */
    private LinearLayout llLightBg;
    private LinearLayoutCompat tvColorPicker;

    private ImageView ivBack, ivLightTurn, ivLightBrightness, ivLightColor, ivLightPreset, ivSetting,ivClock;

    private View llLightTurn, llLightBrightness, llLightColor, llLightPreset;

    private TextView tvLightTurn, tvLightBrightness, tvLightColor, tvLightPreset,tvName;

    /**
     * One indicator per tab; each case of showChoose makes exactly one of these four visible and
     * hides the other three.
     */
    private View viewBrightness,viewClose, viewColor, viewPreset;

    private ColorPicker picker;
    private RectProgress rectProgress;
    private RecyclerView recyclerView;

    private ImageView ivColorSwitch;
    private ArcSeekBar mArcSeekBar;
    private TextView tvColorTemperatureProgress;
    /**
     * color[0] : 颜色开始位置的颜色
     * color[1] : 颜色结束位置的颜色
     */
    private int[] colors = new int[]{0xff06030b, 0xff06030b};
    /**
     * Power toggling flips the sign, so a negative value remembers which panel to restore: 2
     * becomes -2 on power off and -2 becomes 2 on power on. initData only ever starts at 0 or 1.
     */
    private int status;/*0：关闭；1：亮度、2：颜色、3：预设、-1：关闭亮度、-2:关闭颜色、-3:关闭预设*/
    private List<String> list = new ArrayList<>();

    /**
     * True while the RGB picker is shown, false while the arc seek bar for color temperature is
     * shown; only the ivColorSwitch click handler flips it.
     */
    private boolean isColor = true;

    /**
     * Read once in initData: when nonzero it seeds colors with itself at alpha 128 for the top of
     * the gradient and alpha 0 for the bottom.
     */
    public int color;
    /**
     * The seven preset swatches, in the same order as the red to purple fields; initColorLumpText
     * puts a check mark on one of them by 1-based index.
     */
    public TextView radiobutton1,radiobutton2,radiobutton3,radiobutton4,radiobutton5,radiobutton6,radiobutton7;

    /**
     * Message codes for deviceHandler: turn on 6, turn off 7, brightness 100, color 200, CCT 300,
     * scene 400, device info 5, network query 500, red dot 600. They must stay distinct because
     * handleMessage switches on Message.what.
     */
    public static final int SEND_TURNON = 6,
            SEND_TURNOFF = SEND_TURNON + 1,
            SEND_BRIGHTNESS = SEND_TURNON + 94,/*100*/
            SEND_COLOR = SEND_TURNON + 194,/*200*/
            SEND_CCT = SEND_TURNON + 294,/*300*/
            SEND_SCENE = SEND_TURNON + 394,/*400*/
            SEND_DEVICEINFO = SEND_TURNON - 1,
            SEND_NETWORK_QUERY = SEND_TURNON + 494,/*500*/
            SHOW_RED_POT_MSG = SEND_TURNON + 594;/*600*/
    /**
     * Live record from the mesh, assigned in initData only when the lookup succeeds; onResume
     * checks it for null before use.
     */
    private DeviceInfo mCurrentDevice;

    /**
     * Swatch colors as 24-bit 0xRRGGBB values with no alpha byte, the same packing that
     * onColorSelected builds, so initColorGrid can compare them with rgbValue using ==.
     */
    private int red = 0xff0007;
    private int orange = 0xff7b00;
    private int yellow = 0xffed00;
    private int green = 0x00ff04;
    private int indigo = 0x00fffe;
    private int blue = 0x0005ff;
    private int purple = 0xac00ff;
    private Vibrator vibrator = null;


    /**
     * Binds every widget by id; all seven swatches share this activity as their click listener,
     * which dispatches on view id in onClick.
     */
    @Override
    protected void initView() {
        tvColorPicker = findViewById(R.id.tv_color_picker);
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
        rectProgress = findViewById(R.id.progress_seek_bar);
        recyclerView = findViewById(R.id.recycler_view);

        ivColorSwitch = findViewById(R.id.iv_color_switch);
        mArcSeekBar = findViewById(R.id.arc_seek_bar);
        tvColorTemperatureProgress = findViewById(R.id.tv_color_temperature_progress);
        ivSetting = findViewById(R.id.iv_setting);

        ivClock = findViewById(R.id.iv_clock);
        tvName = findViewById(R.id.tv_name);

        radiobutton1 = findViewById(R.id.radiobutton1);
        radiobutton2 = findViewById(R.id.radiobutton2);
        radiobutton3 = findViewById(R.id.radiobutton3);
        radiobutton4 = findViewById(R.id.radiobutton4);
        radiobutton5 = findViewById(R.id.radiobutton5);
        radiobutton6 = findViewById(R.id.radiobutton6);
        radiobutton7 = findViewById(R.id.radiobutton7);

        radiobutton1.setOnClickListener(this);
        radiobutton2.setOnClickListener(this);
        radiobutton3.setOnClickListener(this);
        radiobutton4.setOnClickListener(this);
        radiobutton5.setOnClickListener(this);
        radiobutton6.setOnClickListener(this);
        radiobutton7.setOnClickListener(this);
    }

    /**
     * Order matters here: onPresetGrid creates lightPresetAdapter before initPresetGrid uses it,
     * onArcSeekBarCallball sets the kelvin range before initColorGrid sets the arc progress, and
     * newHandlerThread creates deviceHandler before any event can post to it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        DeviceInfo mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        // The intent's DeviceInfo under key "deviceInfo" is only used for its shortMacAdrInt; the
        // mesh's own record is used from here on so the screen reflects current state. If the mesh
        // has no such device, the method returns before any listener, adapter or handler is set
        // up.
        DeviceInfo deviceByMeshAddress = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mDeviceInfo.shortMacAdrInt);
        if (deviceByMeshAddress == null) {
            return;
        }
        this.mCurrentDevice = deviceByMeshAddress;
        // An onOff of 0 opens the off panel; any other value opens the brightness panel.
        if (deviceByMeshAddress.getOnOff() == 0) {
            this.status = 0;
        } else {
            status = 1;
        }

        showChoose();
        setDeviceBright();
        // Scene definitions are loaded once from a local file chosen by firmware type and cached
        // on the device record; onPresetGrid calls toString on this list, so it must be filled
        // first.
        if (mCurrentDevice.internalModeArray == null) {
            ArrayList<String> modeStringList = GroupUtils.readLocalFileWithName(this, mCurrentDevice.getFwtype(), "internalScene");
            mCurrentDevice.internalModeArray = modeStringList;
        }
        if (color != 0) {
            colors[0] = ColorUtils.setAlphaComponent(color, 128);
            colors[1] = ColorUtils.setAlphaComponent(color, 0);
        }
        onClickListeners();
        onPresetGrid();
        onColorPickerCallball();
        onArcSeekBarCallball();
        newHandlerThread();
        addEventListener();
        initColorGrid();
        initPresetGrid();
        // Device types 5 and 6 only get color temperature: callOnClick flips isColor from true to
        // false, showing the arc seek bar, and the switch is then hidden so the RGB picker cannot
        // be brought back.
        if (mCurrentDevice.getDeviceType() == 5||mCurrentDevice.getDeviceType() == 6) {
            ivColorSwitch.callOnClick();
            ivColorSwitch.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In light mode 2 the current scene is highlighted; scene ids are 1-based while adapter
     * positions are 0-based, so sceneIdValue 3 selects position 2.
     */
    private void initPresetGrid() {
        if (mCurrentDevice.lightMode == 2) {
            lightPresetAdapter.updateItemSelectedState(mCurrentDevice.sceneIdValue - 1, true);
        }
    }

    /**
     * Registers for five mesh event types; performed acts on the SNMAC and device state events,
     * and the others reach its default branch. destory removes this listener.
     */
    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE", this);
    }

    /**
     * Light mode 0 is RGB: the picker and a check mark are set only when rgbValue exactly equals
     * one of the seven swatch colors, e.g. 0x00ff04 matches green and checks radiobutton4, while
     * any other value leaves every swatch unchecked. Light mode 1 restores the color temperature.
     */
    private void initColorGrid() {
        switch (mCurrentDevice.lightMode) {
            case 0:
                if (mCurrentDevice.rgbValue == red) {
                    String hexColor = Utils.toHexEncoding(red);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(1);
                } else if (mCurrentDevice.rgbValue == orange) {
                    String hexColor = Utils.toHexEncoding(orange);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(2);
                } else if (mCurrentDevice.rgbValue == yellow) {
                    String hexColor = Utils.toHexEncoding(yellow);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(3);
                } else if (mCurrentDevice.rgbValue == green) {
                    String hexColor = Utils.toHexEncoding(green);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(4);
                } else if (mCurrentDevice.rgbValue == indigo) {
                    String hexColor = Utils.toHexEncoding(indigo);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(5);
                } else if (mCurrentDevice.rgbValue == blue) {
                    String hexColor = Utils.toHexEncoding(blue);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(6);
                } else if (mCurrentDevice.rgbValue == purple) {
                    String hexColor = Utils.toHexEncoding(purple);
                    picker.setColor(Color.parseColor(hexColor));
                    initColorLumpText(7);
                }
                break;
            case 1:
                // Runs after onArcSeekBarCallball has set the device-type kelvin range, so the
                // stored temperatureValue is applied against that range and the label shows the
                // bar's resulting progress.
                mArcSeekBar.setProgress(mCurrentDevice.temperatureValue);
                tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "K");
                break;
            default:
                break;
        }
    }



    /**
     * mCurrentDevice stays null when initData returned early, so both the SN/MAC request and the
     * name refresh are skipped. The name is read from the mesh record on every resume, falling
     * back to the MAC address when the name is null.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentDevice != null) {
            // Its completion arrives as the GET_DEVICE_SNMAC_COMPLETE event in performed, which
            // may start the firmware version check.
            MeshService.getInstance().getDeviceSnMac(mCurrentDevice, 1);
            DeviceInfo deviceByMeshAddress = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            tvName.setText( deviceByMeshAddress.name != null ?
                            deviceByMeshAddress.name :  deviceByMeshAddress.macAddress);
        }
    }

    /**
     * Background looper that executes every mesh write and the version check in arrival order, off
     * the UI thread; destory quits it.
     */
    private HandlerThread handlerThread;
    private Handler deviceHandler;

    private void newHandlerThread() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        // Each command reads its value from arg1; as the handler runs on handlerThread, anything
        // that touches views must be posted back to the UI thread.
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_TURNON:
                        MeshService.getInstance().setOnOff(mCurrentDevice, 1);
                        break;
                    case SEND_TURNOFF:
                        MeshService.getInstance().setOnOff(mCurrentDevice, 0);
                        break;
                    case SEND_BRIGHTNESS:
                        int progress = msg.arg1;
                        MeshService.getInstance().setBrightness(mCurrentDevice, progress);
                        break;
                    case SEND_COLOR:
                        int color = msg.arg1;
                        MeshService.getInstance().setColor(mCurrentDevice, color);
                        break;
                    case SEND_CCT:
                        int cct = msg.arg1;
                        MeshService.getInstance().setCCT(mCurrentDevice, cct);
                        break;
                    case SEND_SCENE:
                        int indexOrSceneId = msg.arg1;
                        // The scene id is stored on the local record before sending so that
                        // setSceneSelected highlights the newly chosen scene.
                        mCurrentDevice.sceneIdValue = indexOrSceneId;
                        MeshService.getInstance().setScene(mCurrentDevice, indexOrSceneId);
                        setSceneSelected();
                        break;
                    case SEND_NETWORK_QUERY:

                        checkUpdateState();
                        break;
                    // Logs only; no view is changed here.
                    case SHOW_RED_POT_MSG:
                        Log.e(TAG, "更新右上角设置按钮小红点========");
                        break;
                }
            }
        };
    }

    /**
     * Called from deviceHandler's thread, so the adapter update is posted to the UI thread, which
     * is where RecyclerView adapters must be changed.
     */
    private void setSceneSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lightPresetAdapter.updateItemSelectedState(mCurrentDevice.sceneIdValue - 1, true);
            }
        });

    }

    /**
     * Skips the request when there is no device or its hwVersion is -1; an
     * IllegalArgumentException thrown by HttpUtil.check is logged and swallowed.
     */
    private void checkUpdateState() {
        if (mCurrentDevice != null && mCurrentDevice.hwVersion != -1) {
            try {
                HttpUtil.getInstance().check(mCurrentDevice, checkCallback);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "check unknow error");
            }

        }
    }

    /**
     * Parses a JSON object whose "version" array holds HttpResponse entries and compares the first
     * entry's supported range with the device's software version; any malformed step logs and
     * returns without changing the stored flag.
     */
    private Callback checkCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "checkCallback onFailure");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() reads the whole response body into memory at once.
            String result = response.body().string();
            if (result == null) {
                Log.e(TAG, "request fail: server status error");
                return;
            }
            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonArray array;
            try {
                // Invalid JSON or a top-level value that is not an object throws a
                // RuntimeException from Gson, which is caught below; a "version" member that is
                // not an array also fails its cast here.
                JsonObject resultObject = parser.parse(result).getAsJsonObject();
                array = resultObject.getAsJsonArray("version");
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            // Gson's getAsJsonArray returns null when the "version" key is absent.
            if (array == null) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }
            Gson gson = new Gson();
            Log.e(TAG, "result: " + result);
            ArrayList<HttpResponse> versions = new ArrayList<>();
            for (JsonElement versionJson : array) {
                //使用GSON，直接转成Bean对象
                HttpResponse version = gson.fromJson(versionJson, HttpResponse.class);
                versions.add(version);
            }
            if (versions.size() == 0) {
                Log.d(TAG, "request fail: response invalid");
                return;
            }
            // Only the first entry is checked. The range is inclusive at both ends: with
            // old_min_version 10 and old_max_version 20, software version 15 or 20 marks an update
            // as available, while 21 marks the firmware as current.
            HttpResponse newResult = versions.get(0);
            int curDeviceSoftwareVersion = mCurrentDevice.softwareVersion;
            if (newResult.old_min_version <= curDeviceSoftwareVersion &&
                    newResult.old_max_version >= curDeviceSoftwareVersion) {
                Log.e(TAG, "服务端有最新的bin文件可供下载");
                updateLocalUpdateFlag(true, newResult.newVersion);
                updata_red_pot_ui();

            } else {
                Log.e(TAG, "当前使用是最新的bin文件");
                updateLocalUpdateFlag(false, -1);
            }
        }
    };
    /**
     * Writes the update flag and target version into the mesh's device record, then persists the
     * whole mesh through saveOrUpdate.
     */
    private void updateLocalUpdateFlag(boolean needUpdate, int newVersion) {
        BleLibApplication.getInstance().getMesh().updateFirmwareState(mCurrentDevice, needUpdate, newVersion);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    /**
     * Starts the bar and its percent label from the mesh's stored brightnessValue. Each progress
     * callback updates the label and queues one brightness command using the listener's first
     * argument.
     */
    private void setDeviceBright() {
        DeviceInfo mDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        rectProgress.setProgress(mDeviceInfo.brightnessValue);
        tvLightBrightness.setText(mDeviceInfo.brightnessValue + "%");
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int mLastProgress, int newPro) {
                tvLightBrightness.setText(mLastProgress + "%");
                message_send_brightness(mLastProgress);
            }
        });
    }

    /**
     * Kelvin range by device type: type 5 is 2700 to 5700, type 6 is 2200 to 8000, any other type
     * is 2700 to 6500.
     */
    private void onArcSeekBarCallball() {
        mArcSeekBar.setArcColors(R.array.arc_colors_custom);

        if (5 == mCurrentDevice.getDeviceType()) {
            mArcSeekBar.setMaxValue(5700);
            mArcSeekBar.setMinValue(2700);
        } else if (6 == mCurrentDevice.getDeviceType()) {
            mArcSeekBar.setMaxValue(8000);
            mArcSeekBar.setMinValue(2200);
        } else {
            mArcSeekBar.setMaxValue(6500);
            mArcSeekBar.setMinValue(2700);
        }
        tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "K");
        // The label follows every progress step, but the CCT command is queued only when the touch
        // ends, so a drag sends one command with its final value.
        mArcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar progressBar, int progress, boolean fromUser) {
                tvColorTemperatureProgress.setText(progress + "K");
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar progressBar) {

            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar progressBar) {
                message_send_cct(progressBar.getProgress());
            }
        });
    }

    /**
     * Live color changes only recolor the background gradient; a command is queued only when the
     * picker reports a selection.
     */
    private void onColorPickerCallball() {
        Log.e(TAG, "setDeviceColor: get color " + mCurrentDevice.rgbValue);
        picker.setColor(Color.parseColor(Utils.toHexEncoding(mCurrentDevice.rgbValue)));
        picker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorChanged(int color, int[] rgb, boolean fromUser) {
                // Alpha 128 at the top fading to 0 at the bottom; colors is shared with
                // showChoose, which rebuilds the gradient from it when the brightness or color
                // panel is shown.
                colors[0] = ColorUtils.setAlphaComponent(color, 128);
                colors[1] = ColorUtils.setAlphaComponent(color, 0);
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable);
            }

            @Override
            public void onColorSelected(int color, int[] rgb, boolean fromUser) {
                // Packs the channels into 0xRRGGBB with no alpha, matching the swatch fields: rgb
                // {255, 123, 0} gives 0xff0000 | 0x7b00 | 0x00 = 0xff7b00, the orange swatch.
                // Masking with 0xFF keeps each channel to 8 bits.
                int rgbvalue = rgb[2] & 0xFF | (rgb[1] & 0xFF) << 8 | (rgb[0] & 0xFF) << 16;
                Log.e(TAG, "onColorSelected: " + rgbvalue + " int color " + color);
                message_send_color(rgbvalue);
            }
        });
    }

    private void onClickListeners() {
        ivBack.setOnClickListener((view) -> finish());
        ivSetting.setOnClickListener((view) -> {
            Log.e(TAG, "setOnClickListeners: ivSetting click");
            // Both buttons pass the mesh's current record rather than mCurrentDevice under the
            // extra key "deviceModel".
            DeviceInfo mDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            startActivity(new Intent(FloodlightDetailActivity.this, DeviceSettingActivity.class).putExtra("deviceModel", mDeviceInfo));
        });
        ivClock.setOnClickListener((view) -> {
            if (Utils.isFastClick()) {
                return;
            }
            Log.e(TAG, "setOnClickListeners: ivClock click");
            DeviceInfo mDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            startActivity(new Intent(FloodlightDetailActivity.this, ScheduleListActivity.class).putExtra("deviceModel", mDeviceInfo));
        });
        // The status flip only chooses the panel; which command is sent depends on the mesh
        // record's onOff. From status 2 with onOff 1, status becomes -2 and turn-off is queued; a
        // second press with onOff 0 restores 2 and queues turn-on.
        ivLightTurn.setOnClickListener((view) -> {
            vibrator.vibrate(50);
            switch (status) {
                case 0:
                case -1:
                    status = 1;
                    break;
                case -2:
                    status = 2;
                    break;
                case -3:
                    status = 3;
                    break;
                case 1:
                    status = -1;
                    break;
                case 2:
                    status = -2;
                    break;
                case 3:
                    status = -3;
                    break;
            }
            DeviceInfo mDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            // An onOff value other than 0 or 1 queues no command, although the panel still
            // changes.
            switch (mDeviceInfo.getOnOff()) {
                case 1:
                    message_send_turnoff();
                    break;
                case 0:
                    message_send_turnon();
                    break;
            }
            showChoose();
        });
        // Tapping the tab that is already active returns without redrawing; any other status,
        // including the off states, switches to the brightness panel.
        ivLightBrightness.setOnClickListener((view) -> {
            vibrator.vibrate(50);
            if (status == 1) {
                return;
            } else {
                status = 1;
            }
            showChoose();
        });
        ivLightColor.setOnClickListener((view) -> {
            vibrator.vibrate(50);
            if (status == 2) {
                return;
            } else {
                status = 2;
            }
            showChoose();
        });
        ivLightPreset.setOnClickListener((view) -> {
            vibrator.vibrate(50);
            if (status == 3) {
                return;
            } else {
                status = 3;
            }
            showChoose();
        });
        // Swaps which widget is visible; no command is sent and the device's light mode is
        // unchanged until the user picks a color or temperature.
        ivColorSwitch.setOnClickListener((view) -> {
            if (isColor) {
                isColor = false;
                ivColorSwitch.setImageResource(R.drawable.btn_change_color);
                picker.setVisibility(View.GONE);
                mArcSeekBar.setVisibility(View.VISIBLE);
                tvColorTemperatureProgress.setVisibility(View.VISIBLE);
                tvColorPicker.setVisibility(View.INVISIBLE);
            } else {
                isColor = true;
                ivColorSwitch.setImageResource(R.drawable.btn_change_temperature);
                picker.setVisibility(View.VISIBLE);
                mArcSeekBar.setVisibility(View.GONE);
                tvColorTemperatureProgress.setVisibility(View.GONE);
                tvColorPicker.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looper.quit discards messages still queued, so commands not yet handled are dropped;
     * removing the listener stops mesh events from reaching this finished activity.
     */
    @Override
    protected void destory() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(this);
    }

    private LightPresetAdapter lightPresetAdapter;
    /**
     * Stays null until onPresetGrid runs; performed checks it before highlighting a scene.
     */
    private List<InternalSceneBean> mSceneList = null;

    /**
     * Builds a three-column grid of scenes parsed from the cached internalModeArray; tapping
     * position p queues scene id p + 1, so position 0 selects scene 1.
     */
    private void onPresetGrid() {
        List<InternalSceneBean> sceneList = jsonFile2JsonObj.parseSceneList(
                mCurrentDevice.internalModeArray.toString());
        for (InternalSceneBean scene : sceneList) {
            // Each scene name is turned into a string resource key by replacing spaces with
            // underscores, e.g. "Night Mode" becomes "Night_Mode". getIdentifier returns 0 when no
            // such resource exists, and getString(0) then throws Resources.NotFoundException.
            String key = scene.getName().replace(" ", "_");
            int value = this.getApplication().getResources().getIdentifier(key, "string", this.getApplication().getPackageName());
            scene.setName(this.getResources().getString(value));
        }
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        mSceneList = sceneList;
        lightPresetAdapter = new LightPresetAdapter(this, mSceneList);
        recyclerView.setAdapter(lightPresetAdapter);
        if (mCurrentDevice.lightMode == 2) {
            lightPresetAdapter.updateItemSelectedState(mCurrentDevice.sceneIdValue - 1, true);
        }
        lightPresetAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                vibrator.vibrate(50);
                message_send_scene(position + 1);
            }
        });
        // The spacing decoration is added once here, as this method runs once per initData.
        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.dp_11);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spaceInPixels));
    }

    /**
     * 展示选择的模式
     */
    private void showChoose() {
        // All three tab rows are made visible first so the off case can hide them and the on cases
        // never need to restore them.
        llLightBrightness.setVisibility(View.VISIBLE);
        llLightColor.setVisibility(View.VISIBLE);
        llLightPreset.setVisibility(View.VISIBLE);
        switch (status) {
            // Every off state renders the same way; the sign of status only matters when power is
            // turned back on.
            case 0:
            case -1:
            case -2:
            case -3:
                llLightBg.setBackgroundResource(R.drawable.turnon_bg);

                llLightBrightness.setVisibility(View.GONE);
                llLightColor.setVisibility(View.GONE);
                llLightPreset.setVisibility(View.GONE);

                ivLightTurn.setImageResource(R.drawable.power_on);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightTurn.setText(getResources().getString(R.string.turn_on));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));

                viewClose.setVisibility(View.VISIBLE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                break;
            case 1:
                // Brightness and color panels share the gradient built from colors, while the
                // preset panel uses the flat color_bg background.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable);

                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_s);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.VISIBLE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                break;
            case 2:

                GradientDrawable gradientDrawableColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawableColor);

                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_s);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.VISIBLE);
                viewPreset.setVisibility(View.GONE);
                break;
            case 3:

                llLightBg.setBackgroundResource(R.color.color_bg);

                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_s);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void message_get_device_info() {
        Message message = Message.obtain();
        message.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(message);
    }

    /**
     * Each helper takes a pooled Message, sets what and, where needed, arg1, and posts it to
     * deviceHandler. deviceHandler is null if initData returned early, and sendMessage would then
     * throw a NullPointerException.
     */
    private void message_send_turnon() {
        Message message = Message.obtain();
        message.what = SEND_TURNON;
        deviceHandler.sendMessage(message);
    }

    private void message_send_turnoff() {
        Message message = Message.obtain();
        message.what = SEND_TURNOFF;
        deviceHandler.sendMessage(message);
    }

    private void message_send_brightness(int progress) {
        Message message = Message.obtain();
        message.what = SEND_BRIGHTNESS;
        message.arg1 = progress;
        deviceHandler.sendMessage(message);
    }

    private void message_send_color(int rgb) {
        Message message = Message.obtain();
        message.what = SEND_COLOR;
        message.arg1 = rgb;
        deviceHandler.sendMessage(message);
    }

    private void message_send_cct(int cct) {
        Message message = Message.obtain();
        message.what = SEND_CCT;
        message.arg1 = cct;
        deviceHandler.sendMessage(message);
    }

    private void message_send_scene(int scene) {
        Message message = Message.obtain();
        message.what = SEND_SCENE;
        message.arg1 = scene;
        deviceHandler.sendMessage(message);
    }

    /**
     * Runs checkUpdateState on the handler thread rather than on the caller's thread.
     */
    private void query_server_version_info() {
        Message message = Message.obtain();
        message.what = SEND_NETWORK_QUERY;
        deviceHandler.sendMessage(message);
    }

    private void updata_red_pot_ui() {
        Message message = Message.obtain();
        message.what = SHOW_RED_POT_MSG;
        deviceHandler.sendMessage(message);
    }

    /**
     * Device state events for other devices are ignored by comparing short mesh addresses. In
     * light mode 2 the reported scene is highlighted; in any other mode every preset is cleared.
     */
    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {

            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE":
                DeviceInfo device = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取snmac成功 hw " + device.hwVersion + " soft " + device.softwareVersion);

                // Device type 6 never starts the firmware version query.
                if (device.getDeviceType() != 6) {
                    query_server_version_info();
                }
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE":
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                if (deviceInfo.getShortMacAdrInt() != mCurrentDevice.getShortMacAdrInt()) {
                    return;
                }
                if (deviceInfo.lightMode == 2) {
                    // Only the light mode 2 branch checks mSceneList; setAll in the other branch
                    // uses lightPresetAdapter directly.
                    if (mSceneList != null) {
                        lightPresetAdapter.updateItemSelectedState(deviceInfo.sceneIdValue - 1, true);
                    }
                } else {
                    lightPresetAdapter.setAll(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each swatch queues its color, moves the picker to the same color and checks that swatch, in
     * that order; clicks from any other view match no case.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radiobutton1:
                message_send_color(red);
                String hexColor = Utils.toHexEncoding(red);
                picker.setColor(Color.parseColor(hexColor));
                initColorLumpText(1);
                break;
            case R.id.radiobutton2:
                message_send_color(orange);
                String hexColor1 = Utils.toHexEncoding(orange);
                picker.setColor(Color.parseColor(hexColor1));
                initColorLumpText(2);
                break;
            case R.id.radiobutton3:
                message_send_color(yellow);
                String hexColor3 = Utils.toHexEncoding(yellow);
                picker.setColor(Color.parseColor(hexColor3));
                initColorLumpText(3);
                break;
            case R.id.radiobutton4:
                message_send_color(green);
                String hexColor2 = Utils.toHexEncoding(green);
                picker.setColor(Color.parseColor(hexColor2));
                initColorLumpText(4);
                break;
            case R.id.radiobutton5:
                message_send_color(indigo);
                String hexColor5 = Utils.toHexEncoding(indigo);
                picker.setColor(Color.parseColor(hexColor5));
                initColorLumpText(5);
                break;
            case R.id.radiobutton6:
                message_send_color(blue);
                String hexColor6 = Utils.toHexEncoding(blue);
                picker.setColor(Color.parseColor(hexColor6));
                initColorLumpText(6);
                break;
            case R.id.radiobutton7:
                message_send_color(purple);
                String hexColor7 = Utils.toHexEncoding(purple);
                picker.setColor(Color.parseColor(hexColor7));
                initColorLumpText(7);
                break;
        }
    }

    /**
     * Filled lazily on the first initColorLumpText call with the seven swatches in order, so list
     * index i - 1 is swatch i.
     */
    List<TextView> listtv = new ArrayList<>();

    /**
     * i is the 1-based swatch index from 1 to 7: every swatch's text is cleared, then a check mark
     * goes on index i - 1, so i = 4 marks radiobutton4. A value outside 1 to 7 throws
     * IndexOutOfBoundsException.
     */
    private void initColorLumpText(int i) {
        if (listtv == null || listtv.size() == 0) {
            listtv.add(radiobutton1);
            listtv.add(radiobutton2);
            listtv.add(radiobutton3);
            listtv.add(radiobutton4);
            listtv.add(radiobutton5);
            listtv.add(radiobutton6);
            listtv.add(radiobutton7);
        }
        for (int j = 0; j < listtv.size(); j++) {
            listtv.get(j).setText("");
        }
        listtv.get(i - 1).setText("\u2713");//✓
    }


    /**
     * Overrides of BaseActivity hooks: no left arrow, no title text, and a status bar that is not
     * black.
     */
    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }
}
