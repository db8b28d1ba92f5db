/*
 * Edits one timer slot of a mesh lamp or lamp group: a name, a 12-hour time with AM/PM, repeat
 * weekdays, and an action taken from getSceneData. The slot is sent through MeshService and
 * recorded in the mesh model held by BleLibApplication. showTitle calls initModelData, which reads
 * the intent extras; initView binds views and builds the action popup; initData fills the wheels,
 * loads the stored slot and registers for mesh events. The wheel positions, weekStatus and
 * sceneBean are shared state: enableButton checks them, and onClick turns them into the command.
 */
package com.tellevan.ble_floodlight.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;
import com.tellevan.ble_floodlight.utils.GroupUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.view.DeleteDeviceHintDialogView;
import com.tellevan.ble_floodlight.view.SelectScnenDialogView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建时间
 */

@Layout(R.layout.layout_activity_create_time)
public class ScheduleDetailActivity extends BaseActivity implements View.OnClickListener, EventListener<String> {


    /**
     * The three wheels hold the hour (positions 0 to 11 from list1), the minute (positions 0 to 59
     * from list2) and AM/PM (position 0 or 1). Their listeners store the position, not the text,
     * into selectHour, selectMin and selectAmpm.
     */
    private OptionWheelLayout wheelOption1, wheelOption2, wheelOption3;
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    private TextView tvWeek0,tvWeek1,tvWeek2,tvWeek3,tvWeek4,tvWeek5,tvWeek6,tvWeek,tvSave ,tvDel;

    /**
     * Day buttons in weekday-index order, filled by initSetData. setDefaultData uses a stored
     * weekday number directly as an index here, so this order must match weekStatus.
     */
    private List<TextView> listTvWeek = new ArrayList<>();

    /**
     * Seven on/off flags, indices 0 to 6, created in initData. Each day button flips one, and
     * getCheckedWeekdayList turns the true entries into the repeat days sent to the lamp.
     */
    List<Boolean> weekStatus = new ArrayList<>();

    private DeviceInfo mCurrentDevice = null;
    private GroupInfo mCurrentGroup = null;
    private boolean isGroupMode = false;
    /**
     * Zero-based. It picks the entry in the schedule list and is sent to MeshService as mIndex +
     * 1, so index 0 here is slot 1 on the lamp. It stays -1 when the intent has no "idx" extra.
     */
    private int mIndex = -1; // 缓存设置第几个定时索引

    private EditText etInputName;

    private TextView tvHint;
    private LinearLayout llScene;
    private TextView tvSceneName;
    private SelectScnenDialogView mSelectScnenDialogView;

    @Override
    protected void initView() {
        wheelOption1 = findViewById(R.id.wheel_option_1);
        wheelOption2 = findViewById(R.id.wheel_option_2);
        wheelOption3 = findViewById(R.id.wheel_option_3);
        tvWeek0=findViewById(R.id.tv_week_0);
        tvWeek1=findViewById(R.id.tv_week_1);
        tvWeek2=findViewById(R.id.tv_week_2);
        tvWeek3=findViewById(R.id.tv_week_3);
        tvWeek4=findViewById(R.id.tv_week_4);
        tvWeek5=findViewById(R.id.tv_week_5);
        tvWeek6=findViewById(R.id.tv_week_6);
        tvWeek=findViewById(R.id.tv_week);
        tvSave=findViewById(R.id.tv_save);
        tvDel=findViewById(R.id.tv_del);
        etInputName = findViewById(R.id.et_input_name);
        tvHint = findViewById(R.id.tv_location_hint);
        llScene = findViewById(R.id.ll_scene);
        tvSceneName = findViewById(R.id.tv_scenename);

        // Save starts disabled and delete hidden. enableButton and initSetData change them once
        // the fields and the stored slot are known.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        tvDel.setVisibility(View.GONE);
        tvDel.setOnClickListener(this);



        // weekTxtList fills the labels that getWeekTxt indexes, so it must run before any day
        // button is tapped. initScenePopup reaches getSceneData, which needs the device or group
        // that initModelData stored.
        initViewObservers();
        initScenePopup();
        weekTxtList();

    }

    /**
     * Exactly one of the "deviceInfo" or "groupInfo" extras decides the mode. If both or neither
     * are present, neither branch runs and the fields keep their initial values. Called from
     * showTitle; every field that getSceneData and initSetData read later is set here.
     */
    private void initModelData() {
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        int index = getIntent().getIntExtra("idx", -1);

        if (index != -1) {
            mIndex = index;
        }

        if (deviceInfo == null && groupInfo != null) {
            mCurrentGroup = groupInfo;
            Log.e(TAG, "====initData:组模式 " + groupInfo.groupAdrInt);

            isGroupMode = true;

        } else if (deviceInfo != null && groupInfo == null) {
            mCurrentDevice = deviceInfo;
            Log.e(TAG, "====initData:单灯模式 " + deviceInfo.getMacAddress());

            isGroupMode = false;
        }
    }

