/*
 * Screen for creating or editing one timed schedule of a light group, with hour, minute and AM/PM
 * wheels, seven weekday toggles, a name field and a scene picker. initView injects the Intent
 * extras, connects over BLE to the injected device and builds the view model, and initData depends
 * on all of that, since it fills the wheels and then prefills from the stored schedule at index
 * position. Every input change calls enableButton, which keeps Save disabled until the name, the
 * weekdays and the scene are all valid. Save builds a ScheduleVo and passes it with the BLE
 * manager to the view model. When notifications open, a message sent to a background HandlerThread
 * writes a net key command to the device.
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

import androidx.annotation.Nullable;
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
import com.tellevan.bleFloodlight.viewmodel.GroupScheduleDetailViewModel;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;

@Layout(R.layout.layout_activity_create_time)
public class GroupScheduleDetailActivity extends BaseActivity implements View.OnClickListener, BleManageListener {

    /**
     * Hour, minute and AM/PM wheels; their selected positions are copied into selectHour,
     * selectMin and selectAmpm.
     */
    private OptionWheelLayout wheelOption1;
    private OptionWheelLayout wheelOption2;
    private OptionWheelLayout wheelOption3;
    /**
     * Wheel labels filled in initData: list1 holds "0" to "11" and list2 holds "0" to "59", so a
     * wheel position equals the number shown.
     */
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    /**
     * Weekday toggles from Sunday (0) to Saturday (6); each index matches the same slot in
     * weekStatus.
     */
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
    /**
     * Background thread whose looper runs deviceHandler; it is quit in destory.
     */
    private HandlerThread handlerThread;
    private Handler deviceHandler;
    private IBleManage iBleManage;
    private TextView tvHint;
    private LinearLayout llScene;
    private TextView tvSceneName;
    private SelectScnenDialogView mSelectScnenDialogView;

    /**
     * Filled from Intent extras by the ARouter injection at the start of initView;
     * createScheduleVo parses groupId with Integer.valueOf, so it must be a decimal integer
     * string.
     */
    @Autowired
    public BluetoothDevice device;
    @Autowired
    public String groupId;
    /**
     * Index of the schedule slot being edited: initSetData reads the stored entry at this index,
     * and the saved ScheduleVo carries it as its index.
     */
    @Autowired
    public int position;
    /**
     * Filled in weekday order in initSetData, so a stored day number selects its toggle view
     * directly.
     */
    private List<TextView> listTvWeek = new ArrayList<>();
    /**
     * Seven on/off flags created in initData; every toggle and getCheckedWeekday read them by
     * index 0 to 6.
     */
    List<Boolean> weekStatus = new ArrayList<>();

    /**
     * Message code that makes deviceHandler write the net key command.
     */
    public static final int INT_BIND = 3;
    Map<Integer, String> mapKV;
    GroupScheduleDetailViewModel viewModel;
    /**
     * Stays null until a scene is picked or loaded, and enableButton keeps Save disabled while it
     * is null.
     */
    InternalSceneBean sceneBean = null;
    /**
     * Wheel positions: hour 0 to 11, minute 0 to 59, AM/PM 0 or 1, in the order of the third
     * wheel's labels.
     */
    int selectHour = 0, selectMin = 0, selectAmpm = 0;
    /**
     * Buffer that getScheduleVos clears and refills on each call.
     */
    private List<ScheduleVo> scheduleVoList=null;


    @Override
    protected void initView() {
        // Must run first, because initBleManage reads device and initSetData reads groupId and
        // position.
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

        // Save starts disabled; only enableButton turns it on.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        initBleManage();
        initViewObservers();
        initScenePopup();

        // The view model is created here because initSetData later calls
        // viewModel.getSceneBySceneId.
        onCreateViews();
    }


    private void initBleManage() {
        iBleManage = new BleManageUtils(this, this);
        // 设置扫描信息
        BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);

        //启动线程，查看设备在线状态
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        // The handler runs on the background looper, so the BLE write in handleMessage happens off
        // the main thread.
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == INT_BIND) {
                    // Builds the net key command from the locally stored net key and 0x10 and
                    // writes it to the connected device.
                    iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 0x10));
                }
            }
        };
    }

    public void onCreateViews() {
        viewModel = new ViewModelProvider(this).get(GroupScheduleDetailViewModel.class);
        viewModel.setBinding(this);
    }

    private void initScenePopup() {

        // The dialog is created only once, with the scene list parsed at that time.
        if (mSelectScnenDialogView == null) {
            mSelectScnenDialogView = new SelectScnenDialogView(this, getSceneData(), new SelectScnenDialogView.SelectSceneListener() {
                @Override
                public void onSelected(int index) {
                    // Re-parses the raw JSON on each selection; index is valid only because the
                    // parse yields the same order as the list given to the dialog.
                    List<InternalSceneBean> sceneBeans = getSceneData();
                    sceneBean = (InternalSceneBean) sceneBeans.get(index);
                    tvSceneName.setText(sceneBean.getName());
                    enableButton();
                }
            });
        }

        llScene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                // Checks the name on each keystroke and shows the allowed-character hint while it
                // fails.
                boolean b = RegexPatternUtil.checkSmartNameRegex(s.toString());
                if (!b) {
                    tvHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                } else {
                    tvHint.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluates Save after each edit, so clearing the name disables it again.
                enableButton();
            }
        });
    }

    private List<InternalSceneBean> getSceneData() {
        // Reads the bundled floodlight raw resource as text and parses it into the list of
        // built-in scenes.
        String json = ResourceUtils.readRaw2String(R.raw.floodlight);
        List<InternalSceneBean> sceneBeans = jsonFile2JsonObj.parseSceneList(json);
        return sceneBeans;
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        // Seven false flags, Sunday to Saturday; they must exist before initSetData or any toggle
        // sets them.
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
        // Starting positions; initSetData overrides them when a stored schedule exists.
        wheelOption1.setDefaultPosition(0);
        wheelOption2.setDefaultPosition(0);
        wheelOption3.setDefaultPosition(0);

        wheelOption1.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(final int position, final Object item) {
                // Because the labels are the index strings, the position is the selected value
                // itself.
                selectHour = position;
                enableButton();
            }
        });
        wheelOption2.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(final int position, final Object item) {
                selectMin = position;
                enableButton();
            }
        });
        wheelOption3.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(final int position, final Object item) {
                selectAmpm = position;
                enableButton();
            }
        });

        // Each weekday toggle flips its flag, swaps between the plain and blue background, then
        // refreshes the summary text and the Save state.
        tvWeek0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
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
        // Saturday toggle, index 6, the last slot of weekStatus.
        tvWeek6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // Runs after the flags and listeners exist, so the prefilled weekdays land in weekStatus.
        initSetData();
    }

    /**
     * Builds the summary from the checked flags, e.g. Monday and Friday checked gives "every" + "
     * " + " Monday" + " " + " Friday", which is "every  Monday  Friday".
     */
    public String getWeekTxt() {
        String week = "every";
        List<String> listSS = new ArrayList<>();
        listSS.add(" Sunday");
        listSS.add(" Monday");
        listSS.add(" Tuesday");
        listSS.add(" Wednesday");
        listSS.add(" Thursday");
        listSS.add(" Friday");
        listSS.add(" Saturday");
        // With no day checked the result stays "every".
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(i)) {
                week += " " + listSS.get(i);
            }
        }
        return week;
    }

    private void initSetData() {
        listTvWeek.add(tvWeek0);
        listTvWeek.add(tvWeek1);
        listTvWeek.add(tvWeek2);
        listTvWeek.add(tvWeek3);
        listTvWeek.add(tvWeek4);
        listTvWeek.add(tvWeek5);
        listTvWeek.add(tvWeek6);
        //获取原始默认值
        List<ScheduleVo> listLive = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId);
        if (listLive == null) {
            listLive = new ArrayList<>();
        }
        if (listLive.size() > 0) {
            // Reads the slot at position, so position must be below the list size here.
            ScheduleVo scheduleVo = listLive.get(position);
            // Slots flagged isNull hold no schedule and leave the screen in its empty state.
            if (scheduleVo != null && !scheduleVo.isNull()) {
                etInputName.setText(scheduleVo.getName().trim());
                selectAmpm = scheduleVo.getSelectAmpm();
                selectMin = scheduleVo.getSelectMin();
                selectHour = scheduleVo.getSelectHour();
                wheelOption3.setDefaultPosition(selectAmpm);
                wheelOption2.setDefaultPosition(selectMin);
                // The select fields are assigned directly above because setting default positions
                // here is not relied on to fire the option listeners.
                wheelOption1.setDefaultPosition(selectHour);
                List<Integer> list = new ArrayList<>();
                byte[] weeks = scheduleVo.getWeeks();
                // Each stored byte is a day number 0 to 6 used as an index into weekStatus and
                // listTvWeek; e.g. weeks {1, 5} checks Monday and Friday and the summary becomes "
                // Mon Fri".
                for (int i = 0; i < weeks.length; i++) {
                    list.add(StringUtils.byteToInt(weeks[i]));
                    weekStatus.set(list.get(i), true);
                }
                String week = "";
                for (int i = 0; i < list.size(); i++) {
                    listTvWeek.get(list.get(i)).setBackgroundResource(R.drawable.shape_light_preset_blue);
                    week += " " + getWeekdayByNum(list.get(i));
                }
                tvWeek.setText(week);
                String stringSceneId = String.valueOf(scheduleVo.getScene_id());
                // Looks the stored scene id up through the view model as a string.
                sceneBean = viewModel.getSceneBySceneId(stringSceneId);
                tvSceneName.setText(sceneBean.getName());
                enableButton();
            }
        }
    }


    /**
     * Builds the day-abbreviation map on first use; codes outside 0 to 6 return null.
     */
    public String getWeekdayByNum(Integer code) {
        if (mapKV == null) {
            mapKV = new HashMap<Integer, String>();
            mapKV.put(0, "Sun");
            mapKV.put(1, "Mon");
            mapKV.put(2, "Tue");
            mapKV.put(3, "Wed");
            mapKV.put(4, "Thu");
            mapKV.put(5, "Fri");
            mapKV.put(6, "Sat");
        }
        return mapKV.get(code);
    }

    /**
     * Returns the stored schedules whose macAddress equals groupId. A null input gives a new empty
     * list; otherwise the shared buffer is returned, so the next call replaces its contents.
     */
    private List<ScheduleVo> getScheduleVos(List<ScheduleVo> listLive) {
        if (listLive == null) {
            return new ArrayList<>();
        }
        if (scheduleVoList == null) {
            scheduleVoList = new ArrayList<>();
        } else {
            scheduleVoList.clear();
        }
        for (int i = 0; i < listLive.size(); i++) {
            ScheduleVo scheduleVo = listLive.get(i);
            String macAddress = scheduleVo.getMacAddress();
            if (macAddress != null && macAddress.equals(groupId)) {
                scheduleVoList.add(scheduleVo);
            }
        }
        return scheduleVoList;
    }

    public void enableButton() {
        // Save needs all three: a name passing the regex after trimming, at least one checked
        // weekday, and a chosen scene.
        boolean validName = RegexPatternUtil.checkSmartNameRegex(etInputName.getText().toString().trim());
        boolean haveChoose = getCheckedWeekday().length > 0;
        boolean isSceneSeleced = sceneBean != null;
        if (validName && haveChoose && isSceneSeleced) {
            tvSave.setEnabled(true);
        } else {
            tvSave.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save: {
                ScheduleVo scheduleVo = createScheduleVo();
                // The view model receives the BLE manager, the new schedule, the slot index and
                // the group id, and decides between create and save.
                viewModel.onClickBtnCreateOrSave(iBleManage, scheduleVo, position, groupId);
                break;
            }
        }
    }

    private ScheduleVo createScheduleVo() {
        // groupId is converted by ActivityUtils.toBytes, and the byte count is stored as the
        // unicast length.
        byte[] uniData = ActivityUtils.toBytes(groupId);
        ScheduleVo scheduleVo = new ScheduleVo();
        scheduleVo.setUnicastData(uniData);
        scheduleVo.setNull(false);
        scheduleVo.setName(etInputName.getText().toString().trim());
        scheduleVo.setUnicastLen(uniData.length);
        scheduleVo.setIndex(position);
        // Integer.valueOf throws NumberFormatException if groupId is not a decimal integer.
        scheduleVo.setGroup_num(Integer.valueOf(groupId));
        // Called twice on the same flags, so weeks and weekLen agree, e.g. Sunday and Wednesday
        // give {0, 3} and length 2.
        scheduleVo.setWeeks(getCheckedWeekday());
        scheduleVo.setWeekLen(getCheckedWeekday().length);
        scheduleVo.setSelectHour(selectHour);
        scheduleVo.setSelectMin(selectMin);
        scheduleVo.setSelectAmpm(selectAmpm);
        scheduleVo.setTime(getTime());
        scheduleVo.setmSwitch(true);
        // sceneBean is non-null here because Save is only enabled once a scene is set; its id must
        // be a decimal integer string.
        scheduleVo.setScene_id(Integer.valueOf(sceneBean.getId()));
        return scheduleVo;
    }

    /**
     * Collects the checked indices in ascending order and maps each through dateArr, e.g. flags
     * for Sunday and Wednesday give {0, 3}; no checked day gives an empty array.
     */
    private byte[] getCheckedWeekday() {
        List<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < weekStatus.size(); i++) {
            if (weekStatus.get(i)) {
                indices.add(i);
            }
        }
        // Identity table: each index maps to the same day number, 0 for Sunday through 6 for
        // Saturday.
        byte[] dateArr = {0, 1, 2, 3, 4, 5, 6};
        byte[] result = new byte[indices.size()];
        for (int i = 0; i < indices.size(); ++i) {
            int idx = indices.get(i);
            result[i] = dateArr[idx];
        }
        return result;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected String showTitle() {
        return "Scheduled Time";
    }

    @Override
    protected void destory() {
        // Stops the background looper before the BLE connections are closed.
        handlerThread.quit();
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }


    /**
     * Linear search of every stored TableDevice row for one whose MAC equals the device address;
     * returns null when none matches.
     */
    private TableDevice getTabledevice(BluetoothDevice device) {
        List<TableDevice> all = LitePal.findAll(TableDevice.class);
        TableDevice mDeviceTable;
        for (int i = 0; i < all.size(); i++)
            if (device.getAddress().equals((mDeviceTable = all.get(i)).getMac()))
                return mDeviceTable;
        return null;
    }

    @Override
    public void openNotify() {
        // Once notifications are open, the net key command is queued on the background handler.
        message_init_bind();
    }

    private void message_init_bind() {
        // Message.obtain takes a message from the pool instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        deviceHandler.sendMessage(msg);
    }

    private int getTime() {
        return 0;
    }

    /**
     * Disconnects and received values need no handling on this screen.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onReceivedValue(String uuid, int code, String value) {

    }
}
