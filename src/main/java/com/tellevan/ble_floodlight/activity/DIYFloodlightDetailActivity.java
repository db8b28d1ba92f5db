/*
 * Controls one mesh floodlight from a single screen: power, brightness, colour or colour
 * temperature, built-in scenes, schedules, and a custom multi-colour scene with a speed scale.
 * initData looks the device up in the mesh, builds every panel and its listener, starts a
 * background HandlerThread and subscribes to mesh events. Controls turn user input into Messages,
 * and deviceHandler executes them as MeshService calls off the UI thread. Mesh events come back
 * through performed, which refreshes the custom scene or the schedule list, or starts a firmware
 * version check over HTTP whose result is stored in the mesh. The int status chooses which panel
 * showChoose draws, and destory quits the thread and removes the event listener.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miteza.ScaleView;
import com.gcssloop.color_picker.ColorPicker;
import com.gcssloop.widget.ArcSeekBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.BaseRecyclerViewAdapter;
import com.tellevan.ble_floodlight.adapter.DIYLightPresetAdapter;
import com.tellevan.ble_floodlight.adapter.DeviceScheduleListAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.GroupUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.view.DeleteDeviceHintDialogView;
import com.tellevan.ble_floodlight.view.PickerColorDialogView;
import com.tellevan.ble_floodlight.view.SnakeColorLayout;
import com.tellevan.ble_floodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.ble_floodlight.view.progress.RectProgress;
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
import com.tellevan.blelibrary.model.Constant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

@Layout(R.layout.layout_activity_flood_light_diy_detail)
public class DIYFloodlightDetailActivity extends BaseActivity implements EventListener<String>, View.OnClickListener, SwitchView.OnStateChangedListener {
    /**
     * Message codes handled by deviceHandler. Each message_* helper posts one of them; brightness,
     * colour, CCT and scene values travel in arg1.
     */
    public static final int SEND_BRIGHTNESS = 100;
    public static final int SEND_COLOR = 200;
    public static final int SEND_CCT = 300;
    public static final int SEND_SCENE = 400;
    public static final int SEND_DEVICEINFO = 5;
    public static final int SEND_TURNON = 6;
    public static final int SEND_TURNOFF = 7;
    public static final int SEND_NETWORK_QUERY = 500;
    public static final int SHOW_RED_POT_MSG = 600;
    ScaleView mScaleView;
    /**
     * Two-stop gradient shared by the picker's onColorChanged and by showChoose's brightness and
     * colour tabs, so those tabs show the last picked colour. Both entries start as the same
     * opaque dark colour.
     */
    private int[] colors = {0xFF06030B, 0xFF06030B};
    private RecyclerView recyclerView;
    private RecyclerView scheduleRecyclerView;
    private LinearLayout llLightBg;
    private ImageView ivBack, ivLightTurn, ivLightBrightness, ivLightColor, ivLightPreset,ivLightScheduler,ivSetting,ivClock,ivLightDiyScene;
    private View llLightTurn, llLightBrightness, llLightColor, llLightPreset,llScheduler,llDiyScene;
    private TextView tvLightTurn, tvLightBrightness, tvLightColor, tvLightPreset,tvLightScheduler,tvName,tvLightDiyScene;
    private View viewClose, viewBrightness, viewColor, viewPreset,viewScheduler,viewDiyScene;
    private ColorPicker picker;
    private ArcSeekBar mArcSeekBar;
    private TextView tvColorTemperatureProgress;
    private ImageView ivColorSwitch;
    private LinearLayoutCompat tvColorPicker;
    private RectProgress rectProgress;
    private List<String> list = new ArrayList<>();
    /**
     * True while the RGB picker is shown and false while the colour-temperature arc is shown.
     * showCCTView and the switch button flip it.
     */
    private boolean isColor = true;
    private DIYLightPresetAdapter lightPresetAdapter;
    private DeviceScheduleListAdapter deviceScheduleListAdapter;
    /**
     * Seven quick colours kept as 24-bit values with no alpha byte, so initColorGrid can compare
     * them with rgbValue using ==. Utils.toHexEncoding turns each into a string for
     * Color.parseColor before it reaches the picker.
     */
    private int red = 0x00ff0007;
    private int orange = 0x00ff7b00;
    private int yellow = 0x00ffed00;
    private int green = 0x0000ff04;
    private int indigo = 0x0000fffe;
    private int blue = 0x000005ff;
    private int purple = 0x00ac00ff;
    /**
     * Live DeviceInfo taken from the mesh in initData. It stays null when the mesh has no device
     * for the intent's address; initData then returns before any panel, listener or thread is set
     * up.
     */
    private DeviceInfo mCurrentDevice;
    /**
     * Panel selector read by showChoose: 1 to 5 pick brightness, colour, preset, scheduler and DIY
     * scene. 0 and -1 to -5 all draw the off view, and a negative value keeps which panel to
     * restore. For example, status 3 becomes -3 on a power tap and returns to 3 on the next tap.
     */
    private int status;
    /**
     * Background looper that runs every command posted through deviceHandler one at a time.
     * newHandlerThread creates it and destory quits it.
     */
    private HandlerThread handlerThread;
    private Handler deviceHandler;
    private SnakeColorLayout snakeColorLayout;
    /**
     * Speed chosen on the ScaleView. setDIY sends 11 - scale to the device, so scale 5 goes out as
     * 6 and scale 10 as 1.
     */
    int scale = 5;
    private Vibrator vibrator = null;
    /**
     * Handles the reply to the firmware version request started by checkUpdateState. Its work is
     * limited to logging, updating and saving the mesh record, and posting to deviceHandler.
     */
    private okhttp3.Callback checkCallback = new okhttp3.Callback() {
        // A transport failure is only logged; the stored update flag is left as it was.
        @Override
        public void onFailure(Call call, IOException e) {
            // 网络访问发现异常
            Log.e(TAG, "checkCallback onFailure");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read before the HTTP status is tested, so the body of an error reply is
            // read and then dropped by the next check.
            String result = response.body().string();
            if (result == null || !response.isSuccessful()) {
                Log.e(TAG, "request fail: server status error");
                return;
            }

            List<HttpResponse> checkResults = new ArrayList <>();
            try {
                // Expects a JSON object holding a "version" array, and turns each element into an
                // HttpResponse. Malformed JSON, a missing array or a type mismatch raises a
                // RuntimeException, which the catch below turns into a logged failure.
                JsonArray versions = new JsonParser().parse(result).getAsJsonObject().getAsJsonArray("version");
                Gson gson = new Gson();
                Log.e(TAG, "result: " + result);
                for (JsonElement version : versions) {
                    HttpResponse checkResult = gson.fromJson(version, HttpResponse.class);
                    checkResults.add(checkResult);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "request fail: response invalid");
                return;
            }

            // An empty array or a null first element counts as an invalid reply. Only the first
            // entry is ever used.
            if (checkResults.size() == 0 || checkResults.get(0) == null) {
                Log.d(TAG, "request fail: response invalid");
                return;
            }

            HttpResponse checkResult = checkResults.get(0);
            int currentVer = mCurrentDevice.softwareVersion;
            // An update is offered when the device's softwareVersion lies in the inclusive range
            // old_min_version to old_max_version. With min 3 and max 7, a device on 5 or 7 is
            // flagged with newVersion, while one on 8 is cleared with -1.
            if (checkResult.old_min_version <= currentVer && checkResult.old_max_version >= currentVer) {
                Log.e(TAG, "服务端有最新的bin文件可供下载");
                updateLocalUpdateFlag(true, checkResult.newVersion);
                // Posts SHOW_RED_POT_MSG, which deviceHandler only logs.
                updata_red_pot_ui();
            } else {
                Log.e(TAG, "当前使用是最新的bin文件");
                updateLocalUpdateFlag(false, -1);
            }
        }
    };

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

    /**
     * Binds views and sets up the parts that do not depend on the device: the schedule list
     * adapter, the custom-scene colour strip with one starting block, and the seven quick-colour
     * buttons.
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
        ivLightScheduler = findViewById(R.id.iv_light_schduler);
        ivLightDiyScene = findViewById(R.id.iv_light_diy_preset);
        llLightTurn = findViewById(R.id.ll_light_turn);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightColor = findViewById(R.id.ll_light_color);
        llLightPreset = findViewById(R.id.ll_light_preset);
        llScheduler = findViewById(R.id.ll_light_schduler);
        llDiyScene = findViewById(R.id.ll_light_diy_preset);
        tvLightTurn = findViewById(R.id.tv_light_turn);
        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvLightColor = findViewById(R.id.tv_light_color);
        tvLightPreset = findViewById(R.id.tv_light_preset);
        tvLightScheduler = findViewById(R.id.tv_light_schduler);
        tvLightDiyScene = findViewById(R.id.tv_light_diy_preset);
        viewClose = findViewById(R.id.view_close);
        viewBrightness = findViewById(R.id.view_brightness);
        viewColor = findViewById(R.id.view_color);
        viewPreset = findViewById(R.id.view_preset);
        viewScheduler = findViewById(R.id.view_scheduler);
        viewDiyScene = findViewById(R.id.view_diyscene);
        scheduleRecyclerView = findViewById(R.id.scheduler_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        scheduleRecyclerView.setLayoutManager(layoutManager);
        deviceScheduleListAdapter = new DeviceScheduleListAdapter(this);
        scheduleRecyclerView.setAdapter(deviceScheduleListAdapter);
        mScaleView = findViewById(R.id.mScaleView);
        snakeColorLayout = findViewById(R.id.snakeColorLayout);
        // The strip starts with a single block, fewer than the two that setDIY needs. Nothing is
        // sent until the user adds a second colour or a GET_DIY_SCENE reply replaces the strip.
        snakeColorLayout.addColorBlock(Color.parseColor("#4A56F4"));
        // Every edit, delete or add re-sends the whole scene through setDIY. The listener itself
        // does not check the block count; setDIY does.
        snakeColorLayout.setOnBlockActionListener(new SnakeColorLayout.OnBlockActionListener() {
            @Override
            public void onEdit(SnakeColorLayout.ColorBlock block, int index) {
                new PickerColorDialogView(DIYFloodlightDetailActivity.this, new PickerColorDialogView.SelectSceneListener() {
                    @Override
                    public void onSelected(int cl) {
                        // The dialog colour is forced opaque for display, and setDIY masks the
                        // alpha byte off again before sending. For example, 0x00FF8800 is shown as
                        // 0xFFFF8800 and sent as 0xFF8800.
                        int color = cl | 0xff000000;
                        snakeColorLayout.updateColorBlock(index, color);
                        setDIY();
                    }
                }).show();
            }

            @Override
            public void onDelete(SnakeColorLayout.ColorBlock block, int index) {
                setDIY();
            }

            @Override
            public void onAdd() {
                new PickerColorDialogView(DIYFloodlightDetailActivity.this, new PickerColorDialogView.SelectSceneListener() {
                    @Override
                    public void onSelected(int cl) {
                        int color = cl | 0xff000000;
                        snakeColorLayout.addColorBlock(color);
                        setDIY();
                    }
                }).show();
            }
        });
        picker = findViewById(R.id.color_picker);
        rectProgress = findViewById(R.id.progress_seek_bar);
        recyclerView = findViewById(R.id.recycler_view);
        ivColorSwitch = findViewById(R.id.iv_color_switch);
        mArcSeekBar = findViewById(R.id.arc_seek_bar);
        tvColorTemperatureProgress = findViewById(R.id.tv_color_temperature_progress);
        ivSetting = findViewById(R.id.iv_setting);
        ivClock = findViewById(R.id.iv_clock);
        // The clock shortcut is hidden on this screen; schedules are listed in the scheduler
        // panel.
        ivClock.setVisibility(View.GONE);
        tvName = findViewById(R.id.tv_name);

        radiobutton1 = findViewById(R.id.radiobutton1);
        radiobutton2 = findViewById(R.id.radiobutton2);
        radiobutton3 = findViewById(R.id.radiobutton3);
        radiobutton4 = findViewById(R.id.radiobutton4);
        radiobutton5 = findViewById(R.id.radiobutton5);
        radiobutton6 = findViewById(R.id.radiobutton6);
        radiobutton7 = findViewById(R.id.radiobutton7);
        // onClick maps each of these seven buttons to one fixed quick colour.
        radiobutton1.setOnClickListener(this);
        radiobutton2.setOnClickListener(this);
        radiobutton3.setOnClickListener(this);
        radiobutton4.setOnClickListener(this);
        radiobutton5.setOnClickListener(this);
        radiobutton6.setOnClickListener(this);
        radiobutton7.setOnClickListener(this);

    }

    /**
     * Order matters here. mCurrentDevice must be set before any panel setup, and internalModeArray
     * must be filled before onPresetGrid parses it. onPresetGrid must create lightPresetAdapter
     * before initColorGrid and initPresetGrid use it, and the handler thread must exist before
     * user input can post messages.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The intent's DeviceInfo is used only for its shortMacAdrInt. All later work uses the
        // DeviceInfo the mesh returns for that address.
        DeviceInfo param = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        DeviceInfo temp = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(param.shortMacAdrInt);
        // Without a mesh entry the screen stays unbound: no listeners, no handler thread and no
        // event subscription.
        if (temp == null) {
            return;
        }
        mCurrentDevice = temp;
        // Opens on the off view when the device reports off, and otherwise on the brightness
        // panel.
        if (mCurrentDevice.getOnOff() == 0) {
            status = 0;
        } else {
            status = 1;
        }
        showChoose();
        setDeviceBright();
        // When the device has no scene list yet, names are read from a local file keyed by
        // firmware type. syncDIYPropertyToScene calls toString on this list, so it must be filled
        // first.
        if (mCurrentDevice.internalModeArray == null) {
            ArrayList<String> internalModeArray = GroupUtils.readLocalFileWithName(DIYFloodlightDetailActivity.this, mCurrentDevice.getFwtype(), "internalScene");
            mCurrentDevice.internalModeArray = internalModeArray;
        }
        onClickListeners();
        onPresetGrid();
        onColorPickerCallball();
        onArcSeekBarCallball();
        newHandlerThread();
        addEventListener();
        initColorGrid();
        initPresetGrid();

        initScheduleListData();
        // 速度未设置时默认为5
        int diy_scene_speed = mCurrentDevice.diy_scene_speed;
        if (mCurrentDevice.diy_scene_speed <= 0) {
            diy_scene_speed = 5;
        }
        // scale is seeded with the same value as the ScaleView, so a setDIY sent before the device
        // replies uses the speed on screen.
        scale = diy_scene_speed;
        mScaleView.setNowIndex(diy_scene_speed);
        // Asks the device for its stored custom scene. The reply arrives as
        // GET_DIY_SCENE_COMPLETE, and performed overwrites the speed and the colour strip with it.
        requestDIYScene();
        // The scale listener is attached only after setNowIndex above has placed the initial
        // index.
        onScaleViewListener();
    }

    /**
     * Turns scale moves into setDIY calls with a short vibration, skipping values equal to the
     * speed stored on the mesh copy.
     */
    private void onScaleViewListener() {
        mScaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void OnChange(double scale2) {
                if (mCurrentDevice != null) {
                    // The mesh copy is read on every change, so the comparison uses the latest
                    // speed reported by the device rather than the value seen at startup.
                    DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                    // 相同则不需要发送
                    if ((scale2) == Double.valueOf(deviceInfo.diy_scene_speed)) {
                        return;
                    }
                }
                // The double from the scale is truncated to an int; for example, 4.7 becomes 4.
                scale = (int) (scale2);
                vibrator.vibrate(10);
                setDIY();
            }
        });
    }

    /**
     * Builds the custom-scene command from the strip: each block's colour as 0xRRGGBB in strip
     * order, plus the inverted speed 11 - scale. With fewer than two blocks nothing is sent, so
     * deleting down to one colour leaves the device on its previous scene.
     */
    private void setDIY() {
        List<SnakeColorLayout.ColorBlock> colorBlocks = snakeColorLayout.getColorBlocks();

        if (colorBlocks.size() < 2) {
            return;
        }
        int[] colors = new int[colorBlocks.size()];
        for (int i = 0; i < colorBlocks.size(); i++) {
            // Masking with 0xffffff drops the alpha byte that onAdd and onEdit force on, so
            // 0xFF4A56F4 is sent as 0x4A56F4.
            colors[i] = colorBlocks.get(i).getColor() & 0xffffff;
        }
        if (mCurrentDevice != null) {
            // This call is made directly rather than through deviceHandler, so it runs on the
            // thread that triggered setDIY.
            MeshService.getInstance().setDIYScene(mCurrentDevice, 11 - scale, colors);
        }
    }

    /**
     * The boolean from getDIYScene is only logged; the scene data itself comes back through
     * performed.
     */
    private void requestDIYScene() {
        boolean b = false;
        if (mCurrentDevice != null) {
            b = MeshService.getInstance().getDIYScene(mCurrentDevice);
        }
        Log.e(TAG, " 获取单灯DIY场景 " + b);
    }

    /**
     * Reloads the schedule list from the mesh copy. It is called from initData and onResume, so
     * schedules edited in another screen show when the user returns.
     */
    private void initScheduleListData() {
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        deviceScheduleListAdapter.resetData(deviceInfo.schedulers);
    }
    /**
     * When lightMode is 2, highlights the device's scene. sceneIdValue is 1-based, so scene 1 maps
     * to grid position 0.
     */
    private void initPresetGrid() {
        if (mCurrentDevice.lightMode == 2) {
            lightPresetAdapter.updateItemSelectedState(mCurrentDevice.sceneIdValue - 1, true);
        }
    }

    /**
     * Restores the colour panel from the device. For lightMode 0 it checks the matching quick
     * colour if rgbValue equals one of the seven; for lightMode 1 it switches to the temperature
     * arc at temperatureValue. Any other mode leaves the panel as built. Both handled modes clear
     * the preset highlight.
     */
    private void initColorGrid() {
        switch (mCurrentDevice.lightMode) {
            case 0:
                if (mCurrentDevice.rgbValue == red) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(red)));
                    initColorLumpText(1);
                } else if (mCurrentDevice.rgbValue == orange) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(orange)));
                    initColorLumpText(2);
                } else if (mCurrentDevice.rgbValue == yellow) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(yellow)));
                    initColorLumpText(3);
                } else if (mCurrentDevice.rgbValue == green) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(green)));
                    initColorLumpText(4);
                } else if (mCurrentDevice.rgbValue == indigo) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(indigo)));
                    initColorLumpText(5);
                } else if (mCurrentDevice.rgbValue == blue) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(blue)));
                    initColorLumpText(6);
                } else if (mCurrentDevice.rgbValue == purple) {
                    picker.setColor(Color.parseColor(Utils.toHexEncoding(purple)));
                    initColorLumpText(7);
                }
                // This is reached even when rgbValue matched none of the seven. In that case no
                // button is checked and the picker keeps the colour set earlier in
                // onColorPickerCallball.
                setPresetUnSelected();
                break;
            case 1:
                showCCTView();
                mArcSeekBar.setProgress(mCurrentDevice.temperatureValue);
                // The label reads the arc back after setProgress instead of using temperatureValue
                // directly.
                tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "K");
                setPresetUnSelected();
                break;
        }
    }
    /**
     * Shared by initColorGrid and the switch button. It only changes visibility and isColor, and
     * sends nothing.
     */
    private void showCCTView() {
        isColor = false;
        ivColorSwitch.setImageResource(R.drawable.btn_change_color);
        picker.setVisibility(View.GONE);
        mArcSeekBar.setVisibility(View.VISIBLE);
        tvColorTemperatureProgress.setVisibility(View.VISIBLE);
        tvColorPicker.setVisibility(View.INVISIBLE);
    }

    /**
     * Subscribes to nine mesh event types. The three countdown events are received, but performed
     * maps them to no action. destory unregisters this listener.
     */
    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DIY_SCENE_COMPLETE", this);
    }

    /**
     * Each time the screen resumes, it requests the device's SN and MAC; the SNMAC_COMPLETE event
     * then starts the firmware check. It also refreshes the name, falling back to the MAC address
     * when no name is set, and reloads the schedule list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentDevice != null) {
            MeshService.getInstance().getDeviceSnMac(mCurrentDevice, 1);

            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            tvName.setText(deviceInfo.name != null ? deviceInfo.name : deviceInfo.macAddress);

            initScheduleListData();
        }
    }
    /**
     * All commands posted here run in posting order on one looper thread, away from the UI thread.
     */
    private void newHandlerThread() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // On and off messages carry no argument; brightness, colour and CCT pass arg1
                    // to MeshService unchanged.
                    case SEND_TURNON:
                        MeshService.getInstance().setOnOff(mCurrentDevice, 1);
                        break;
                    case SEND_TURNOFF:
                        MeshService.getInstance().setOnOff(mCurrentDevice, 0);
                        break;
                    case SEND_BRIGHTNESS:
                        int brightness = msg.arg1;
                        MeshService.getInstance().setBrightness(mCurrentDevice, brightness);
                        break;
                    case SEND_COLOR:
                        int colorvalue = msg.arg1;
                        Log.e(TAG, "========" + colorvalue);
                        MeshService.getInstance().setColor(mCurrentDevice, colorvalue);
                        break;
                    case SEND_CCT:
                        int temperaturevalue = msg.arg1;
                        MeshService.getInstance().setCCT(mCurrentDevice, temperaturevalue);
                        break;
                    case SEND_SCENE:
                        int id = msg.arg1;
                        // sceneIdValue is written before setScene, so setDIYSceneSelected, which
                        // is posted to the UI thread afterwards, highlights the new scene.
                        mCurrentDevice.sceneIdValue = id;
                        MeshService.getInstance().setScene(mCurrentDevice, id);
                        setDIYSceneSelected();
                        break;
                    case SEND_NETWORK_QUERY:
                        // Reached after an SNMAC_COMPLETE event; starts the version request that
                        // checkCallback answers.
                        checkUpdateState();
                        break;
                    case SHOW_RED_POT_MSG:
                        Log.e(TAG, "更新右上角设置按钮小红点========");
                        break;
                }
            }

        };
    }
    /**
     * Wrapped in runOnUiThread so it can be called from any thread. setAll(false) clears every
     * scene highlight when a colour or temperature is chosen.
     */
    private void setPresetUnSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lightPresetAdapter.setAll(false);
            }
        });
    }

    /**
     * Called from the handler thread, so the adapter update is posted to the UI thread. The index
     * sceneIdValue - 1 turns the 1-based scene id into a grid position.
     */
    private void setDIYSceneSelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lightPresetAdapter.updateItemSelectedState(mCurrentDevice.sceneIdValue - 1, true);
            }
        });
    }

    /**
     * Skips the request when there is no device or hwVersion is -1. An IllegalArgumentException
     * from HttpUtil is logged and caught, so it does not escape into the handler thread.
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
     * Writes the update flag and target version into the mesh record, then saves the mesh. The
     * version -1 is what is passed when no update is offered.
     */
    private void updateLocalUpdateFlag(boolean state, int ver) {
        BleLibApplication.getInstance().getMesh().updateFirmwareState(mCurrentDevice, state, ver);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(DIYFloodlightDetailActivity.this);
    }

    /**
     * Seeds the brightness bar and its percent label from the mesh copy, then sends each progress
     * change as SEND_BRIGHTNESS. Changes, label included, are ignored while the DeviceInfo fetched
     * here has lightMode 2.
     */
    private void setDeviceBright() {
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        rectProgress.setProgress(deviceInfo.brightnessValue);
        tvLightBrightness.setText(deviceInfo.brightnessValue + "%");
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int max) {
                if (deviceInfo.lightMode == 2) {
                    return;
                }
                tvLightBrightness.setText(progress + "%");
                message_send_brightness(progress);
            }
        });
    }

    /**
     * Configures the temperature arc for 2700 to 6500 K. The label follows the finger, but only
     * onStopTrackingTouch sends a command, so one drag produces one CCT message carrying the final
     * value.
     */
    private void onArcSeekBarCallball() {
        mArcSeekBar.setArcColors(R.array.arc_colors_custom);
        mArcSeekBar.setMaxValue(6500);
        mArcSeekBar.setMinValue(2700);
        tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "K");
        mArcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                tvColorTemperatureProgress.setText(progress + "K");
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
                setPresetUnSelected();
                int progress = seekBar.getProgress();
                message_send_cct(progress);
            }
        });
    }

    /**
     * Seeds the picker from rgbValue, tints the header while the colour moves, and sends a command
     * only on selection.
     */
    private void onColorPickerCallball() {
        Log.e(TAG, "setDeviceColor: get color " + mCurrentDevice.rgbValue);
        picker.setColor(Color.parseColor(Utils.toHexEncoding(mCurrentDevice.rgbValue)));
        picker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorChanged(int color, int[] colorArray, boolean isMain) {
                // Builds a top-to-bottom fade from the colour at alpha 128 down to fully
                // transparent. The same array is reused by showChoose for the brightness and
                // colour tabs.
                colors[0] = ColorUtils.setAlphaComponent(color, 128);
                colors[1] = ColorUtils.setAlphaComponent(color, 0);
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable2);
            }

            @Override
            public void onColorSelected(int color, int[] colorArray, boolean isMain) {
                int r = colorArray[0];
                int g = colorArray[1];
                int b = colorArray[2];
                // Packs the three channels into 0xRRGGBB, each masked to 8 bits. For example, r
                // 255, g 123, b 0 gives 0xFF7B00, which is 16743168.
                int colorValue = (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
                Log.e(TAG, "onColorSelected: " + colorValue + " int color " + color);
                setPresetUnSelected();
                message_send_color(colorValue);
            }
        });
    }

    /**
     * Wires the header buttons and the tab icons. Tab taps only change status and redraw, while
     * the power tap also sends an on or off command.
     */
    private void onClickListeners() {
        ivBack.setOnClickListener(v -> finish());
        ivSetting.setOnClickListener(v -> {
            Log.e(TAG, "setOnClickListeners: ivSetting click" );
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            Intent intent = new Intent(DIYFloodlightDetailActivity.this, DeviceSettingActivity.class);
            intent.putExtra("deviceModel",deviceInfo);
            startActivity(intent);
        });

        ivClock.setOnClickListener(v -> {
            // prevent to click fastly
            if (Utils.isFastClick()) {
                return;
            }
            Log.e(TAG, "setOnClickListeners: ivClock click" );
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            Intent intent = new Intent(DIYFloodlightDetailActivity.this, ScheduleListActivity.class);
            intent.putExtra("deviceModel",deviceInfo);
            startActivity(intent);
        });
        ivLightTurn.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // The power tap flips the sign of status so the chosen panel survives an off and on
            // cycle: 3 becomes -3, and -3 becomes 3 again. Both 0 and -1 become 1.
            if (status == 0 || status == -1) {
                status = 1;
            } else if (status == -2) {
                status = 2;
            } else if (status == -3) {
                status = 3;
            } else if (status == -4) {
                status = 4;
            } else if (status == -5) {
                status = 5;
            } else if (status == 1) {
                status = -1;
            } else if (status == 2) {
                status = -2;
            } else if (status == 3) {
                status = -3;
            } else if (status == 4) {
                status = -4;
            } else if (status == 5) {
                status = -5;
            }
            // The command depends on the on/off value in the mesh copy, independent of the status
            // flip above. 0 sends on, 1 sends off, and any other value sends nothing.
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            switch (deviceInfo.getOnOff()) {
                case 0:
                    message_send_turnon();
                    break;
                case 1:
                    message_send_turnoff();
                    break;
                default:
                    break;
            }
            showChoose();
        });
        ivLightBrightness.setOnClickListener(v -> {
            vibrator.vibrate(50);
            // Tapping the panel already shown does nothing; each tab below has the same guard with
            // its own number.
            if (status == 1) {
                return;
            }
            status = 1;
            showChoose();
        });
        ivLightColor.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 2) {
                return;
            }
            status = 2;
            showChoose();
        });
        ivLightPreset.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 3) {
                return;
            }
            status = 3;
            showChoose();
        });

        ivLightScheduler.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 4) {
                return;
            }
            status = 4;
            showChoose();
        });

        ivLightDiyScene.setOnClickListener(v -> {
            vibrator.vibrate(50);
            if (status == 5) {
                return;
            }
            status = 5;
            showChoose();
        });
        ivColorSwitch.setOnClickListener(v -> {
            // 点击切换后，颜色选择和暖白选择状态切换
            if (isColor) {
                showCCTView();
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
     * Quits the command thread, which drops any messages still queued, and unregisters this
     * activity from all mesh events.
     */
    @Override
    protected void destory() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(DIYFloodlightDetailActivity.this);
    }
    /**
     * Builds the built-in scene grid with three tiles per row. A tap sends scene id position + 1,
     * so the first tile is scene 1.
     */
    private void onPresetGrid() {
        mSceneList = syncDIYPropertyToScene(mCurrentDevice);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        lightPresetAdapter = new DIYLightPresetAdapter(this, mSceneList);
        recyclerView.setAdapter(lightPresetAdapter);
        lightPresetAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                vibrator.vibrate(50);
                message_send_scene(position + 1);
            }
        });
        int spacing = getResources().getDimensionPixelSize(R.dimen.dp_11);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spacing));
    }

    /**
     * Built-in scenes with localized names, shared with lightPresetAdapter. Grid position equals
     * scene id minus one.
     */
    private List<InternalSceneBean> mSceneList = null;

    /**
     * Parses the scene list from the string form of internalModeArray, then replaces each name
     * with a localized string. Spaces become underscores and the result is looked up as a string
     * resource, so a name like "Warm White" needs a string resource named Warm_White. A missing
     * resource gives id 0, and getString then throws Resources.NotFoundException.
     */
    private List<InternalSceneBean> syncDIYPropertyToScene(DeviceInfo mCurrentDevice) {
        List<InternalSceneBean> fromSPList = jsonFile2JsonObj.parseSceneList(mCurrentDevice.internalModeArray.toString());
        for (InternalSceneBean model : fromSPList) {
            //region 资源文件 R
            String name = model.getName();
            name = name.replace(" ", "_");
            int resId = getApplication().getResources().getIdentifier(name, "string", getApplication().getPackageName());
            model.setName(getResources().getString(resId));
            //endregion

        }
        return fromSPList;
    }
    /**
     * 适配大屏幕，横向线性布局
     * 单个item时居中显示
     */
    private void adjustLayoutForSingleItem() {
        // 此处需要获取横向线性容器的布局对象，并设置参数
        LinearLayout container = findViewById(R.id.container_layout);

        // 移除之前添加的spacer视图
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            // Spacers left by an earlier call are removed before recounting. The loop runs
            // backwards so each removal does not shift the indices still to be visited.
            View child = container.getChildAt(i);
            if ("spacer".equals(child.getTag())) {
                container.removeViewAt(i);
            }
        }

        // 首先需要获得可见的切换项View
        List<View> visibleViews = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Spacers are already gone at this point, so the tag test repeats the filter above.
            if (child.getVisibility() == View.VISIBLE && !"spacer".equals(child.getTag())) {
                visibleViews.add(child);
            }
        }

        // 首先检测可见view的数量
        if (visibleViews.size() == 1) {
            // 获得唯一可见的item
            final View visibleView = visibleViews.get(0);

            // 使用post确保View已经完成布局
            container.post(() -> {
                // 首先获取这行的宽度
                HorizontalScrollView scrollView = (HorizontalScrollView) container.getParent();
                // Runs inside post so the widths are measured after the visibility changes from
                // showChoose have been laid out. The container's parent must be a
                // HorizontalScrollView or the cast fails.
                int scrollViewWidth = scrollView.getWidth();
                int itemWidth = visibleView.getWidth();
                // Gives an equal margin on each side: a 1080 px scroll view and a 200 px item give
                // 440 px spacers. An item as wide as the view gives 0, and no spacers are added.
                int padding = (scrollViewWidth - itemWidth) / 2;

                // 需要动态地在item的左右两侧添加视图，使用空白视图
                if (padding > 0) {
                    // 添加左侧spacer
                    View leftSpacer = new View(container.getContext());
                    LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                            padding, 1);
                    leftSpacer.setLayoutParams(leftParams);
                    leftSpacer.setTag("spacer");

                    // 添加右侧spacer
                    View rightSpacer = new View(container.getContext());
                    LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
                            padding, 1);
                    rightSpacer.setLayoutParams(rightParams);
                    rightSpacer.setTag("spacer");

                    // 在容器中插入spacer
                    int index = container.indexOfChild(visibleView);
                    container.addView(leftSpacer, index);

                    // Inserting the left spacer at the item's index pushes the item to index + 1,
                    // so the right spacer goes at index + 2, just after it.
                    container.addView(rightSpacer, index + 2);
                }
            });
        }
    }
    /**
     * Makes all five feature entries visible first, so leaving the off view restores them, then
     * applies the look for status. Each case picks the background, the selected icon ending in _s,
     * the label tinted color_white_15, and the single content panel to show. It ends with
     * adjustLayoutForSingleItem so a lone visible entry is centred.
     */
    private void showChoose() {
        llLightBrightness.setVisibility(View.VISIBLE);
        llLightColor.setVisibility(View.VISIBLE);
        llLightPreset.setVisibility(View.VISIBLE);
        llScheduler.setVisibility(View.VISIBLE);
        llDiyScene.setVisibility(View.VISIBLE);

        switch (status) {
            case 0:
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
                // Every off value, 0 or -1 to -5, gives the same view: the feature entries and all
                // content panels are hidden, and the power label offers turn on.
                llLightBg.setBackgroundResource(R.drawable.turnon_bg);
                llLightBrightness.setVisibility(View.GONE);
                llLightColor.setVisibility(View.GONE);
                llLightPreset.setVisibility(View.GONE);
                llScheduler.setVisibility(View.GONE);
                llDiyScene.setVisibility(View.GONE);
                ivLightTurn.setImageResource(R.drawable.power_on);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightTurn.setText(getResources().getText(R.string.turn_on));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
                viewClose.setVisibility(View.VISIBLE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewScheduler.setVisibility(View.GONE);
                viewDiyScene.setVisibility(View.GONE);

                break;
            case 1:
                // The brightness and colour tabs use the gradient from the shared colors array;
                // the preset, scheduler and DIY tabs use the plain color_bg.
                GradientDrawable gradientDrawable2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable2);
                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_s);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightScheduler.setImageResource(R.drawable.scheduling_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.VISIBLE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewScheduler.setVisibility(View.GONE);
                viewDiyScene.setVisibility(View.GONE);
                break;
            case 2:
                GradientDrawable gradientDrawable3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable3);
                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_s);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightScheduler.setImageResource(R.drawable.scheduling_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.VISIBLE);
                viewPreset.setVisibility(View.GONE);
                viewScheduler.setVisibility(View.GONE);
                viewDiyScene.setVisibility(View.GONE);
                break;
            case 3:
                llLightBg.setBackgroundResource(R.color.color_bg);
                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_s);
                ivLightScheduler.setImageResource(R.drawable.scheduling_n);
                ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.VISIBLE);
                viewScheduler.setVisibility(View.GONE);
                viewDiyScene.setVisibility(View.GONE);
                break;

            case 4:
                llLightBg.setBackgroundResource(R.color.color_bg);
                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightScheduler.setImageResource(R.drawable.scheduling_s);
                ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);

                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_15));
                tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewScheduler.setVisibility(View.VISIBLE);
                viewDiyScene.setVisibility(View.GONE);
                break;

            case 5:
                llLightBg.setBackgroundResource(R.color.color_bg);
                ivLightTurn.setImageResource(R.drawable.power_off);
                ivLightBrightness.setImageResource(R.drawable.brightness_n);
                ivLightColor.setImageResource(R.drawable.color_n);
                ivLightPreset.setImageResource(R.drawable.flowing_n);
                ivLightScheduler.setImageResource(R.drawable.scheduling_n);
                ivLightDiyScene.setImageResource(R.drawable.diy_gradient_s);

                tvLightTurn.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightTurn.setText(getResources().getText(R.string.turn_off));
                tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightScheduler.setTextColor(getResources().getColor(R.color.color_white_50));
                tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_15));

                viewClose.setVisibility(View.GONE);
                viewBrightness.setVisibility(View.GONE);
                viewColor.setVisibility(View.GONE);
                viewPreset.setVisibility(View.GONE);
                viewScheduler.setVisibility(View.GONE);
                viewDiyScene.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }

        // 只剩一个可见项时居中显示
        adjustLayoutForSingleItem();
    }
    /**
     * 发送获取设备信息的命令
     */
    private void message_get_device_info() {
        Message message = Message.obtain();
        message.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(message);
    }

    /**
     * Each message_* helper takes a pooled Message and posts it to deviceHandler, so it must run
     * after newHandlerThread has created the handler.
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

    /**
     * The value travels in arg1 and is read back unchanged by the SEND_BRIGHTNESS case.
     */
    private void message_send_brightness(int brightness) {
        Message message = Message.obtain();
        message.what = SEND_BRIGHTNESS;
        message.arg1 = brightness;
        deviceHandler.sendMessage(message);
    }

    private void message_send_color(int colorvalue) {
        Message message = Message.obtain();
        message.what = SEND_COLOR;
        message.arg1 = colorvalue;
        deviceHandler.sendMessage(message);
    }

    private void message_send_cct(int temperaturevalue) {
        Message message = Message.obtain();
        message.what = SEND_CCT;
        message.arg1 = temperaturevalue;
        deviceHandler.sendMessage(message);
    }

    private void message_send_scene(int id) {
        Message message = Message.obtain();
        message.what = SEND_SCENE;
        message.arg1 = id;
        deviceHandler.sendMessage(message);
    }

    /**
     * Posted from performed once the SN and MAC reply arrives; deviceHandler then runs
     * checkUpdateState.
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
     * Copies the device's reported speed straight into scale and the ScaleView, without the
     * default-to-5 rule that initData applies.
     */
    private void setViewSpeed(DeviceInfo deviceInfo) {
        scale = deviceInfo.diy_scene_speed;
        mScaleView.setNowIndex(deviceInfo.diy_scene_speed);
    }

    /**
     * Rebuilds the strip from the device's hex strings. The list returned by getColorBlocks is
     * cleared, and each string gets a "#" prefix for Color.parseColor; for example, "4A56F4"
     * becomes opaque 0xFF4A56F4.
     */
    private void setViewColor(DeviceInfo deviceInfo) {
        List<SnakeColorLayout.ColorBlock> colorBlocks = snakeColorLayout.getColorBlocks();
        colorBlocks.clear();
        List<String> diy_colors = deviceInfo.diy_colors;
        for (String diy_color : diy_colors) {
            int color = Color.parseColor("#" + diy_color);
            snakeColorLayout.addColorBlock(color);
        }
    }

    @Override
    public void performed(Event<String> event) {
        int i = -1;
        String eventType = event.getType();
        switch (eventType) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE":
                i = 0;
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE":
                i = 1;
                break;

            //region 定时
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE":
                i = 2;

                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE":
                i = 3;

                break;
            //endregion

            //region 自定义DIY 灯
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE":
                i = 4;
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DIY_SCENE_COMPLETE":
                i = 5;
                break;
            //endregion
        }
        switch (i) {
            case 0: {
                // SN and MAC reply: queues the firmware check, which compares this device's
                // softwareVersion with the server's range.
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取snmac成功 hw " + deviceInfo.hwVersion + " soft " + deviceInfo.softwareVersion);
                query_server_version_info();
                break;

            }
            case 1:
                Log.e(TAG, "performed: 获取设备状态信息");
                break;
            case 4: {
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.i(TAG, "performed: 回调获取自定义场景泛光灯的场景成功 hw " + deviceInfo.hwVersion + " soft " + deviceInfo.softwareVersion);
                Log.d("速率：", deviceInfo.diy_scene_speed + "");
                Log.d("色彩：", deviceInfo.diy_colors + "");
                // Custom-scene reply: the speed and the colour strip are replaced with the
                // device's values.
                setViewSpeed(deviceInfo);
                setViewColor(deviceInfo);
                break;
            }
            case 5: {

                break;
            }
            case 3: {
                Log.e(TAG, "performed: 回调组++++定时任务成功");
                break;
            }
            case 2: {
                // Device schedule reply: the list is reloaded from the schedulers carried by the
                // event and redrawn.
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调删除定时任务成功" + deviceInfo.getMacAddress());
                deviceScheduleListAdapter.resetData(deviceInfo.schedulers);
                deviceScheduleListAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void onClick(View view) {
        // Schedule rows, quick colours and the DIY link share this handler. Schedule views carry
        // their view holder as tag, which gives the row position.
        switch (view.getId()) {
            case R.id.cardView_root:
            case R.id.iv_add:
                Log.e(TAG, "onClick: ADD Scheduler");
                DeviceScheduleListAdapter.DeviceScheduleItemViewHolder deviceScheduleItemViewHolder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
                int position = deviceScheduleItemViewHolder.getAdapterPosition();
                DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                // The row position is passed along as idx.
                startActivity(new Intent(this, ScheduleDetailActivity.class)
                        .putExtra("deviceInfo", deviceInfo).putExtra("idx",position));
                break;
            case R.id.btn_drag_del:
                Log.e(TAG, "onClick: Delete Scheduler");
                DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
                int adapterPosition = holder.getAdapterPosition();
                // The swiped row is closed before the confirm dialog appears. The dialog is
                // rebuilt for each delete so it names the right schedule.
                holder.swipe.close();
                initRemoveScheduleDialog(adapterPosition);
                removeScheduleDialog.show();
                break;
            case R.id.radiobutton1:
                // Each quick colour sends the command, moves the picker to the same colour and
                // checks its own button; the preset highlight is not cleared here.
                message_send_color(red);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(red)));
                initColorLumpText(1);
                break;
            case R.id.radiobutton2:
                message_send_color(orange);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(orange)));
                initColorLumpText(2);
                break;
            case R.id.radiobutton3:
                message_send_color(yellow);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(yellow)));
                initColorLumpText(3);
                break;
            case R.id.radiobutton4:
                message_send_color(green);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(green)));
                initColorLumpText(4);
                break;
            case R.id.radiobutton5:
                message_send_color(indigo);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(indigo)));
                initColorLumpText(5);
                break;
            case R.id.radiobutton6:
                message_send_color(blue);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(blue)));
                initColorLumpText(6);
                break;
            case R.id.radiobutton7:
                message_send_color(purple);
                picker.setColor(Color.parseColor(Utils.toHexEncoding(purple)));
                initColorLumpText(7);
                break;
            case R.id.text_diy:
                // DIYGradientActivity opens only when isNeedUpgrade finds no FloodLight-type
                // device; otherwise a toast asks for a firmware update.
                if (!isNeedUpgrade()) {
                    Intent intent = new Intent(this, DIYGradientActivity.class);

                    intent.putExtra("mCurrentDevice", mCurrentDevice);

                    startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.DIY_Update_firmware), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**
     * Rebuilt by initRemoveScheduleDialog for each delete, then shown by onClick.
     */
    DeleteDeviceHintDialogView removeScheduleDialog;

    /**
     * The prompt is the Remove string, the schedule name in quotes and a question mark. Confirming
     * calls removeDevice; cancelling does nothing.
     */
    public void initRemoveScheduleDialog(int schedulePosition) {
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        SchedulerInfo sch = deviceInfo.schedulers.get(schedulePosition);
        String deviceName = getResources().getString(R.string.Remove)+"  "+"\""+sch.schedulerName+"\""+"  ？";
        removeScheduleDialog = new DeleteDeviceHintDialogView(this, new DeleteDeviceHintDialogView.OnSelectClickListener() {
            @Override
            public void selectClick() {
                removeDevice(schedulePosition);
            }

            @Override
            public void cancelClick() {

            }
        }, deviceName);
    }
    /**
     * 移除定时任务
     * @param schedulePosition 定时任务在列表中的位置
     */
    private void removeDevice(int schedulePosition) {
        //1、数据库操作
        updateDeleteType(schedulePosition,0);
        //2、删除定时任务
        MeshService.getInstance().deleteSchdule(mCurrentDevice, schedulePosition+1);
    }
    /**
     * 更新定时任务删除状态
     * @param schedulePosition
     * @param flag 删除状态
     */
    private void updateDeleteType(int schedulePosition, int flag) {
            // A negative position, which RecyclerView reports for a row no longer in the adapter,
            // a missing device or a null slot all return without saving.
            if(schedulePosition<0){return;}
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            if(deviceInfo==null){return;}
            SchedulerInfo sch = deviceInfo.schedulers.get(schedulePosition);
            if(sch==null){return;}
            // removeDevice writes flag 0 and toggleToOff writes flag 1; the mesh is saved right
            // away.
            sch.deleteType=flag;
            BleLibApplication.getInstance().getMesh().saveOrUpdate(DIYFloodlightDetailActivity.this);
        }

    @Override
    public void toggleToOn(SwitchView view) {
        // The switch is shown open before the command is sent, regardless of the device's answer.
        view.setOpened(true);

        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        int adapterPosition = holder.getAdapterPosition();
        Log.e(TAG, "toggleToOn: "+adapterPosition);

        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
        SchedulerInfo schedulerInfo = deviceInfo.schedulers.get(adapterPosition);
        if (schedulerInfo.weekMarr.isEmpty()){
            schedulerInfo.isTomorrowOnce = true;

            BleLibApplication.getInstance().getMesh().saveOrUpdate(DIYFloodlightDetailActivity.this);
        }
        MeshService.getInstance().setSchedule(mCurrentDevice, schedulerInfo);
    }

    @Override
    public void toggleToOff(SwitchView view) {
        view.setOpened(false);

        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        int adapterPosition = holder.getAdapterPosition();
        Log.e(TAG, "toggleToOff: "+adapterPosition);
        updateDeleteType(adapterPosition,1);
        MeshService.getInstance().deleteSchdule(mCurrentDevice, adapterPosition + 1);
    }
    /**
     * Returns true as soon as any device in the mesh has fwtype Constant.FloodLight, not only the
     * device on this screen. An empty device list gives false.
     */
    private boolean isNeedUpgrade() {//区分是否需要升级固件
        List<DeviceInfo> deviceInfos = BleLibApplication.getInstance().getMesh().getMyDevices();
        for (DeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.getFwtype() == Constant.FloodLight){
                    return true;
            }
        }

        return false;
    }
    /**
     * count is 1-based: 1 checks radiobutton1 and clears the other six. The list is filled on
     * first use and reused afterwards.
     */
    private void initColorLumpText(int count) {
        if (listtv == null || listtv.size() == 0) {
            listtv.add(radiobutton1);
            listtv.add(radiobutton2);
            listtv.add(radiobutton3);
            listtv.add(radiobutton4);
            listtv.add(radiobutton5);
            listtv.add(radiobutton6);
            listtv.add(radiobutton7);
        }
        for (int i = 0; i < listtv.size(); i++) {
            listtv.get(i).setText("");
        }

        listtv.get(count - 1).setText("✓");
    }
    /**
     * The seven quick-colour buttons, bound in initView, registered with onClick, and gathered
     * into listtv for the check mark.
     */
    public TextView radiobutton1;
    public TextView radiobutton2;
    public TextView radiobutton3;
    public TextView radiobutton4;
    public TextView radiobutton5;
    public TextView radiobutton6;
    public TextView radiobutton7;
    List<TextView> listtv = new ArrayList <>();/*颜色快捷按钮*/
}