    /**
     * The dialog is built once with the list from getSceneData. On a pick, the callback index is
     * looked up in a freshly built getSceneData list in the same order, then the label is shown
     * and Save is re-checked.
     */
    private void initScenePopup() {
        if(mSelectScnenDialogView==null){

            mSelectScnenDialogView = new SelectScnenDialogView(this, getResources().getString(R.string.ControlLight),getSceneData(), new SelectScnenDialogView.SelectSceneListener() {
                @Override
                public void onSelected(int index) {
                    List<InternalSceneBean> data = getSceneData();
                    sceneBean = data.get(index);
                    tvSceneName.setText(sceneBean.getName());
                    enableButton();
                }
            });
        }

        llScene.setOnClickListener(view -> mSelectScnenDialogView.show());
    }
    /**
     * Scene entries are parsed from JSON: for a lamp, the local file chosen by its firmware type;
     * for a group, the data GroupUtils.getDeviceScenesIntersection returns. Each name becomes a
     * localized string, then two fixed entries are put in front. Final layout: position 0 is turn
     * on, position 1 is turn off, and parsed scene k sits at position k + 2. setDefaultData,
     * syncUpdateGroupInfo and performed depend on this layout when they map a scene id to a
     * position.
     */
    private List<InternalSceneBean> getSceneData() {
        List<InternalSceneBean>  ListSceneBean;
        //获取当前灯具/组别版本下场景
        if (!isGroupMode) {
             ListSceneBean = jsonFile2JsonObj.parseSceneList(GroupUtils.readLocalFileWithName(this, mCurrentDevice.getFwtype(), "internalScene").toString());

            for (InternalSceneBean obj : ListSceneBean) {
                // Spaces become underscores to form a string resource name, so a scene named "Warm
                // Light" is looked up as resource "Warm_Light". getIdentifier returns 0 when no
                // such resource exists, and getString(0) then throws, so every scene name in the
                // data needs a matching string resource.
                String finname = obj.getName().replace(" ", "_");
                int resId = getApplication().getResources().getIdentifier(finname, "string",getApplication().getPackageName());
                obj.setName(getResources().getString(resId));
            }

            InternalSceneBean bean0 = new InternalSceneBean();
            bean0.setName(getResources().getString(R.string.turn_on));
            bean0.setId("-1");
            // Inserting at 0 and then at 1 leaves turn on first and turn off second, with every
            // parsed scene moved up two positions.
            ListSceneBean.add(0,bean0);

            InternalSceneBean bean = new InternalSceneBean();
            bean.setName((String) getResources().getText(R.string.turn_off));
            bean0.setId("0");
            ListSceneBean.add(1,bean);

        } else {
            // Same steps as the device branch, with the scene JSON taken from the group; the two
            // fixed entries end up at positions 0 and 1 as well.
            ListSceneBean = jsonFile2JsonObj.parseSceneList(GroupUtils.getDeviceScenesIntersection(this, mCurrentGroup).toString());
            for (InternalSceneBean obj : ListSceneBean) {
                String finname = obj.getName().replace(" ", "_");
                int resId = getApplication().getResources().getIdentifier(finname, "string", getApplication().getPackageName());
                obj.setName(getResources().getString(resId));
            }

            InternalSceneBean bean0 = new InternalSceneBean();
            bean0.setName(getResources().getString(R.string.turn_on));
            bean0.setId("-1");
            ListSceneBean.add(0,bean0);

            InternalSceneBean bean = new InternalSceneBean();
            bean.setName((String) getResources().getText(R.string.turn_off));
            bean0.setId("0");
            ListSceneBean.add(1,bean);
        }

        return ListSceneBean;
    }

