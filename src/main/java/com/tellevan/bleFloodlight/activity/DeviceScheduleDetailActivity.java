/*
 * Edits one schedule slot of a Bluetooth floodlight: three wheels give the hour, minute and AM/PM,
 * seven toggles give the weekdays, and the user adds a name and a scene read from a raw JSON
 * resource. Save is enabled only when the name passes the regex, a day is on and a scene is
 * chosen. initView binds the views, connects over BLE and creates the view model before initData
 * fills the wheels and preloads the stored schedule at position. Saving packs the picks into a
 * ScheduleVo for the view model. When notifications open, a network-key bind command is written
 * from a background thread.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.ResourceUtils;
import com.example.blelibrary.ble.BleCommand;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.dialog.SelectScnenDialogView;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;
import com.tellevan.bleFloodlight.schedule.model.ScheduleDataManager;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.bleFloodlight.viewmodel.DeviceScheduleDetailViewModel;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

/**
 * 设置定时
 */
@Layout(R.layout.layout_activity_create_time)
public class DeviceScheduleDetailActivity extends BaseActivity implements View.OnClickListener, BleManageListener {

    /**
     * Injected from the "device" intent extra; its MAC address keys the stored schedules, the
     * database lookup and the save call.
     */
    @Autowired
    public BluetoothDevice device;
    /**
     * Index of the schedule slot being edited: it picks the stored entry to preload and becomes
     * the saved ScheduleVo's index.
     */
    @Autowired
    public int position;

    private OptionWheelLayout wheelOption1;
    private OptionWheelLayout wheelOption2;
    private OptionWheelLayout wheelOption3;
    private TextView tvWeek0;
    private TextView tvWeek1;
    private TextView tvWeek2;
    private TextView tvWeek3;
    private TextView tvWeek4;
    private TextView tvWeek5;
    private TextView tvWeek6;
    private TextView tvWeek;
    private TextView tvSave;
    private EditText etInputName;
    private TextView tvHint;

    private LinearLayout llScene;
    private TextView tvSceneName;

    private SelectScnenDialogView mSelectScnenDialogView;
    /**
     * Labels for the hour and minute wheels, "0".."11" and "0".."59", so a wheel position equals
     * the value it shows.
     */
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    // 本地的一个星期的集合
    private List<TextView> listTvWeek = new ArrayList<>();
    /**
     * Seven on/off flags, indexed 0 = Sunday to 6 = Saturday; filled in initData and read by the
     * summary text, the save check and getCheckedWeekday.
     */
    List<Boolean> weekStatus = new ArrayList<>();

    // 选择的scene
    InternalSceneBean sceneBean=null;
    // 选择的小时
    int selectHour = 0;
    // 选择的分钟
    int selectMin = 0;
    // 选择的AM 或者  PM
    int selectAmpm = 0;

    /**
     * Reused by getScheduleVos, which clears and refills it on each call.
     */
    private List<ScheduleVo> scheduleVoList = null; // save local
    DeviceScheduleDetailViewModel viewModel;
    /**
     * Created in initBleManage with this activity as listener, so its callbacks arrive at
     * openNotify, onDisconnected and onReceivedValue.
     */
    private IBleManage iBleManage;
    private HandlerThread handlerThread;
    /**
     * Runs on handlerThread's looper, so the BLE writes it makes stay off the main thread.
     */
    private Handler deviceHandler;
    /**
     * Message code that makes deviceHandler write the network-key bind command.
     */
    public static final int INT_BIND = 3;

