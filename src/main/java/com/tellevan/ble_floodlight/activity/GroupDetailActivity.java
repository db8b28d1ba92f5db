/*
 * Renders a control panel for one lighting mesh group passed in the intent under "groupInfo". The
 * panel covers power, brightness, color or color temperature, preset scenes, a DIY gradient scene,
 * a countdown and two daily schedule cards. initData reads the group and narrows the tabs to the
 * traits that every member device shares. It then starts a background HandlerThread whose Handler
 * turns posted Message codes into MeshService group commands, so most widget actions reach the
 * mesh off the main thread. DIY scene and schedule changes call MeshService directly. Schedule
 * state is re-read from the live mesh group, found by groupAdrInt, and redrawn after each toggle
 * or completion event.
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
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miteza.ScaleView;
import com.gcssloop.color_picker.ColorPicker;
import com.gcssloop.widget.ArcSeekBar;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.BaseRecyclerViewAdapter;
import com.tellevan.ble_floodlight.adapter.BaseSelectableListAdapter;
import com.tellevan.ble_floodlight.adapter.DIYLightPresetAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.GroupUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.view.PickerColorDialogView;
import com.tellevan.ble_floodlight.view.PlantLightGroupScheduleDialogView;
import com.tellevan.ble_floodlight.view.SnakeColorLayout;
import com.tellevan.ble_floodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.ble_floodlight.view.progress.RectProgress;
import com.tellevan.ble_floodlight.view.swipe.SwipeLayout;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.model.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * As EventListener<String> it receives the group-schedule-complete event. As View.OnClickListener
 * it handles the seven color swatches and the text_diy view, both in onClick.
 */
@Layout(R.layout.layout_activity_group_detail)
public class GroupDetailActivity extends BaseActivity implements EventListener<String>, View.OnClickListener {
    /**
     * Written only by the tab icon handlers in initViewClick. Each handler returns early when its
     * value is already selected, so showChoose reruns only on a real change. Value 0 draws the
     * same panel as 1, except the brightness label keeps the dimmer color.
     */
    private int status = 0;//0：默认 1：亮度 2：颜色 3：场景 4：倒计时 5：DIY场景
    /**
     * Holds the DIY gradient color blocks. setDIY sends nothing unless it holds at least two
     * blocks.
     */
    private SnakeColorLayout snakeColorLayout;
    /**
     * timeSwitch drives schedule slot 0 and timeSwitch2 drives slot 1. Both are mirrored on screen
     * by setRealData0 and setRealData1.
     */
    private SwitchView timeSwitch,timeSwitch2;
    private ColorPicker picker;
    private RectProgress rectProgress;
    private LinearLayout llLightBg, llLightTurnOn, llLightTurnOff;
    private ImageView ivLightBrightness, ivLightColor, ivLightPreset, ivLightDiyScene;
    private ImageView ivLightCountdown;
    private View llLightBrightness, llLightColor, llLightPreset, llCountDown, llDiyScene, llGroupEditGroup;
    private LinearLayoutCompat tvColorPicker;
    private View viewBrightness, viewColor, viewPreset, viewDiyScene, viewCountdown;
    private RecyclerView recyclerView;
    private TextView tvLightBrightness, tvLightColor, tvLightPreset, tvCountDown, tvLightDiyScene;
    private TextView tv_time, tv_ampm, tv_time2, tv_ampm2;
    /**
     * Two-stop, top-to-bottom background gradient. Once a color is picked, index 0 is that color
     * at alpha 128 and index 1 is the same color at alpha 0. Until then, both stops stay
     * 0xff06030b.
     */
    private int[] colors = {0xff06030b, 0xff06030b};
    /**
     * In this class it is only read, in initData, where a nonzero value seeds both gradient stops
     * and with them the picker's start color.
     */
    public int color;
    private List<String> list = new ArrayList<>();
    private BaseSelectableListAdapter lightPresetAdapter;
    /**
     * True while the color picker is visible, false while the color-temperature arc is shown. Only
     * the ivColorSwitch click handler flips it.
     */
    private boolean isColor = true;
    /**
     * Message.what codes for deviceHandler. Each case in its switch maps to exactly one
     * MeshService group call, so the values must stay distinct.
     */
    public static final int SEND_TURNON = 0x06;
    public static final int SEND_TURNOFF = 0x07;
    public static final int SEND_BRIGHTNESS = 0x64;
    public static final int SEND_COLOR = 200;
    public static final int SEND_CCT = 300;
    public static final int SEND_SCENE = 400;
    public static final int SEND_SET_COUNTDOWN = 500;
    public static final int SEND_STOP_COUNTDOWN = 600;
    /**
     * Both are created in initData only after a non-null group is read, and the thread is quit in
     * destory. Every message_send_* helper posts to deviceHandler and so depends on initData
     * having reached that point.
     */
    private HandlerThread handlerThread;
    private Handler deviceHandler;
    private View btnEditGroup;
    /**
     * The copy of the group taken from the intent. Schedule code instead fetches the live group
     * from the mesh by this object's groupAdrInt, and edits and saves that live object.
     */
    private GroupInfo mCurrentGroupInfo;
    private ImageView ivBack, ivLightTurnOn, ivLightTurnOff;
    private TextView tvName, tvGroupName, tvScheduleName, tvScheduleName2, txCountdownNum;
    private ConstraintLayout countdownCard, optsCard;
    private ImageView ivSetting, ivClock, ivColorSwitch;
    private TextView tvNumber, tvColorTemperatureProgress;
    private ArcSeekBar mArcSeekBar;
    private TextView tvLightTurnOn, tvLightTurnOff;
    private CardView cardView_root,cardView_root2;
    private LinearLayout rl_drag_del,rl_drag_del2;
    /**
     * The seven color swatches. onClick sends one fixed color for each, and initColorLumpText puts
     * a check mark on the chosen one.
     */
    public TextView radiobutton1, radiobutton2, radiobutton3, radiobutton4, radiobutton5, radiobutton6, radiobutton7;//7个色块
    /**
     * The swatch colors are plain 24-bit RGB with no alpha byte. onClick sends them to the group
     * unchanged.
     */
    private int red = 0xff0007;//红色
    private int orange = 0xff7b00;
    private int yellow = 0xffed00;
    private int green = 0x00ff04;
    private int indigo = 0x00fffe;
    private int blue = 0x0005ff;
    private int purple = 0xac00ff;
    SwipeLayout swipe,swipe2;
    /**
     * Rebuilt by initSchedulePopup on every schedule card click, just before it is shown.
     */
    private PlantLightGroupScheduleDialogView mScheduleGroupPopup;
    ScaleView mScaleView;
    /**
     * Ruler index, starting at 5. setDIY sends 11 - scale as its second argument, so the starting
     * value sends 6.
     */
    int scale = 5;
    /**
     * Makes the ruler listener ignore its first OnChange callback, so that one change sends no DIY
     * command and causes no vibration.
     */
    private boolean isFirst = true;
    /**
     * Obtained at the start of initData. Every vibrate call in the listeners relies on it having
     * been set.
     */
    private Vibrator vibrator = null;
    /**
     * Filled with the seven swatch views the first time initColorLumpText runs.
     */
    List<TextView> listtv = new ArrayList<>();