    private void initViewObservers() {

        // The rule hint shows while the text fails checkSmartNameRegex and clears once it passes;
        // StringUtils.isZh picks the hint's language. afterTextChanged re-runs enableButton so
        // Save follows each edit.
        etInputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!RegexPatternUtil.checkSmartNameRegex(charSequence.toString())) {
                    if (StringUtils.isZh(ScheduleDetailActivity.this)) {
                        tvHint.setText("1 ~ 64, 不支持符号：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                    } else {
                        tvHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                    }
                } else {
                    tvHint.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableButton();

            }
        });


    }

    /**
     * Order matters: weekStatus must hold seven entries before setDefaultData sets flags by index,
     * and the wheels need data before positions are applied. The stored slot is loaded only after
     * all listeners are wired, and mesh events are registered last.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        // A new schedule starts with no repeat days, which getWeekTxt and setDefaultData show as
        // only_once.
        for (int i = 0; i < 7; i++) {
            weekStatus.add(false);
        }

        // Hours are in 12-hour form. selectAmpm later adds 12, so position 0 with PM is 12:xx in
        // 24-hour time.
        for (int i=0;i<12;i++){
            list1.add(i+"");
        }

        for (int i=0;i<60;i++){
            list2.add(i+"");
        }

        wheelOption1.setData(list1);
        wheelOption2.setData(list2);
        // AM is position 0 and PM is position 1, matching the selectAmpm > 0 test for PM in
        // onClick and syncUpdateGroupInfo.
        wheelOption3.setData(Arrays.asList(getResources().getString(R.string.AM), getResources().getString(R.string.PM)));

        // 设置默认位置索引
        wheelOption1.setDefaultPosition(0);
        wheelOption2.setDefaultPosition(0);
        wheelOption3.setDefaultPosition(0);

        // Since list1 and list2 hold "0".."11" and "0".."59", a stored position equals the hour or
        // minute shown.
        wheelOption1.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object data) {
                selectHour = position;
                enableButton();
            }
        });

        wheelOption2.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object data) {
                selectMin = position;
                enableButton();

            }
        });

        wheelOption3.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object data) {
                selectAmpm = position;
                enableButton();

            }
        });


        // Each day button toggles its flag, switches between the plain and blue background,
        // refreshes the summary from getWeekTxt and re-checks Save. The seven handlers differ only
        // in index.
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

        // Runs after the wheels, day buttons and weekStatus are ready, because it overwrites their
        // defaults with the stored slot.
        initSetData();

        addEventListener();

    }

    private void addEventListener() {
        // 设置灯具定时任务完成
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE", this);
        // 设置组定时任务完成
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE", this);
        // 发送指令超时失败
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL", this);
    }

    //获取每周哪几天
    List<String> weekCheckedList;
    List<String> weekTxtList ;
    /**
     * Builds the repeat summary: each checked day's label is appended after a space, then replaced
     * by a fixed word for common sets. Flags 1 to 5 give labels WEEK1 to WEEK5, equal to
     * isWorkdays, so Weekdays is shown. Flags 0 and 6 give WEEK7 and WEEK6, shown as Weekends. No
     * flags gives only_once; all seven give Everyday.
     */
    public String getWeekTxt() {
        // The list is reused and cleared on each call, so it only reflects the latest call.
        if (weekCheckedList == null) {
            weekCheckedList = new ArrayList<>();
        } else {
            weekCheckedList.clear();
        }

        for (int i=0;i<weekStatus.size();i++){
            if (weekStatus.get(i)){
                weekCheckedList.add(weekTxtList.get(i));
            }
        }

        String str="";
        for (int i=0;i<weekCheckedList.size();i++){
            str=str+" "+ weekCheckedList.get(i);

        }

        if (weekCheckedList.size()==0){
            str =getResources().getString(R.string.only_once);
        }else if (weekCheckedList.size()==7){

            str =getResources().getString(R.string.Everyday);
        }else if (equalList(isWorkdays(), weekCheckedList)){
            str =getResources().getString(R.string.Weekdays);
        }else if (equalList(isFreedays(), weekCheckedList)){
            str =getResources().getString(R.string.Weekends);
        }

        return str;
    }
    /**
     * True when both lists have the same size and the first contains every element of the second;
     * order is ignored, so [0, 6] matches [6, 0].
     */
    public boolean equalList(List list1, List list2){

        if (list1.size() == list2.size()){
            if (list1.containsAll(list2)){
                return true;
            }
        }

        return false;
    }
    /**
     * Index 0 takes the WEEK7 label and indices 1 to 6 take WEEK1 to WEEK6. isWorkdays and
     * isFreedays compare against the same strings, so all three must use matching resources.
     */
    public void weekTxtList() {
        if (weekTxtList == null) {
            weekTxtList = new ArrayList<>();
        } else {
            weekTxtList.clear();
        }

        weekTxtList.add(getResources().getString(R.string.WEEK7));
        weekTxtList.add(getResources().getString(R.string.WEEK1));
        weekTxtList.add(getResources().getString(R.string.WEEK2));
        weekTxtList.add(getResources().getString(R.string.WEEK3));
        weekTxtList.add(getResources().getString(R.string.WEEK4));
        weekTxtList.add(getResources().getString(R.string.WEEK5));
        weekTxtList.add(getResources().getString(R.string.WEEK6));
    }
    /**
     * Labels of indices 1 to 5, used to detect Weekdays; a new list is built on every call.
     */
    public List<String> isWorkdays(){
        List<String> workList = new ArrayList<>();
        workList.add(getResources().getString(R.string.WEEK1));
        workList.add(getResources().getString(R.string.WEEK2));
        workList.add(getResources().getString(R.string.WEEK3));
        workList.add(getResources().getString(R.string.WEEK4));
        workList.add(getResources().getString(R.string.WEEK5));

        return workList;
    }

    /**
     * Labels of indices 0 and 6, used to detect Weekends.
     */
    public List<String> isFreedays(){
        List<String> workList = new ArrayList<>();
        workList.add(getResources().getString(R.string.WEEK7));
        workList.add(getResources().getString(R.string.WEEK6));

        return workList;
    }

    /**
     * Fills the wheels with the current clock time; setDefaultData then overwrites them if the
     * stored slot is enabled. Delete is shown only for an enabled slot with a name; otherwise the
     * action defaults to position 0 of the scene list.
     */
    private void initSetData() {

        // This order is the weekday index setDefaultData uses, so the list must be built before
        // setDefaultData runs.
        listTvWeek.add(tvWeek0);
        listTvWeek.add(tvWeek1);
        listTvWeek.add(tvWeek2);
        listTvWeek.add(tvWeek3);
        listTvWeek.add(tvWeek4);
        listTvWeek.add(tvWeek5);
        listTvWeek.add(tvWeek6);

        // Example: at 15:40, HOUR_OF_DAY is 15, so ampm is 1 and h becomes 3, and the wheels show
        // 3, 40, PM. At 00:05 they show 0, 5, AM.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int ampm = h >= 12 ? 1 : 0;
        wheelOption3.setDefaultPosition(ampm);
        selectAmpm = ampm;

        //当前时间
        if (ampm == 1){
            h = h - 12;
        }

        wheelOption1.setDefaultPosition(h);
        selectHour = h;

        int m = Calendar.getInstance().get(Calendar.MINUTE);
        wheelOption2.setDefaultPosition(m);
        selectMin = m;

        SchedulerInfo mSchedulerInfo = null;

        // The slot is read from the copy passed through the intent, not from the mesh model that
        // syncUpdateGroupInfo and updateDeleteType later edit.
        if (!isGroupMode) {
            mSchedulerInfo = mCurrentDevice.schedulers.get(mIndex);
            setDefaultData(mSchedulerInfo);
        } else {
            mSchedulerInfo = mCurrentGroup.schedulerInfos.get(mIndex);
            setDefaultData(mSchedulerInfo);
        }

        //判断是否含有定时时间
        if (mSchedulerInfo != null && mSchedulerInfo.schedulerName != null && mSchedulerInfo.isEnable) {
            tvDel.setVisibility(View.VISIBLE);
        } else {
            tvDel.setVisibility(View.GONE);
            //设置场景框默认数据
            sceneBean = getSceneData().get(0);
            tvSceneName.setText(sceneBean.getName());
        }


    }

    /**
     * A disabled slot returns at once and leaves the current-time defaults. An enabled slot has
     * its 24-hour hour split into wheel position and AM/PM, its days applied to flags and buttons,
     * its day summary written and its action picked from opType.
     */
    private void setDefaultData(SchedulerInfo mSchedulerInfo) {
        if (!mSchedulerInfo.isEnable) {
            return;
        }

        if (mSchedulerInfo.schedulerName != null) {
            etInputName.setText(mSchedulerInfo.schedulerName.trim());
        }
        // Example: hour 13 gives h 1 and ampm 1 (1 PM), hour 0 gives 0 AM, and hour 12 gives 0 PM.
        int h = mSchedulerInfo.hour;
        int ampm =0;

        // 0:00  0:11
        if (mSchedulerInfo.hour >= 12){
            h = h -12;
            ampm =1;

        } else {
            ampm=0;
        }


        selectHour=h;
        selectMin=mSchedulerInfo.minute;
        selectAmpm=ampm;

        wheelOption3.setDefaultPosition(ampm);
        wheelOption2.setDefaultPosition(mSchedulerInfo.minute);
        wheelOption1.setDefaultPosition(h);

        // Each weekMarr value is used directly as an index into weekStatus and listTvWeek, so
        // stored values must be 0 to 6. A value of 3 sets flag 3 and colours tvWeek3.
        for (int i = 0; i < mSchedulerInfo.weekMarr.size(); i++) {
            Integer newWeekDay = mSchedulerInfo.weekMarr.get(i);
            weekStatus.set(newWeekDay, true);
        }

        // 获取所设置的是周几
        String getWeekStr=" ";
        // Starting from one space, each entry adds a space and its name from getWeekdayByNum.
        // Entries 1 and 3 give the Mon and Wed names, unless a fixed word below replaces them.
        for (int i=0;i<mSchedulerInfo.weekMarr.size();i++){
            listTvWeek.get(mSchedulerInfo.weekMarr.get(i)).setBackgroundResource(R.drawable.shape_light_preset_blue);

            getWeekStr=getWeekStr+" "+getWeekdayByNum(mSchedulerInfo.weekMarr.get(i));
        }

        //判断 工作日、周末
        List<Integer> workList = Arrays.asList(1,2,3,4,5);
        // Same checks as getWeekTxt, but on weekday numbers instead of labels. weekMarr [6, 0] has
        // size 2 and contains both values of freeList, so Weekends is shown.
        List<Integer> freeList = Arrays.asList(0,6);

        if (mSchedulerInfo.weekMarr.size()==0){
            getWeekStr =getResources().getString(R.string.only_once);
        }else if (mSchedulerInfo.weekMarr.size()==7){
            getWeekStr =getResources().getString(R.string.Everyday);
        }else if (equalList(workList, mSchedulerInfo.weekMarr)){
            getWeekStr =getResources().getString(R.string.Weekdays);
        }else if (equalList(freeList, mSchedulerInfo.weekMarr)){
            getWeekStr =getResources().getString(R.string.Weekends);
        }

        tvWeek.setText(getWeekStr);


        //设置默认场景：opType 0 关灯，1 开灯，2 场景模式
        if (mSchedulerInfo.opType == 2) { // 场景模式，获取到场景ID
            // For a scene slot, the label comes from the stored scene name, and sceneBean is taken
            // at sceneId + 1, or 14 for 127 and above. For example, sceneId 2 picks position 3.
            tvSceneName.setText(mSchedulerInfo.getSceneName());

            //内置场景
            sceneBean = getSceneData().get(mSchedulerInfo.sceneId>=127? 14: mSchedulerInfo.sceneId+1);

        } else if (mSchedulerInfo.opType ==0) { // 关灯
            // opType 0 picks position 1 (turn off) and opType 1 picks position 0 (turn on),
            // matching the fixed entries from getSceneData. Any other opType leaves sceneBean as
            // it was.
            tvSceneName.setText(getResources().getText(R.string.turn_off));

            sceneBean = getSceneData().get(1);

        } else if (mSchedulerInfo.opType ==1) { // 开灯
            tvSceneName.setText(getResources().getString(R.string.turn_on));

            sceneBean = getSceneData().get(0);
        }

        // Called after sceneBean is set so Save reflects the loaded name and action.
        enableButton();



    }

    Map<Integer, String> mapKV;

    /**
     * Maps weekday numbers 0 (Sun) through 6 (Sat) to short names, building the map on first use.
     * A number outside that range gives null.
     */
    public String getWeekdayByNum(Integer newWeekDay) {
        if (mapKV == null) {
            mapKV = new HashMap<>();
            mapKV.put(0, getResources().getString(R.string.Sun));
            mapKV.put(1, getResources().getString(R.string.Mon));
            mapKV.put(2, getResources().getString(R.string.Tue));
            mapKV.put(3, getResources().getString(R.string.Wed));
            mapKV.put(4, getResources().getString(R.string.Thu));
            mapKV.put(5, getResources().getString(R.string.Fri));
            mapKV.put(6, getResources().getString(R.string.Sat));
        }

        return mapKV.get(newWeekDay);
    }

    @Override
    protected void destory() {
        // Removes this screen from the three event types registered in addEventListener, so mesh
        // callbacks stop reaching it.
        BleLibApplication.getInstance().removeEventListener(this);

    }

    @Override
    protected String showTitle() {

        // Sets the mode, target and mIndex that initView, initData and the save and delete paths
        // all read.
        initModelData();

        SchedulerInfo mSchedulerInfo = null;
        if (!isGroupMode) {
            mSchedulerInfo = mCurrentDevice.schedulers.get(mIndex);
        } else {
            mSchedulerInfo = mCurrentGroup.schedulerInfos.get(mIndex);

        }

        return getResources().getString(R.string.Scheduled_Time);
    }
    /**
     * The chosen action entry from getSceneData. Null keeps Save disabled; its id decides the
     * action pair built in onClick.
     */
    InternalSceneBean sceneBean=null;

    /**
     * Hour is the 12-hour wheel position (0 to 11), minute is 0 to 59, and AM/PM is 0 or 1;
     * 24-hour time is derived only when saving.
     */
    int selectHour=0, selectMin=0, selectAmpm=0;
    /**
     * Save is enabled only when the trimmed name passes checkSmartNameRegex and an action is
     * chosen. The background follows the enabled state.
     */
    public void enableButton() {
        boolean smartFlag = RegexPatternUtil.checkSmartNameRegex(etInputName.getText().toString().trim());
        boolean cycleFlag = getCheckedWeekday().length >= 0;
        boolean actionFlag = sceneBean != null;

        if (!smartFlag || !cycleFlag || !actionFlag) {
            tvSave.setEnabled(false);
            tvSave.setBackgroundResource(R.drawable.shape_light_preset);

        } else {
            tvSave.setEnabled(true);
            tvSave.setBackgroundResource(R.drawable.shape_light_preset_blue);

        }
    }

    /**
     * Returns true, with a toast, when another enabled slot with a non-empty name has exactly the
     * trimmed name typed here. The slot at mIndex is skipped so a slot can keep its own name. The
     * comparison is case-sensitive.
     */
    private boolean checkNameRepet() {
        String name = etInputName.getText().toString().trim();

        List<SchedulerInfo> arr = null;

        if (!isGroupMode) {
            arr = mCurrentDevice.schedulers;
        } else {
            arr = mCurrentGroup.schedulerInfos;
        }
        for (int i = 0; i < arr.size(); i++) {
            if (i != mIndex) {
                SchedulerInfo schedulerInfo = arr.get(i);
                if (schedulerInfo.schedulerName != null && !schedulerInfo.schedulerName.equals("")) {
                    if (schedulerInfo.isEnable) {
                        if (schedulerInfo.schedulerName.equals(name)) {
                            showToastMsg((String) getResources().getText(R.string.naming_repet));

                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_save:
                //判断名字是否为空
                String mName = etInputName.getText().toString().trim();
                // An empty trimmed name stops the save with a prompt before the duplicate check
                // runs.
                if (mName == null || mName.length() == 0) {
                    showToastMsg(getResources().getString(R.string.input_name));
                    return;
                }

                if (checkNameRepet()) {
                    return;
                }



                //时间
                int hour24 = selectHour;
                // Example: wheel 7, minute 30, PM gives hour24 19 and allMin 19 * 60 + 30 = 1170.
                // Midnight plus 15 minutes (0, 15, AM) gives 15.
                if (selectAmpm > 0){
                    hour24 = selectHour +12;
                }

                int allMin = hour24 * 60 + selectMin;
                Log.e(TAG, "onClick: Time :" + selectHour + "-" + selectMin + "-" + selectAmpm + "all min " + allMin);

                //重复日期
                byte[] checkedWeekday = getCheckedWeekday();
                Log.e(TAG, "onClick: repeate list " + com.tellevan.blelibrary.utils.Arrays.bytesToHexString(checkedWeekday, ""));

                //执行动作
                int actionIndex = 0;
                // With a null sceneBean, or an id of 0 or below, the pair is actionIndex 0 and
                // isEnable true. A null id gives 0 and false. A positive id is sent as the scene
                // number with true. syncUpdateGroupInfo reads these pairs as turn on, turn off and
                // scene.
                boolean isEnable = false;
                if (sceneBean == null) {
                    actionIndex = 0;
                    isEnable = true;
                } else {
                    String index = sceneBean.getId();
                    Log.e(TAG, "onClick: index " + index);

                    if (index == null) {
                        actionIndex = 0;
                        isEnable = false;
                    } else {
                        actionIndex = Integer.parseInt(index);
                        if (actionIndex <= 0) {
                            actionIndex = 0;
                        }
                        isEnable = true;
                    }
                }


                Log.e(TAG, "onClick: ========================");

                if (!isGroupMode) { // 单灯模式

                    // The slot number sent is mIndex + 1. A false return shows the lamp's MAC with
                    // the offline text. On true, the screen stays open until performed gets the
                    // device completion event, then saves and closes.
                    boolean b = MeshService.getInstance().setSchedule(mCurrentDevice, mIndex + 1, allMin, checkedWeekday, isEnable, actionIndex);
                    if (!b) {
                        showToastMsg(mCurrentDevice.getMacAddress()+getResources().getString(R.string.set_group_offline));
                    }
                } else {
                    Log.e(TAG, "onClick: group schdule mode set");

                    // On a true return, syncUpdateGroupInfo updates the model and closes the
                    // screen straight away instead of waiting for an event.
                    boolean b = MeshService.getInstance().setGroupSchedule(mCurrentGroup, mIndex + 1, allMin , checkedWeekday, isEnable, actionIndex);
                    if (!b) {

                        if (mCurrentDevice != null) {
                            if (!mCurrentDevice.getMacAddress().isEmpty()) {
                                showToastMsg(mCurrentDevice.getMacAddress()+getResources().getString(R.string.set_group_offline));
                            } else {
                                showToastMsg(getResources().getString(R.string.Connection_Failed));
                            }

                        } else {
                            showToastMsg(getResources().getString(R.string.Connection_Failed));
                        }

                    } else {
                        syncUpdateGroupInfo(actionIndex, isEnable);
                    }
                }
                break;
            case R.id.tv_del:
                // The dialog is rebuilt on each tap so its title shows the slot's current stored
                // name.
                initRemoveScheduleDialog(mIndex);
                removeScheduleDialog.show();

                break;
        }
    }

    /**
     * Writes the sent schedule into the mesh's own group model, found by group address, then saves
     * and closes. opType comes from the action pair: actionIndex 0 with isEnable true gives 1,
     * actionIndex 0 with false gives 0, and any other index gives 2.
     */
    private void syncUpdateGroupInfo(int actionIndex, boolean isEnable) {
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
        SchedulerInfo schedulerInfo = groupInfo.schedulerInfos.get(mIndex);

        if (schedulerInfo == null) {
            return;
        }
        schedulerInfo.isEnable = true;
        schedulerInfo.opType = actionIndex == 0 ? (isEnable ? 1 : 0) : 2;
        schedulerInfo.sceneId = actionIndex;

        schedulerInfo.isOn = true;
        schedulerInfo.schedulerName = etInputName.getText().toString().trim();
        schedulerInfo.hour = selectAmpm > 0 ? selectHour + 12 : selectHour;
        schedulerInfo.minute = selectMin;
        // This is the shared list from getCheckedWeekdayList, the same object its next call clears
        // and refills.
        schedulerInfo.weekMarr = getCheckedWeekdayList();
        // This uses the same position rule as setDefaultData: actionIndex 5 maps to position 6,
        // and an actionIndex of 127 or more maps to position 14. selectHour is moved to the
        // 24-hour range here using selectAmpm, so the stored hour is 0..23.
        schedulerInfo.sceneName = getSceneData().get(actionIndex >= 127 ? 14 : actionIndex + 1).getName();

        BleLibApplication.getInstance().getMesh().saveOrUpdate(ScheduleDetailActivity.this);

        finish();


    }

    /**
     * Resets the mesh's copy of the group slot to a disabled, empty state (no name, 0:00, opType
     * 2), saves and closes. weekMarr becomes null, so any reader of a deleted group slot must
     * allow null.
     */
    private void syncDeleteGroupInfo() {
        GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
        SchedulerInfo schedulerInfo = groupInfo.schedulerInfos.get(mIndex);

        if (schedulerInfo == null) {
            return;
        }
        schedulerInfo.isEnable = false;
        schedulerInfo.opType = 2;
        schedulerInfo.isOn = false;
        schedulerInfo.schedulerName = "";
        schedulerInfo.hour = 0;
        schedulerInfo.minute = 0;
        schedulerInfo.weekMarr = null;
        schedulerInfo.sceneName = "";

        BleLibApplication.getInstance().getMesh().saveOrUpdate(ScheduleDetailActivity.this);

        finish();


    }

    DeleteDeviceHintDialogView removeScheduleDialog;

    /**
     * The title shows the slot's name in quotes. Confirming calls removeDevice with the same
     * position; cancelling does nothing.
     */
    public void initRemoveScheduleDialog(int position) {
        SchedulerInfo schedulerInfo = isGroupMode ? mCurrentGroup.schedulerInfos.get(position) : mCurrentDevice.schedulers.get(position);

        String title = getResources().getString(R.string.Remove) + "  \"" + schedulerInfo.schedulerName + "\"  ？";

        removeScheduleDialog = new DeleteDeviceHintDialogView(this, new DeleteDeviceHintDialogView.OnSelectClickListener() {

            @Override
            public void selectClick() {
                removeDevice(position);
            }

            @Override
            public void cancelClick() {

            }

        }, title);

    }

    /**
     * Sets the slot's deleteType to 0 in the mesh model first, then sends the delete command for
     * slot position + 1. Group mode also clears the local slot and closes; device mode only sends
     * the command here.
     */
    private void removeDevice(int position) {
        // 更新删除状态
        updateDeleteType(position,0);
        // 删除定时器命令
        if (!isGroupMode) {
            MeshService.getInstance().deleteSchdule(mCurrentDevice,position+1);
        } else {
            MeshService.getInstance().deleteGroupSchdule(mCurrentGroup,position+1);
            syncDeleteGroupInfo();
        }

    }
    /**
     * 更新删除定时器状态
     */
    private void updateDeleteType(int position, int deleteType) {
        // A negative position, as when there was no "idx" extra, writes nothing. Lookups go
        // through the mesh model by short MAC address or group address; a missing device, group or
        // slot also writes nothing.
        if (position < 0) {
            return;
        }

        SchedulerInfo schedulerInfo = null;
        if (!isGroupMode) {
            DeviceInfo device = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            if (device ==null) return;
            schedulerInfo = device.schedulers.get(position);
        } else {
            GroupInfo group = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
            if (group ==null) return;
            schedulerInfo = group.schedulerInfos.get(position);
        }

       if (schedulerInfo ==null) return;
        schedulerInfo.deleteType=deleteType;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }


    List<Integer> list =null;


    /**
     * Turns the checked indices into the byte array sent with the schedule. The table maps each
     * index to itself, so flags 0 and 3 give {0, 3}, and no checked days give an empty array.
     */
    private byte[] getCheckedWeekday() {
        List<Integer> checkedWeekdayList = getCheckedWeekdayList();
        byte[] weekday = {0, 1, 2, 3, 4, 5, 6};
        byte[] cycle = new byte[checkedWeekdayList.size()];
        for (int i = 0; i < checkedWeekdayList.size(); i++) {
            cycle[i] = weekday[checkedWeekdayList.get(i)];
        }

        if (checkedWeekdayList.size() == 0){
            cycle = new byte[]{};
        }


        return cycle;
    }

    /**
     * Collects the true-flag indices in ascending order. The returned list is the list field
     * itself, cleared and refilled each call, so a caller that keeps it sees the next call's
     * content.
     */
    private List<Integer> getCheckedWeekdayList() {
        if (list == null) {
            list = new ArrayList<>();
        } else {
            list.clear();
        }

        for (int i=0;i<weekStatus.size();i++){
            if (weekStatus.get(i)){
                list.add(i);
            }
        }

        return list;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    public void performed(Event<String> event) {
        Log.e(TAG, "回调来了+++++++" );

        switch (event.getType()) {

            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE":
                // The device comes from the event, so the slot edited lives in the event's
                // DeviceInfo rather than in the intent copy.
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调设置定时任务成功" + deviceInfo.getMacAddress());

                SchedulerInfo schedulerInfo = deviceInfo.schedulers.get(mIndex);

                if (schedulerInfo == null) {
                    return;
                }

                schedulerInfo.schedulerName = etInputName.getText().toString().trim();
                int sceneIndex = schedulerInfo.sceneId;
                // Only a positive sceneId is a scene; 0 keeps the stored scene name. For example,
                // sceneId 4 maps to position 5 of getSceneData.
                if (sceneIndex > 0) {

                    sceneIndex = sceneIndex>=127? 14: sceneIndex+1;
                    schedulerInfo.sceneName = getSceneData().get(sceneIndex).getName();
                }

                // A slot with no repeat days gets isTomorrowOnce cleared before saving.
                if (schedulerInfo.weekMarr.isEmpty()) {
                    schedulerInfo.isTomorrowOnce = false;
                }

                BleLibApplication.getInstance().getMesh().saveOrUpdate(ScheduleDetailActivity.this);

                finish();
                break;

            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE":
                Log.e(TAG, "performed: 回调设置组定时任务成功");
                // The group is found through mCurrentGroup's address in the mesh model. A missing
                // group or slot ends the handler without closing the screen.
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
                if (groupInfo == null) return;
                SchedulerInfo schedulerInfo1 = groupInfo.schedulerInfos.get(mIndex);
                if (schedulerInfo1 == null) return;

                schedulerInfo1.schedulerName = etInputName.getText().toString().trim();
                if (schedulerInfo1.sceneId > 0) {
                    schedulerInfo1.sceneName = getSceneData().get(schedulerInfo1.sceneId >= 127 ? 14 : schedulerInfo1.sceneId + 1).getName();
                }

                BleLibApplication.getInstance().getMesh().saveOrUpdate(ScheduleDetailActivity.this);

                finish();

                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL":
                Log.e(TAG, "performed: 回调发送指令超时失败 -- ");
                MeshEvent meshEvent = (MeshEvent) event;
                // The timeout event names no device; in device mode the failure message is
                // prefixed with this screen's lamp MAC address.
                if (mCurrentDevice != null) {
                    showToastMsg(mCurrentDevice.getMacAddress()+getResources().getString(R.string.set_group_offline));
                } else {
                    showToastMsg(getResources().getString(R.string.Connection_Failed));
                }
                break;

            default:
                break;
        }

    }
}