    @Override
    protected void initView() {
        // Fills device and position first, because the BLE setup below and the later preload both
        // read them.
        ARouter.getInstance().inject(this);

        wheelOption1 = findViewById(R.id.wheel_option_1);
        wheelOption2 = findViewById(R.id.wheel_option_2);
        wheelOption3 = findViewById(R.id.wheel_option_3);

        tvWeek0 = findViewById(R.id.tv_week_0);
        tvWeek1 = findViewById(R.id.tv_week_1);
        tvWeek2 = findViewById(R.id.tv_week_2);
        tvWeek3 = findViewById(R.id.tv_week_3);
        tvWeek4 = findViewById(R.id.tv_week_4);
        tvWeek5 = findViewById(R.id.tv_week_5);
        tvWeek6 = findViewById(R.id.tv_week_6);
        tvWeek = findViewById(R.id.tv_week);
        tvSave = findViewById(R.id.tv_save);
        etInputName = findViewById(R.id.et_input_name);
        tvHint = findViewById(R.id.tv_location_hint);

        llScene = findViewById(R.id.ll_scene);
        tvSceneName = findViewById(R.id.tv_scenename);
        // Save starts disabled; enableButton turns it on once the name, weekday and scene are all
        // valid.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        initBleManage();
        initViewObservers();
        initScenePopup();
        // Creates the view model here, so it exists before initData's preload asks it for the
        // stored scene.
        onCreateViews();
    }