    @Override
    protected String showTitle() {
        return null;
    }

    /**
     * The layout has its own back button, ivBack, which initViewClick wires to finish().
     */
    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    /**
     * Binds every view and sets up the swatch, DIY block and ruler listeners. Nothing is sent to
     * the mesh here; commands go out only when the user acts on a control.
     */
    @Override
    protected void initView() {
        tvColorPicker = findViewById(R.id.tv_color_picker);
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
        ivLightDiyScene = findViewById(R.id.iv_light_diy_preset);
        ivLightCountdown = findViewById(R.id.iv_light_countdown);
        llLightBrightness = findViewById(R.id.ll_light_brightness);
        llLightColor = findViewById(R.id.ll_light_color);
        llLightPreset = findViewById(R.id.ll_light_preset);
        llCountDown = findViewById(R.id.ll_light_countdown);
        tvLightBrightness = findViewById(R.id.tv_light_brightness);
        tvCountDown = findViewById(R.id.tv_light_countdown);
        tvLightDiyScene = findViewById(R.id.tv_light_diy_preset);
        llDiyScene = findViewById(R.id.ll_light_diy_preset);
        llGroupEditGroup = findViewById(R.id.ll_group_edit_group);
        tvGroupName = findViewById(R.id.tv_group_name);
        btnEditGroup = findViewById(R.id.btn_edit_group);
        tvLightColor = findViewById(R.id.tv_light_color);
        tvLightPreset = findViewById(R.id.tv_light_preset);
        viewBrightness = findViewById(R.id.view_brightness);
        viewColor = findViewById(R.id.view_color);
        viewPreset = findViewById(R.id.view_preset);
        viewDiyScene = findViewById(R.id.view_diyscene);
        viewCountdown = findViewById(R.id.view_cl_countdown);
        picker = findViewById(R.id.color_picker);
        rectProgress = findViewById(R.id.progress_seek_bar);
        recyclerView = findViewById(R.id.recycler_view);
        ivColorSwitch = findViewById(R.id.iv_color_switch);
        mArcSeekBar = findViewById(R.id.arc_seek_bar);
        tvColorTemperatureProgress = findViewById(R.id.tv_color_temperature_progress);
        ivSetting = findViewById(R.id.iv_setting);
        ivClock = findViewById(R.id.iv_clock);
        tvName = findViewById(R.id.tv_name);
        tvScheduleName = findViewById(R.id.tv_schedule_name);
        tvScheduleName2 = findViewById(R.id.tv_schedule_name2);
        countdownCard = findViewById(R.id.view_countdown);
        optsCard = findViewById(R.id.view_opts);
        tvNumber = findViewById(R.id.tv_number);
        txCountdownNum = findViewById(R.id.tv_count_down_number);

        cardView_root = findViewById(R.id.cardView_root);
        cardView_root2 = findViewById(R.id.cardView_root2);
        timeSwitch = findViewById(R.id.time_switch);
        timeSwitch2 = findViewById(R.id.time_switch2);
        tv_time = findViewById(R.id.tv_time);
        tv_ampm = findViewById(R.id.tv_time_ampm);
        tv_time2 = findViewById(R.id.tv_time2);
        tv_ampm2 = findViewById(R.id.tv_time_ampm2);
        rl_drag_del = findViewById(R.id.rl_drag_del);
        rl_drag_del2 = findViewById(R.id.rl_drag_del2);
        swipe = findViewById(R.id.swipe);
        swipe2 = findViewById(R.id.swipe2);
        //不允许滑动
        swipe.setSwipeEnabled(false);
        swipe2.setSwipeEnabled(false);

        /**
         * 颜色色块
         */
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

        //尺子
        mScaleView = findViewById(R.id.mScaleView);
        // Moves the ruler to the starting scale of 5 so the ruler matches the value setDIY would
        // send.
        mScaleView.setNowIndex(scale);
        //蛇
        snakeColorLayout = findViewById(R.id.snakeColorLayout);
        // Starting with two blocks meets setDIY's minimum of two, so the first edit already sends
        // a full gradient.
        snakeColorLayout.addColorBlock(Color.parseColor("#4A56F4"));
        snakeColorLayout.addColorBlock(Color.parseColor("#22D481"));


        // Every block action ends in setDIY, which resends the whole current block list rather
        // than just the change.
        snakeColorLayout.setOnBlockActionListener(new SnakeColorLayout.OnBlockActionListener() {

            @Override
            public void onDelete(final SnakeColorLayout.ColorBlock block, final int index) {
                // After a removal, setDIY sends nothing if fewer than two blocks remain.
                setDIY();
            }

            @Override
            public void onEdit(final SnakeColorLayout.ColorBlock block, final int index) {
                new PickerColorDialogView(GroupDetailActivity.this, new PickerColorDialogView.SelectSceneListener() {
                    @Override
                    public void onSelected(int color) {
                        // The dialog's color is forced opaque by OR-ing in 0xff000000, so 0x22D481
                        // is stored as 0xFF22D481. setDIY later masks the alpha off again before
                        // sending.
                        snakeColorLayout.updateColorBlock(index, 0xff000000 | color);
                        setDIY();
                    }
                }).show();

            }

            @Override
            public void onAdd() {
                new PickerColorDialogView(GroupDetailActivity.this, new PickerColorDialogView.SelectSceneListener() {
                    @Override
                    public void onSelected(int color) {
                        snakeColorLayout.addColorBlock(0xff000000 | color);
                        setDIY();
                    }
                }).show();
            }
        });

        mScaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void OnChange(double key) {
                // Drops the first callback only. Every later change updates scale, vibrates and
                // resends the DIY scene.
                if (isFirst) {
                    isFirst = false;
                    return;
                }
                // The double is truncated toward zero, so 7.9 becomes 7.
                scale = (int) key;

                //震动
                vibrator.vibrate(10);

                setDIY();

            }
        });

    }

    /**
     * Sends the DIY gradient to the group. It reads the blocks in order, keeps only the low 24 RGB
     * bits of each and passes them with 11 - scale. With the two starting blocks and scale 5, the
     * call is setGroupDIYScene(group, 6, {0x4A56F4, 0x22D481}).
     */
    private void setDIY() {
        List<SnakeColorLayout.ColorBlock> colors= snakeColorLayout.getColorBlocks();
        // A gradient needs at least two colors. With zero or one block the method returns and
        // sends nothing.
        if (colors.size()<2){
            return;
        }
        int[] colorss=new int[colors.size()];
        for (int i=0;i<colors.size();i++){
            // Masking with 0x00ffffff drops the alpha byte, so 0xFF22D481 becomes 0x22D481.
            colorss[i]=colors.get(i).getColor()&0x00ffffff;
        }

        // Stays null when the intent carried no group, because initData returns before assigning
        // it. In that case no command is sent.
        if (mCurrentGroupInfo!=null){
            // The value is inverted from the ruler index, so scale 3 sends 8 and scale 8 sends 3.
            MeshService.getInstance().setGroupDIYScene(mCurrentGroupInfo,11-scale,colorss);
        }
    }

    /**
     * Sets up the group's data and then wires the UI. The order matters: traits are computed
     * before showChoose reads them, and initViewClick installs the listener that the ceiling-light
     * callOnClick fires. The empty-group branch at the end hides the tabs that showChoose may have
     * just shown.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fetched before anything else, because every later listener calls vibrate on it.
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        // Returning here skips every later step. The tabs, power, back and schedule listeners from
        // initViewClick, the event listener and deviceHandler are then never set up.
        if (groupInfo==null){
            return;
        }
        mCurrentGroupInfo = groupInfo;

        // Only a non-empty group made entirely of plant lights gets slots 0 and 1 named, enabled,
        // set to all seven weekdays and given setType 1. This happens before the first render so
        // the cards show those values.
        if (allDevicesIsPlantLight(groupInfo)) {
            updateScheduleDataOn(mCurrentGroupInfo);
            updateScheduleDataOff(mCurrentGroupInfo);
        }
        // Reads schedule slots 0 and 1 directly, so the group's schedulerInfos list must hold at
        // least two entries.
        refreshScheduleData(mCurrentGroupInfo);

        tvNumber.setText(groupInfo.getCount() + " " + getResources().getString(R.string.num_lights));
        // The list of traits that the member devices share. It is stored on the group so
        // showChoose can decide which tabs to reveal.
        List<String> itemSource = GroupUtils.getDeviceTraitsIntersection(this, groupInfo);
        mCurrentGroupInfo.traitsArray = itemSource;
        if (itemSource!=null){
            for (String string:itemSource){
                // When the shared traits include internalScene, the scenes shared by the devices
                // are stored in internalModeArray. showChoose and initPresetGrid read them from
                // there.
                if (string.equals("internalScene")){
                    List<String> sceneList =  GroupUtils.getDeviceScenesIntersection(this, groupInfo);
                    mCurrentGroupInfo.internalModeArray = sceneList;
                }
            }
        }
        // A color of 0 leaves the default dark gradient stops in place.
        if (color != 0) {
            colors[0] = ColorUtils.setAlphaComponent(color, 128);
            colors[1] = ColorUtils.setAlphaComponent(color, 0);
        }
        // initIconSetting and showChoose only read mCurrentGroupInfo. initChangeListener uses
        // contansCeilingLights to choose the arc's range.
        initIconSetting();
        showChoose();
        initViewClick();
        initChangeListener();
        addEventListener();

        // The preset grid is built only for groups where every device shares the internalScene
        // trait. Otherwise recyclerView gets no adapter.
        if (itemSource != null && itemSource.contains("internalScene")){
            initPresetGrid();
        }

        //组内有吸顶灯时默认进入色温界面，并隐藏切换按钮
        if (contansCeilingLights(mCurrentGroupInfo)) {
            // callOnClick runs the toggle from initViewClick once. Because isColor starts true,
            // this switches the panel to the temperature arc. Hiding the button then leaves no way
            // to switch back.
            ivColorSwitch.callOnClick();
            ivColorSwitch.setVisibility(View.INVISIBLE);
        }

        // One background looper runs every posted command in arrival order. This keeps MeshService
        // group calls off the main thread.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SEND_TURNON:
                        MeshService.getInstance().setGroupOnOff(mCurrentGroupInfo, 1);
                        break;
                    case SEND_TURNOFF:
                        MeshService.getInstance().setGroupOnOff(mCurrentGroupInfo, 0);
                        break;
                    case SEND_BRIGHTNESS:
                        // Brightness percent straight from RectProgress, sent as is.
                        int progress = msg.arg1;
                        MeshService.getInstance().setGroupBrightness(mCurrentGroupInfo, progress);
                        break;
                    case SEND_CCT:
                        int cct = msg.arg1;
                        MeshService.getInstance().setGroupCCT(mCurrentGroupInfo, cct);
                        break;
                    case SEND_COLOR:
                        // Holds whatever int the picker or a swatch supplied, passed through
                        // without conversion.
                        int hsl = msg.arg1;
                        MeshService.getInstance().setGroupColor(mCurrentGroupInfo, hsl);
                        break;
                    case SEND_SCENE:
                        int sceneId = msg.arg1;
                        // Preset taps send position + 1. Positions 0 to 11 therefore send ids 1 to
                        // 12 unchanged, while position 12 sends 13, which becomes 0x7f, as does
                        // every higher id.
                        MeshService.getInstance().setGroupScene(mCurrentGroupInfo, sceneId >= 13 ? 0x7f : sceneId);
                        break;
                    case SEND_SET_COUNTDOWN:
                        int countdown = msg.arg1;
                        MeshService.getInstance().setGroupCountdownOff(mCurrentGroupInfo, countdown);
                        break;
                    case SEND_STOP_COUNTDOWN:
                        MeshService.getInstance().cancelGroupCountdownOff(mCurrentGroupInfo);
                        break;

                }
            }
        };

        // Must run after showChoose, because the empty-group branch hides tabs that showChoose may
        // have made visible.
        if (groupInfo.getCount() > 0) {
            llGroupEditGroup.setVisibility(View.GONE);
            llLightTurnOn.setVisibility(View.VISIBLE);
            llLightTurnOff.setVisibility(View.VISIBLE);
        } else {
            //没有灯加到该组时显示默认图片
            ivSetting.setVisibility(View.GONE);
            ivClock.setVisibility(View.GONE);
            llLightBrightness.setVisibility(View.GONE);
            llLightColor.setVisibility(View.GONE);
            llLightPreset.setVisibility(View.GONE);
            llCountDown.setVisibility(View.GONE);
            llLightTurnOn.setVisibility(View.GONE);
            llLightTurnOff.setVisibility(View.GONE);
            llDiyScene.setVisibility(View.GONE);
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.GONE);

            llGroupEditGroup.setVisibility(View.VISIBLE);
            // Shows the empty-group hint with the group name. onResume rewrites this text from the
            // live mesh group on every resume.
            tvGroupName.setText(getResources().getString(R.string.None_Lights_in) + " " + groupInfo.groupName);
        }
    }

    /**
     * Returns true as soon as any member's fwtype equals Constant.XiDingLight_CCT. An empty device
     * list returns false.
     */
    private boolean contansCeilingLights(GroupInfo groupInfo) {
        List<DeviceInfo> devices = groupInfo.deviceInfos;
        if (devices.size() == 0) {
            return false;
        }
        for (DeviceInfo device : devices) {
            if (device.getFwtype() == Constant.XiDingLight_CCT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only for a non-empty group where every member's fwtype is Constant.PlantLight.
     * The size check makes an empty group return false instead of passing the loop.
     */
    private boolean allDevicesIsPlantLight(GroupInfo groupInfo) {
        List<DeviceInfo> devices = groupInfo.deviceInfos;
        if (devices.size() == 0) {
            return false;
        }
        for (DeviceInfo device : devices) {
            if (device.getFwtype() != Constant.PlantLight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the mesh's groups for the one whose address matches and builds the popup for schedule
     * slot index, 0 or 1. When the user confirms in the popup, initSwitchButtonEnable re-reads
     * both slots and redraws the cards.
     */
    private void initSchedulePopup(final int index) {
        List<GroupInfo> groups = BleLibApplication.getInstance().getMesh().getGroups();
        for (GroupInfo groupInfo : groups) {
            // The popup's group is matched by address, so groups that share a name are told
            // apart.
            if (groupInfo.groupAdrInt == mCurrentGroupInfo.groupAdrInt) {
                mScheduleGroupPopup = new PlantLightGroupScheduleDialogView(this, groupInfo, index, new PlantLightGroupScheduleDialogView.SelectGroupListener() {
                    @Override
                    public void onSelected() {
                        initSwitchButtonEnable();
                    }
                });
            }
        }
    }

    /**
     * 定时开启信息
     */
    private SchedulerInfo updateScheduleDataOn(GroupInfo info) {
        // Fills schedule slot 0 in place on the given group. It appends weekdays 0 to 6 to the
        // existing week list without checking what is already there, so each call adds seven more
        // entries.
        List<SchedulerInfo> infos = info.schedulerInfos;
        SchedulerInfo scheduler = infos.get(0);
        scheduler.schedulerName = getResources().getString(R.string.turn_on);
        scheduler.isEnable = true;
        scheduler.index = 0;
        for (int i = 0; i < 7; i++) {
            scheduler.getWeekMarr().add(i);
        }
        // The same setType value, 1, is written for both slots.
        scheduler.setType = 1;
        return scheduler;
    }

    /**
     * 定时关闭信息
     */
    private SchedulerInfo updateScheduleDataOff(GroupInfo info) {
        // Mirrors updateScheduleDataOn for slot 1, but skips adding weekdays when getWeekMarr
        // returns null.
        List<SchedulerInfo> infos = info.schedulerInfos;
        SchedulerInfo scheduler = infos.get(1);
        scheduler.schedulerName = getResources().getString(R.string.turn_off);
        scheduler.isEnable = true;
        scheduler.index = 1;
        for (int i = 0; i < 7; i++) {
            if (scheduler.getWeekMarr() != null)
                scheduler.getWeekMarr().add(i);
        }
        scheduler.setType = 1;
        return scheduler;
    }

    private void refreshScheduleData(GroupInfo groupInfo) {
        // Slot 0 feeds the first card, through tv_time and timeSwitch, and slot 1 feeds the
        // second, through tv_time2 and timeSwitch2.
        SchedulerInfo scheduler = (SchedulerInfo) groupInfo.schedulerInfos.get(0);
        SchedulerInfo schedulerInfo = groupInfo.schedulerInfos.get(1);
        setRealData0(scheduler);
        setRealData1(schedulerInfo);
    }

    private void setRealData0(SchedulerInfo schedulerInfo) {
        // A time of 00:00 means the slot is unset. The card shows "00:00" AM with the switch off
        // and dimmed text, whatever isOn holds.
        if (schedulerInfo.getHour() == 0 && schedulerInfo.getMinute() == 0) {
            tv_time.setText("00:00");
            tv_ampm.setText(getResources().getString(R.string.AM));
            timeSwitch.toggleSwitch(false);
            syncCharacterStatus0(false);
            return;
        }
        // Converts to 12-hour text without padding the hour. 13:05 shows "1:05" PM, 9:30 shows
        // "9:30" AM, and minute 7 is padded to "07".
        int hour = schedulerInfo.hour;
        int min = schedulerInfo.minute;
        int amOrPm = 0;
        if (schedulerInfo.hour >= 12) {
            amOrPm = 1;
            hour -= 12;
        }

        tv_time.setText(hour + ":" + (min < 10 ? "0" + min : String.valueOf(min)));
        tv_ampm.setText(amOrPm == 0 ? getResources().getString(R.string.AM) : getResources().getString(R.string.PM));
        // The switch and the text brightness follow isOn, which the toggle handlers set on the
        // live group.
        timeSwitch.toggleSwitch(schedulerInfo.isOn);
        syncCharacterStatus0(schedulerInfo.isOn);
    }

    /**
     * The same formatting for the second card. 00:00 again means unset and forces the switch off.
     */
    private void setRealData1(SchedulerInfo schedulerInfo) {
        if (schedulerInfo.getHour() == 0 && schedulerInfo.getMinute() == 0) {
            tv_time2.setText("00:00");
            tv_ampm2.setText(getResources().getString(R.string.AM));
            timeSwitch2.toggleSwitch(false);
            syncCharacterStatus1(false);
            return;
        }
        int hour = schedulerInfo.hour;
        int min = schedulerInfo.minute;
        int amOrPm = 0;
        if (schedulerInfo.hour >= 12) {
            amOrPm = 1;
            hour -= 12;
        }

        tv_time2.setText(hour + ":" + (min < 10 ? "0" + min : String.valueOf(min)));
        tv_ampm2.setText(amOrPm == 0 ? getResources().getString(R.string.AM) : getResources().getString(R.string.PM));
        timeSwitch2.toggleSwitch(schedulerInfo.isOn);
        syncCharacterStatus1(schedulerInfo.isOn);
    }


    /**
     * Full white when the slot is on and 50% white when it is off. It is called both when a card
     * is drawn and directly from the switch listeners, so the text changes before the mesh round
     * trip finishes.
     */
    private void syncCharacterStatus0(boolean isTurnOn) {
        if (isTurnOn) {
            tvScheduleName.setTextColor(getResources().getColor(R.color.color_white));
            tv_time.setTextColor(getResources().getColor(R.color.color_white));
            tv_ampm.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            tvScheduleName.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_time.setTextColor(getResources().getColor(R.color.color_white_50));
            tv_ampm.setTextColor(getResources().getColor(R.color.color_white_50));
        }
    }

    private void syncCharacterStatus1(boolean isTurnOn) {
        if (isTurnOn) {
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
     * Picks which of the settings and clock icons to show. For group address 0xC000 the settings
     * icon is always hidden, and the clock shows only if the group has no plant light. For other
     * groups settings always shows, and the clock hides when a plant light is present.
     */
    private void initIconSetting() {
        if (mCurrentGroupInfo.groupAdrInt == 0xC000) {
            if (GroupUtils.isExistPlantLight(mCurrentGroupInfo)) {
                ivSetting.setVisibility(View.GONE);
                ivClock.setVisibility(View.GONE);
            } else {
                ivSetting.setVisibility(View.GONE);
                ivClock.setVisibility(View.VISIBLE);
            }
        } else {
            if (GroupUtils.isExistPlantLight(mCurrentGroupInfo)) {
                ivSetting.setVisibility(View.VISIBLE);
                ivClock.setVisibility(View.GONE);
            } else {
                ivSetting.setVisibility(View.VISIBLE);
                ivClock.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initChangeListener() {
        // The picker starts at colors[0]: the dark default, or the seeded color with alpha 128.
        picker.setColor(colors[0]);
        picker.setColorChangedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorChanged(int color, int[] pickerColors, boolean fromUser) {
                // During a drag only the background gradient is recolored. A command is sent only
                // from onColorSelected, so moving the picker does not flood the mesh.
                colors[0] = ColorUtils.setAlphaComponent(color, 128);
                colors[1] = ColorUtils.setAlphaComponent(color, 0);
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                llLightBg.setBackgroundDrawable(gradientDrawable);
            }

            @Override
            public void onColorSelected(int color, int[] pickerColors, boolean fromUser) {
                Log.e(TAG, "onColorSelected: " + color);
                //命令下发
                message_send_color(color);
            }
        });
        // Ceiling lights get a 2700–5700 range and other groups 2700–6500. The label is filled
        // right after the range is set.
        mArcSeekBar.setArcColors(R.array.arc_colors_custom);
        if(contansCeilingLights(mCurrentGroupInfo)){
            mArcSeekBar.setMaxValue(5700);
            mArcSeekBar.setMinValue(2700);
        }else {
            mArcSeekBar.setMaxValue(6500);
            mArcSeekBar.setMinValue(2700);
        }
        tvColorTemperatureProgress.setText(mArcSeekBar.getProgress() + "K");
        mArcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag. The CCT command is sent once, from
                // onStopTrackingTouch, with the final value.
                tvColorTemperatureProgress.setText(progress + "K");
            }

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
                //命令下发
                message_send_cct(seekBar.getProgress());
            }
        });

        // The bar and label start at 50% without sending anything. After that, every progress
        // callback posts its own brightness message.
        rectProgress.setProgress(50);
        tvLightBrightness.setText("50%");
        rectProgress.setChangedListener(new RectProgress.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, int other) {
                tvLightBrightness.setText(progress + "%");
                //命令下发
                message_send_brightness(progress);

            }
        });
    }

    /**
     * Wires the buttons, tab icons, color/temperature toggle and schedule cards. The tab handlers
     * vibrate, skip a repeat selection, set status and redraw through showChoose.
     */
    private void initViewClick() {
        ivBack.setOnClickListener(v -> finish());
        ivLightTurnOn.setOnClickListener(v -> {
            vibrator.vibrate(50);
            message_send_turnon();
        });

        ivLightTurnOff.setOnClickListener(v -> {
            vibrator.vibrate(50);
            message_send_turnoff();
        });

        ivLightBrightness.setOnClickListener(v -> {
            vibrator.vibrate(50);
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
        ivLightCountdown.setOnClickListener(v -> {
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
        // Flips between the color picker, with its swatch row, and the temperature arc with its
        // Kelvin label. The swatch row is made INVISIBLE rather than GONE, so it still takes up
        // space.
        ivColorSwitch.setOnClickListener(v -> {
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
        // The edit-group button is shown only when the mesh has at least one device of its own.
        List<DeviceInfo> deviceInfos = BleLibApplication.getInstance().getMesh().getMyDevices();
        if (deviceInfos == null || deviceInfos.size() == 0) {
            btnEditGroup.setVisibility(View.INVISIBLE);
        } else {
            btnEditGroup.setVisibility(View.VISIBLE);
        }
        // Passes the intent copy of the group, not the live one re-read from the mesh.
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, GroupSettingActivity.class);
                intent.putExtra("groupInfo", mCurrentGroupInfo);
                startActivity(intent);
                Log.e(TAG, "setting click");
            }
        });
        ivClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "ivClock click");
                // The clock path fetches the live group by address and passes it under the key
                // "groupModel", unlike the "groupInfo" key used by the settings screens.
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
                Intent intent = new Intent(GroupDetailActivity.this, ScheduleListActivity.class);
                intent.putExtra("groupModel", groupInfo);
                startActivity(intent);
            }
        });
        btnEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastClick filters rapid repeat taps so the settings screen is not opened
                // twice.
                if (Utils.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(GroupDetailActivity.this, GroupSettingActivity.class);
                intent.putExtra("groupInfo", mCurrentGroupInfo);
                startActivity(intent);
                Log.e(TAG, "btnEditGroup click");
            }
        });

        // The popup is built for slot 0 right before showing; cardView_root2 does the same for
        // slot 1.
        cardView_root.setOnClickListener(v -> {
            vibrator.vibrate(50);
            initSchedulePopup(0);
            mScheduleGroupPopup.show();
        });

        cardView_root2.setOnClickListener(v -> {
            vibrator.vibrate(50);
            initSchedulePopup(1);
            mScheduleGroupPopup.show();
        });

        // Each toggle first restyles the card text, then sends the change for its slot: on through
        // scheduleSwitchOn, off through scheduleSwitchOff.
        timeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                syncCharacterStatus0(true);
                scheduleSwitchOn(0);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                syncCharacterStatus0(false);
                scheduleSwitchOff(0);
            }
        });

        timeSwitch2.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                syncCharacterStatus1(true);
                scheduleSwitchOn(1);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                syncCharacterStatus1(false);
                scheduleSwitchOff(1);
            }
        });
    }

    /**
     * Runs after a popup selection. Each switch is enabled only when its slot has a time other
     * than 00:00, then both cards are redrawn from the live group.
     */
    private void initSwitchButtonEnable() {
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
        SchedulerInfo scheduler = groupInfo.schedulerInfos.get(0);
        if (scheduler.getHour() == 0 && scheduler.getMinute() == 0) {
            timeSwitch.setEnabled(false);
        } else {
            timeSwitch.setEnabled(true);
        }

        SchedulerInfo schedulerInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt).schedulerInfos.get(1);
        if (schedulerInfo.getHour() == 0 && schedulerInfo.getMinute() == 0) {
            timeSwitch2.setEnabled(false);
        } else {
            timeSwitch2.setEnabled(true);
        }

        refreshScheduleData(groupInfo);
    }

    /**
     * 清空定时器：关闭并把时间置为00:00后下发
     */
    private void clearSchedule(int index) {
        // Switches the live slot off, sets it to 00:00 and sends it to the group. The change is
        // not saved here through saveOrUpdate.
        SchedulerInfo schedulerInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt).schedulerInfos.get(index);
        schedulerInfo.isOn = false;
        schedulerInfo.setHour(0);
        schedulerInfo.setMinute(0);
        MeshService.getInstance().setGroupSchedule(mCurrentGroupInfo, schedulerInfo);
    }

    /**
     * Slot 0 is sent with opType 1 and slot 1 with opType 0. The schedule is sent before isOn is
     * set to true on the live object; the mesh is then saved and the cards redrawn.
     */
    private void scheduleSwitchOn(int index) {
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
        SchedulerInfo scheduler = groupInfo.schedulerInfos.get(index);
        if (index == 0) {
            scheduler.opType = 1;
        } else {
            scheduler.opType = 0;
        }
        MeshService.getInstance().setGroupSchedule(mCurrentGroupInfo, scheduler);
        scheduler.isOn = true;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        refreshScheduleData(groupInfo);
    }

    /**
     * Records deleteType 1 and saves it, then asks the group to delete the schedule. Slot index 0
     * is sent as 1 and index 1 as 2. Finally the slot is marked off, saved and redrawn.
     */
    private void scheduleSwitchOff(int index) {
        updateDeleteType(index, 1);
        MeshService.getInstance().deleteGroupSchdule(mCurrentGroupInfo, index + 1);//去掉该定时
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
        SchedulerInfo scheduler = groupInfo.schedulerInfos.get(index);
        scheduler.isOn = false;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        refreshScheduleData(groupInfo);
    }

    private void updateDeleteType(int index, int deleteType) {
        // A negative index returns before any lookup, as does a group or slot that cannot be
        // found.
        if (index < 0) {
            return;
        }
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
        if (groupInfo == null) {
            return;
        }
        SchedulerInfo scheduler = groupInfo.schedulerInfos.get(index);
        if (scheduler == null) {
            return;
        }
        scheduler.deleteType = deleteType;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCurrentGroupInfo != null) {
            //每次重新加载
            GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
            tvName.setText(groupInfo.groupName);
            tvGroupName.setText(getResources().getString(R.string.None_Lights_in) + " " + groupInfo.groupName);
        }
    }

    @Override
    protected void destory() {
        // Quitting the looper drops any commands still queued. The event listener is removed so
        // performed stops receiving schedule events.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(this);
    }

    private void initPresetGrid() {
        // Parses the shared scene list from the string form of internalModeArray. Each scene name
        // is then replaced by a localized string whose resource key is the name with spaces turned
        // into underscores, so "Night Light" is looked up as Night_Light. A name with no such
        // resource gives id 0, and getString then throws.
        List<InternalSceneBean> list = jsonFile2JsonObj.parseSceneList(mCurrentGroupInfo.internalModeArray.toString());
        for (InternalSceneBean internalSceneBean : list) {
            String name = internalSceneBean.getName().replace(" ", "_");
            int id = getApplication().getResources().getIdentifier(name, "string", getApplication().getPackageName());
            String stringKey = getResources().getString(id);
            internalSceneBean.setName(stringKey);
        }
        // The presets are laid out in three columns. A tap sends position + 1 as the scene id and
        // marks that item selected.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        lightPresetAdapter = new DIYLightPresetAdapter(this, list);
        ((DIYLightPresetAdapter) lightPresetAdapter).setAll(false);
        recyclerView.setAdapter(lightPresetAdapter);
        lightPresetAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                //震动
                vibrator.vibrate(50);
                //命令下发
                message_send_scene(position + 1);
                ((DIYLightPresetAdapter) lightPresetAdapter).updateItemSelectedState(position, true);
            }

        });
        //设置条目间距
        int fiveSpace = (int) getResources().getDimensionPixelSize(R.dimen.dp_11);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(fiveSpace));
    }

    /**
     * The first block only ever makes tabs visible and never hides them; the DIY tab needs more
     * than 12 shared scenes. The rest resets the power icons, then restyles the tab icons, labels
     * and panels for the current status.
     */
    private void showChoose() {
        if (mCurrentGroupInfo != null && mCurrentGroupInfo.traitsArray != null) {

            if (mCurrentGroupInfo.traitsArray.contains("brightness"))
                llLightBrightness.setVisibility(View.VISIBLE);

            if (mCurrentGroupInfo.traitsArray.contains("delayOff"))
                llCountDown.setVisibility(View.VISIBLE);

            if (mCurrentGroupInfo.traitsArray.contains("color"))
                llLightColor.setVisibility(View.VISIBLE);

            if (mCurrentGroupInfo.traitsArray.contains("internalScene") && !mCurrentGroupInfo.internalModeArray.isEmpty()) {
                llLightPreset.setVisibility(View.VISIBLE);
                if (mCurrentGroupInfo.internalModeArray.size() > 12) {
                    llDiyScene.setVisibility(View.VISIBLE);
                }
            }

        }

        // Both power icons and labels are reset on every call, whichever status is drawn.
        ivLightTurnOn.setImageResource(R.drawable.power_on);
        tvLightTurnOn.setTextColor(getResources().getColor(R.color.color_white_15));
        ivLightTurnOff.setImageResource(R.drawable.power_group_off);
        tvLightTurnOff.setTextColor(getResources().getColor(R.color.color_white_15));
        // Status 0 draws the same gradient, icons and brightness panel as status 1. Only the
        // brightness label color differs.
        if (status == 0) {
            //默认
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
            ivLightBrightness.setImageResource(R.drawable.brightness_s);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
            viewBrightness.setVisibility(View.VISIBLE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.GONE);
        } else if (status == 1) {
            //亮度
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
            ivLightBrightness.setImageResource(R.drawable.brightness_s);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
            viewBrightness.setVisibility(View.VISIBLE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.GONE);
        } else if (status == 2) {
            //颜色
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_s);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.VISIBLE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.GONE);
        } else if (status == 3) {
            //预设场景
            llLightBg.setBackgroundResource(R.color.color_bg);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_s);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_15));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.VISIBLE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.GONE);
        } else if (status == 4) {
            //倒计时
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            llLightBg.setBackgroundDrawable(gradientDrawable);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_s);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_n);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_15));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_50));
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.VISIBLE);
            viewDiyScene.setVisibility(View.GONE);
        } else if (status == 5) {
            //DIY场景
            llLightBg.setBackgroundResource(R.color.color_bg);
            ivLightBrightness.setImageResource(R.drawable.brightness_n);
            ivLightColor.setImageResource(R.drawable.color_n);
            ivLightPreset.setImageResource(R.drawable.flowing_n);
            ivLightCountdown.setImageResource(R.drawable.countdown_group_n);
            ivLightDiyScene.setImageResource(R.drawable.diy_gradient_s);
            tvLightBrightness.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightColor.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightPreset.setTextColor(getResources().getColor(R.color.color_white_50));
            tvCountDown.setTextColor(getResources().getColor(R.color.color_white_50));
            tvLightDiyScene.setTextColor(getResources().getColor(R.color.color_white_15));
            viewBrightness.setVisibility(View.GONE);
            viewColor.setVisibility(View.GONE);
            viewPreset.setVisibility(View.GONE);
            viewCountdown.setVisibility(View.GONE);
            viewDiyScene.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message_send_* helpers take a pooled Message, set the code and optional arg1, and post
     * it to deviceHandler for the background thread to send.
     */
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

    private void message_send_brightness(int progress) {
        Message msg = Message.obtain();
        msg.what = SEND_BRIGHTNESS;
        msg.arg1 = progress;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_color(int color) {
        Message msg = Message.obtain();
        msg.what = SEND_COLOR;
        msg.arg1 = color;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_cct(int cct) {
        Message msg = Message.obtain();
        msg.what = SEND_CCT;
        msg.arg1 = cct;
        deviceHandler.sendMessage(msg);
    }

    private void message_send_scene(int sceneId) {
        Message msg = Message.obtain();
        msg.what = SEND_SCENE;
        msg.arg1 = sceneId;
        deviceHandler.sendMessage(msg);
    }

    private void addEventListener() {
        // The listener is registered by type string. performed switches on that same literal, so
        // the two must match.
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE", this);
    }

    @Override
    public void performed(Event<String> event) {
        // Re-fetches the live group so the cards reflect what the mesh now holds, then saves the
        // mesh.
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE":
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
                refreshScheduleData(groupInfo);
                BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The text_diy view is checked before the swatch switch. It opens DIYGradientActivity with
        // the intent copy of the group unless isNeedUpgrade is true, in which case it shows a long
        // toast instead.
        int id = view.getId();
        if (id == R.id.text_diy) {
            if (!isNeedUpgrade()) {
                Intent intent = new Intent(this, DIYGradientActivity.class);
                intent.putExtra("mCurrentGroupInfo",mCurrentGroupInfo);
                startActivity(intent);

            } else {
                Toast.makeText(this, "设备列表里有不支持DIY场景功能的旧设备，请升级固件", Toast.LENGTH_LONG).show();
            }

            return;
        }
        switch (view.getId()) {
            // Each swatch sends its fixed RGB value to the group, moves the picker to the same
            // color through Utils.toHexEncoding and Color.parseColor, and checks that swatch.
            case R.id.radiobutton1:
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

            default:

                break;
        }
    }

    /**
     * Checks every device the mesh owns, not only this group's members. A single device with
     * fwtype Constant.FloodLight makes this return true.
     */
    private boolean isNeedUpgrade() {

        List<DeviceInfo> deviceInfos = BleLibApplication.getInstance().getMesh().getMyDevices();

        for (DeviceInfo deviceInfo : deviceInfos) {
            if (deviceInfo.getFwtype() == Constant.FloodLight) {
                return true;
            }
        }
        return false;
    }


    /**
     * The id is 1-based. Every swatch label is cleared first, so exactly one shows the check mark;
     * id 3 marks radiobutton3 at index 2.
     */
    private void initColorLumpText(int id) {
        // The list is filled on first use with the swatches in order, so index i holds
        // radiobutton(i + 1).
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

        listtv.get(id - 1).setText("✓");

    }
}
