/*
 * Shows a bottom-sheet dialog with three wheels (hour 0–11, minute 0–59, AM/PM) for editing one
 * daily schedule slot of a mesh device. The slot is chosen by the position passed to the
 * constructor. On creation the wheels are filled, and the stored slot time is loaded into them and
 * into the hint text. Each wheel change enables Save and rebuilds the hint. Save converts the
 * picked time to minutes past midnight, sends it with all seven weekdays through MeshService,
 * notifies the listener and closes the dialog. Slot 0 reads as turn-on and any other slot as
 * turn-off.
 */
package com.tellevan.ble_floodlight.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlantLightScheduleDialogView extends Dialog implements View.OnClickListener {
    private ImageView ivClose;
    private TextView tv_hint;
    TextView tvCancel;
    TextView tvSave;
    public SelectGroupListener selectGroupListener;
    private Context context;
    private double height = 1;
    private OptionWheelLayout wheelOption1;
    private OptionWheelLayout wheelOption2;
    private OptionWheelLayout wheelOption3;
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    /**
     * Wheel selections. selectHour is the 12-hour wheel index 0–11 until Save adds 12 for PM,
     * selectMin is 0–59, and selectAmpm is 0 for AM and 1 for PM.
     */
    int selectHour = 0;
    int selectMin = 0;
    int selectAmpm = 0;
    /**
     * Scheduler slot being edited. It is also sent to the mesh as slot number mIndex + 1 and
     * decides the on/off wording.
     */
    int mIndex = 0;
    protected final String TAG = this.getClass().getSimpleName();

    DeviceInfo mCurrentDevice;

    /**
     * context must be an Activity, because onCreate casts it to reach the window manager. position
     * indexes the device's scheduler list and must be in range for getSchedulers().get(position).
     */
    public PlantLightScheduleDialogView(Context context, DeviceInfo currentDevice,int position, SelectGroupListener selectGroupListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectGroupListener = selectGroupListener;
        this.mCurrentDevice = currentDevice;
        mIndex=position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plant_device_schedule_time);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        //set dialog enter animation
        win.setWindowAnimations(R.style.main_menu_animStyle);
        setCanceledOnTouchOutside(true);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        tv_hint = findViewById(R.id.tv_hint);
        tvSave = findViewById(R.id.tv_save);
        tvCancel = findViewById(R.id.tv_cancel);

        // Save stays disabled until a wheel reports a selection, so nothing is sent before the
        // user moves a wheel.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        tvCancel.setEnabled(true);
        tvCancel.setOnClickListener(this);
        wheelOption1  =  findViewById(R.id.wheel_option_1);
        wheelOption2  =  findViewById(R.id.wheel_option_2);
        wheelOption3  =  findViewById(R.id.wheel_option_3);
        // The hour wheel holds 0–11 rather than 1–12, so each position equals its value and
        // listeners store the position directly. Noon therefore appears as 0 PM.
        for(int i=0;i<12;i++) {
            list1.add(""+i);
        }
        for(int i=0;i<60; i++) {
            list2.add(""+i);
        }
        wheelOption1.setData(list1);
        wheelOption2.setData(list2);
        wheelOption3.setData(Arrays.asList(context.getResources().getString(R.string.AM),context.getResources().getString(R.string.PM)));
        // The wheels start at 0 here. initSetData at the end of onCreate moves them to the stored
        // time when one exists.
        wheelOption1.setDefaultPosition(0);
        wheelOption2.setDefaultPosition(0);
        wheelOption3.setDefaultPosition(0);
        // All three listeners follow the same steps: refresh the action word, enable Save, store
        // the new wheel index and redraw the hint.
        wheelOption1.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                status=(mIndex==0)?context.getResources().getString(R.string.turn_on):context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectHour = position;
                setTimeShow();
            }
        });
        wheelOption2.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                status=(mIndex==0)?context.getResources().getString(R.string.turn_on):context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectMin = position;
                setTimeShow();
            }
        });
        wheelOption3.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                status=(mIndex==0)?context.getResources().getString(R.string.turn_on):context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectAmpm = position;
                setTimeShow();
            }
        });
        // Runs last because it needs the wheels and tv_hint found above.
        initSetData(mIndex);
    }

    /**
     * Action word read by setTimeShow: the turn-on text for slot 0 and the turn-off text
     * otherwise. Every listener and setDefaultData set it before calling setTimeShow.
     */
    String status="";
    private void setTimeShow(){
        // Builds the hint from the current selections with minutes zero-padded, so hour 7, minute
        // 5 and PM give "7:05" followed by the PM text. Non-Chinese locales put the action before
        // the time. Chinese locales put the everyday text first and the action last.
        if(!StringUtils.isZh(context)) {
            tv_hint.setText(context.getResources().getString(R.string.the_light_will)+status
                    +context.getResources().getString(R.string.at)+ selectHour + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm))+context.getResources().getString(R.string.everyday));
        }else{
            tv_hint.setText(context.getResources().getString(R.string.the_light_will)+context.getResources().getString(R.string.at)
                    +context.getResources().getString(R.string.everyday)+" "+ (selectHour) + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm))+ status);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_scheduled:
                int adapterPosition = ((SelectGroupListAdapter.ViewHolder) view.getTag()).getAdapterPosition();
                dismiss();
                break;
            case R.id.iv_close:
            case R.id.tv_cancel:
                dismiss();
                break;
            // Sends the schedule first, then calls the listener without arguments, then closes.
            case R.id.tv_save:
                SchedulerInfo  info = updateScheduleData(mCurrentDevice);
                if (selectGroupListener != null) {
                    selectGroupListener.onSelected();
                }
                dismiss();
                break;
        }
    }
    private SchedulerInfo updateScheduleData(DeviceInfo mCurrentDevice){
        SchedulerInfo  info = mCurrentDevice.getSchedulers().get(mIndex);
        // Converts to 24-hour form inside selectHour itself: 7 with PM becomes 19, and 0 with PM
        // becomes 12.
        selectHour=(selectAmpm>0)?selectHour+=12:selectHour;
        // Minutes since midnight, for example 19:30 gives 19 * 60 + 30 = 1170.
        int minute = selectHour * 60 + selectMin;
        byte[] weekday = getCheckedWeekday();
        // The slot number sent is one-based (mIndex + 1). The boolean is true only for slot 0, the
        // same case that shows the turn-on text. The SchedulerInfo returned is read before this
        // call and is not changed here.
        MeshService.getInstance().setSchedule(mCurrentDevice,mIndex+1,minute,weekday, mIndex == 0, 0);
        return info;
    }

    /**
     * Called after a schedule has been sent, just before the dialog closes.
     */
    public interface SelectGroupListener {
        void onSelected();
    }

    private void initSetData(int index){
        SchedulerInfo  schedulerInfo = mCurrentDevice.getSchedulers().get(index);
        setDefaultData(schedulerInfo);
    }
    /**
     * A time of 0:00 means no time is stored for the slot, so only the status text is shown and the
     * wheels stay at 0. Hours from 12 on are shown as PM, for example 19 becomes 7 PM.
     */
    private void setDefaultData(SchedulerInfo  schedulerInfo){
        int hour = schedulerInfo.getHour();
        int time =0;
        int AmPm =0;
        if(hour==0 && schedulerInfo.minute==0){
            status=(mIndex==0)?context.getResources().getString(R.string.turn_on):context.getResources().getString(R.string.turn_off);
            // The status resource is a format string whose placeholder receives the action word.
            tv_hint.setText(String.format(context.getResources().getString(R.string.status),status));
        }else{
            time = schedulerInfo.hour;
            if(time>=12){
                time-=12;
                AmPm=1;
            }else {
                AmPm=0;
            }
            selectHour = time;
            selectMin = schedulerInfo.minute;
            selectAmpm = AmPm;
            // The fields are set together with the wheel positions so that the hint, and any later
            // 24-hour conversion, start from the stored time.
            wheelOption3.setDefaultPosition(AmPm);
            wheelOption2.setDefaultPosition(schedulerInfo.minute);
            wheelOption1.setDefaultPosition(time);
            status=(mIndex==0)?context.getResources().getString(R.string.turn_on):context.getResources().getString(R.string.turn_off);
            setTimeShow();
        }

    }
    private byte[] getCheckedWeekday() {
        // Always returns the same seven values, 0 to 6, so every schedule is sent for all days of
        // the week, matching the everyday wording of the hint.
        byte[] dayOfWeek = {
                0,
                1,
                2,
                3,
                4,
                5,
                6
        };
        return dayOfWeek;
    }
}