    /**
     * Starts the connection and the worker thread that later sends the bind command.
     */
    private void initBleManage() {
        iBleManage = new BleManageUtils(this, this);
        // Wraps the injected device in a scan result with an empty byte array, giving the manager
        // a target to connect to.
        BLEScanResult scanResult=new BLEScanResult(device,new byte[0],0);
        iBleManage.setBLEScanResult(scanResult);
        iBleManage.connect(false);

        // The thread lives until destory quits it.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                // 根据不同Message的what 进行状态详情的查询逻辑处理
                switch (msg.what) {
                    // Only INT_BIND is handled; any other message code does nothing.
                    case INT_BIND:
                        byte[] netKey = ActivityUtils.getLocalNetKey();
                        // Builds the bind payload from the locally stored network key and the
                        // constant 0x10, then writes it over the connection.
                        byte[] bindValue = BleCommand.getNetkeyData(netKey, 0x10);
                        iBleManage.writeData(bindValue);
                        break;

                }
            }
        };
    }


    public void onCreateViews() {
        viewModel = new ViewModelProvider(this).get(DeviceScheduleDetailViewModel.class);
        // Passes this activity to the view model before initData's preload uses the model.
        viewModel.setBinding(this);

    }

    /**
     * Builds the scene dialog only once; later calls just reattach the click listener that shows
     * it.
     */
    private void initScenePopup() {
        if (mSelectScnenDialogView == null) {
            mSelectScnenDialogView = new SelectScnenDialogView(this, getSceneData(), new SelectScnenDialogView.SelectSceneListener() {
                @Override
                public void onSelected(int position) {
                    // Parses the raw resource again and takes the same index, relying on the same
                    // order as the list the dialog was built from.
                    List<InternalSceneBean> sceneData = getSceneData();
                    sceneBean=sceneData.get(position);
                    tvSceneName.setText(sceneBean.getName());
                    enableButton();
                }
            });
        }
        // Picking in this dialog is the only way to set sceneBean apart from the preload.
        llScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectScnenDialogView.show();
            }
        });
    }

    private void initViewObservers() {
        etInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the length and banned-symbol hint whenever the current text fails the name
                // regex, and clears it otherwise.
                if (!RegexPatternUtil.checkSmartNameRegex(s.toString())) {
                    tvHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                } else {
                    tvHint.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rechecks the save button after every edit, including the one made when the
                // preload sets the name.
                enableButton();
            }
        });
    }

    private List<InternalSceneBean> getSceneData() {
        // Reads the raw resource to text and parses it into scene beans on every call.
        List<InternalSceneBean> list = jsonFile2JsonObj.parseSceneList(ResourceUtils.readRaw2String(R.raw.floodlight));
        return list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Sets all seven day flags to off before any toggle or the preload changes them.
        for (int i = 0; i < 7; i++) {
            weekStatus.add(false);
        }
        for (int i = 0; i < 12; i++) {
            list1.add(i + "");
        }
        for (int i = 0; i < 60; i++) {
            list2.add(i + "");
        }
        wheelOption1.setData(list1);
        wheelOption2.setData(list2);
        wheelOption3.setData(Arrays.asList("AM", "PM"));

        // The default positions show 0:00 AM, matching the initial selectHour, selectMin and
        // selectAmpm of 0.
        wheelOption1.setDefaultPosition(0);
        wheelOption2.setDefaultPosition(0);
        wheelOption3.setDefaultPosition(0);

        wheelOption1.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                // Stores the wheel position, which equals the hour shown because list1 is
                // "0".."11".
                selectHour = position;
                enableButton();
            }
        });
        wheelOption2.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                selectMin = position;
                enableButton();
            }
        });
        wheelOption3.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                // 0 is AM and 1 is PM, following the order of the wheel's data.
                selectAmpm = position;
                enableButton();
            }
        });
        // Each day toggle below flips its flag and shows the blue background when on and the plain
        // one when off. It then refreshes the summary and the save button. tvWeek0 is Sunday.
        tvWeek0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(0)) {
                    weekStatus.set(0, false);
                    tvWeek0.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(0, true);
                    tvWeek0.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());
                enableButton();

            }
        });
        tvWeek1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(1)) {
                    weekStatus.set(1, false);
                    tvWeek1.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(1, true);
                    tvWeek1.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());

                enableButton();
            }
        });
        tvWeek2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(2)) {
                    weekStatus.set(2, false);
                    tvWeek2.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(2, true);
                    tvWeek2.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());
                enableButton();
            }
        });
        tvWeek3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(3)) {
                    weekStatus.set(3, false);
                    tvWeek3.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(3, true);
                    tvWeek3.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());

                enableButton();
            }
        });
        tvWeek4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(4)) {
                    weekStatus.set(4, false);
                    tvWeek4.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(4, true);
                    tvWeek4.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());

                enableButton();
            }
        });
        tvWeek5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(5)) {
                    weekStatus.set(5, false);
                    tvWeek5.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(5, true);
                    tvWeek5.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());

                enableButton();
            }
        });
        tvWeek6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weekStatus.get(6)) {
                    weekStatus.set(6, false);
                    tvWeek6.setBackgroundResource(R.drawable.shape_light_preset);
                } else {
                    weekStatus.set(6, true);
                    tvWeek6.setBackgroundResource(R.drawable.shape_light_preset_blue);
                }
                tvWeek.setText(getWeekTxt());
                enableButton();
            }
        });

        // Runs last, after the day flags and wheel data exist, because it overwrites both with a
        // stored schedule.
        initSetData();

    }

    /**
     * Builds the summary by appending a space plus the padded name of each day that is on. With
     * Sunday and Friday on it returns "every  Sunday  Friday"; with no day on it returns just
     * "every".
     */
    public String getWeekTxt() {
        List<String> list = new ArrayList<>();
        list.add(" Sunday");
        list.add(" Monday");
        list.add(" Tuesday");
        list.add(" Wednesday");
        list.add(" Thursday");
        list.add(" Friday");
        list.add(" Saturday");
        String result = "every";
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(i)) {
                result += " " + list.get(i);
            }
        }
        return result;

    }

    /**
     * Orders the day views 0 = Sunday to 6 = Saturday, so a stored day byte can be used directly
     * as an index.
     */
    private void initSetData() {
        listTvWeek.add(tvWeek0);
        listTvWeek.add(tvWeek1);
        listTvWeek.add(tvWeek2);
        listTvWeek.add(tvWeek3);
        listTvWeek.add(tvWeek4);
        listTvWeek.add(tvWeek5);
        listTvWeek.add(tvWeek6);

        // Loads the schedules held for this device's MAC; a null result is treated as an empty
        // list, and then nothing is preloaded.
        List<ScheduleVo> scheduleListLive = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress());

        if (scheduleListLive == null) {
            scheduleListLive = new ArrayList<>();
        }
        // The entry at position is taken, so position must be a valid index into the stored list.
        if (scheduleListLive.size()>0) {
            // 本地判断是都有数据
            ScheduleVo scheduleVo = scheduleListLive.get(position);

            // Only a non-null entry that is not marked empty fills the form; otherwise the
            // defaults stay.
            if (scheduleVo != null && !scheduleVo.isNull()) {
                // 设置名字
                etInputName.setText(scheduleVo.getName().trim());
                // 设置am pm
                int realAmp = scheduleVo.getSelectAmpm();
                int realMin = scheduleVo.getSelectMin();
                int realHour = scheduleVo.getSelectHour();

                // Copies the stored picks into the fields as well as the wheels, because saving
                // reads the fields and not the wheels.
                selectHour = realHour;
                selectMin = realMin;
                selectAmpm = realAmp;
                // The stored values serve directly as wheel positions, since each wheel's data
                // starts at 0.
                wheelOption3.setDefaultPosition(realAmp);
                wheelOption2.setDefaultPosition(realMin);
                wheelOption1.setDefaultPosition(realHour);

                List<Integer> checkedWeekList = new ArrayList<>();

                byte[] weekArray = scheduleVo.getWeeks();

                // Each stored byte is a day number used as an index into weekStatus and
                // listTvWeek, so it must lie in 0..6; the bytes {1, 5} turn on Monday and Friday.
                for (int i = 0; i < weekArray.length; i++) {
                    int week = StringUtils.byteToInt(weekArray[i]);
                    // 转成int
                    checkedWeekList.add(week);
                    weekStatus.set(week, true);
                }

                String selectedWeek = "";
                // Builds the summary from the short names, so the bytes {1, 5} give " Mon Fri".
                for (int j = 0; j < checkedWeekList.size(); j++) {
                    Integer weekshowNum = checkedWeekList.get(j);
                    listTvWeek.get(weekshowNum).setBackgroundResource(R.drawable.shape_light_preset_blue);
                    selectedWeek = selectedWeek + " " + getWeekdayByNum(weekshowNum);
                }
                tvWeek.setText(selectedWeek);

                // Looks the scene up by its id through the view model and shows its name, which
                // also meets the scene check in enableButton.
                String scene_Id = String.valueOf(scheduleVo.getScene_id());
                sceneBean=viewModel.getSceneBySceneId(scene_Id);
                tvSceneName.setText(sceneBean.getName());
                enableButton();
            }


        }
    }

    /**
     * Table from day number to short name, built on first use by getWeekdayByNum.
     */
    Map<Integer, String> mapKV;

    /**
     * Returns the three-letter name for 0..6, for example "Wed" for 3, and null for any other
     * number.
     */
    public String getWeekdayByNum(Integer i) {
        if (mapKV == null) {
            mapKV = new HashMap<>();
            mapKV.put(0, "Sun");
            mapKV.put(1, "Mon");
            mapKV.put(2, "Tue");
            mapKV.put(3, "Wed");
            mapKV.put(4, "Thu");
            mapKV.put(5, "Fri");
            mapKV.put(6, "Sat");
        }
        return mapKV.get(i);
    }

    /**
     * Keeps only the schedules whose MAC equals this device's address and skips entries with no
     * MAC. A null input returns a new empty list rather than the shared field.
     */
    private List<ScheduleVo> getScheduleVos(List<ScheduleVo> scheduleListLive) {
        if (scheduleListLive == null) {
            return new ArrayList<>();
        }

        if (scheduleVoList == null) {
            scheduleVoList = new ArrayList<>();

        } else {
            scheduleVoList.clear();
        }
        for (int j = 0; j < scheduleListLive.size(); j++) {
            ScheduleVo sv = scheduleListLive.get(j);
            String macAddress = sv.getMacAddress();
            if (macAddress != null && macAddress.equals(device.getAddress())) {
                scheduleVoList.add(sv);
            }

        }
        return scheduleVoList;
    }

    /**
     * Enables save only when all three hold: the trimmed name passes the regex, at least one day
     * flag is on, and a scene is chosen.
     */
    public void enableButton() {
        boolean regexResult = RegexPatternUtil.checkSmartNameRegex(etInputName.getText().toString().trim());
        boolean weekResult = getCheckedWeekday().length > 0;
        boolean sceneResult = sceneBean != null;
        if (regexResult && weekResult && sceneResult) {
            // 按钮可以点了
            tvSave.setEnabled(true);
        } else {
            tvSave.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // 创建或保存定时
                ScheduleVo scheduleDetail = createScheduleVo();
                // Hands the built schedule, the BLE manager, the slot index and the MAC to the
                // view model's create-or-save handler.
                viewModel.onClickBtnCreateOrSave(iBleManage, scheduleDetail, position, device.getAddress());

                break;
        }
    }

    /**
     * Fills a ScheduleVo from the form and from this device's database row. It reads sceneBean and
     * the day flags, which enableButton required before save could be pressed.
     */
    private ScheduleVo createScheduleVo() {

        TableDevice tableDevice = getTabledevice(device);
        // The row's unicast address becomes the byte array stored on the schedule, along with its
        // length.
        byte[] unicastByteArray = ActivityUtils.toBytes(tableDevice.getUnicast_address());

        ScheduleVo scheduleVo = new ScheduleVo();
        scheduleVo.setUnicastData(unicastByteArray);
        scheduleVo.setNull(false);

        scheduleVo.setName(etInputName.getText().toString().trim());
        scheduleVo.setMacAddress(tableDevice.getMac());
        scheduleVo.setUnicastLen(unicastByteArray.length);
        scheduleVo.setIndex(position); // 保持和界面上对应
        // Both values are computed from the same flags, so the day bytes and their stored length
        // always agree.
        scheduleVo.setWeeks(getCheckedWeekday());
        scheduleVo.setWeekLen(getCheckedWeekday().length);
        scheduleVo.setSelectHour(selectHour);
        scheduleVo.setSelectMin(selectMin);
        scheduleVo.setSelectAmpm(selectAmpm);
        // getTime returns 0, so the time field is always 0; the hour, minute and AM/PM are stored
        // separately.
        scheduleVo.setTime(getTime());
        scheduleVo.setmSwitch(true);
        // The scene id is parsed from the bean's string id into an integer.
        scheduleVo.setScene_id(Integer.valueOf(sceneBean.getId()));
        return scheduleVo;
    }

    /**
     * Turns the day flags into one byte per selected day, in Sunday-first order. With Monday and
     * Wednesday on, indices 1 and 3 give {1, 3}; with no day on, it returns an empty array.
     */
    private byte[] getCheckedWeekday() {
        List<Integer> checkedWeekList = new ArrayList<>();
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(i)) {
                checkedWeekList.add(i);
            }
        }
        // 星期日到星期六对应的字节
        byte[] weekAll = {0, 1, 2, 3, 4, 5, 6};

        // weekAll maps each index to the same number, so each byte equals its day index.
        byte[] weekCheck = new byte[checkedWeekList.size()];
        for (int j = 0; j < checkedWeekList.size(); j++) {
            weekCheck[j] = weekAll[checkedWeekList.get(j)];
        }

        return weekCheck;
    }

    /**
     * 根据MAC地址获取设备信息
     */
    private TableDevice getTabledevice(BluetoothDevice device) {
        // Loads every TableDevice row and returns the first whose MAC equals the device's address,
        // or null when no row matches.
        List<TableDevice> all = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < all.size(); i++) {
            TableDevice tableDevice = all.get(i);
            if (device.getAddress().equals(tableDevice.getMac())){
                return tableDevice;
            }
        }
        return null;
    }

    /**
     * Posts the bind step once the BLE manager reports that notifications are open.
     */
    @Override
    public void openNotify() {
        message_init_bind();
    }

    private void message_init_bind() {
        // Takes a pooled message and queues it on the background handler rather than writing on
        // the callback's thread.
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        deviceHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onReceivedValue(String uuid, int code, String data) {

    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    private int getTime(){

        return 0;
    }

    @Override
    protected String showTitle() {
        return "Scheduled Time";
    }

    @Override
    protected void destory() {
        // Stops the background looper so the thread ends, then closes the BLE connections if the
        // manager exists.
        handlerThread.quit();
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }
}
