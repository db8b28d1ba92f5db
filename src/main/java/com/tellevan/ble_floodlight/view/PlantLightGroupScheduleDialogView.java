/*
 * Bottom sheet dialog for setting the daily time of one schedule slot of a mesh group. Three
 * wheels give hour 0–11, minute 0–59 and AM/PM, and each selection stores its position, enables
 * save and rebuilds a preview sentence. onCreate ends with initSetData, which loads the slot's
 * stored time into the wheels. Save converts the choice to minutes of the day and sends it through
 * MeshService for all seven weekdays. It then writes the time into the group's SchedulerInfo,
 * persists the mesh and notifies SelectGroupListener.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnOptionSelectedListener;
import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout;
import com.tellevan.ble_floodlight.R;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlantLightGroupScheduleDialogView extends Dialog implements View.OnClickListener{
    private Context context;
    private double height = 1;
    TextView tvSave;
    TextView tvCancel;
    private ImageView ivClose;

    public SelectGroupListener selectGroupListener;
    private OptionWheelLayout wheelOption1;
    private OptionWheelLayout wheelOption2;
    private OptionWheelLayout wheelOption3;
    private List<String> list1 = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    /**
     * These are wheel positions: hour 0–11 on the 12-hour wheel, minute 0–59, and 0 for AM or 1
     * for PM.
     */
    int selectHour = 0;
    int selectMin = 0;
    int selectAmpm = 0;
    /**
     * Index into mCurrentGroup.schedulerInfos. Slot 0 uses the turn-on wording and passes true to
     * setGroupSchedule, any other slot uses turn-off, and mIndex + 1 is sent as the schedule
     * number.
     */
    int mIndex = 0;
    protected final String TAG = getClass().getSimpleName();
    String status = "";
    private TextView tv_hint;
    GroupInfo mCurrentGroup;

    /**
     * groupInfo.schedulerInfos must hold an entry at index, because both initSetData and save read
     * it.
     */
    public PlantLightGroupScheduleDialogView(Context context, GroupInfo groupInfo, int index, SelectGroupListener selectGroupListener) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        this.selectGroupListener = selectGroupListener;
        mCurrentGroup = groupInfo;
        mIndex = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_plant_device_schedule_time);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        setCanceledOnTouchOutside(true);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        tv_hint = findViewById(R.id.tv_hint);
        tvSave = findViewById(R.id.tv_save);
        tvCancel = findViewById(R.id.tv_cancel);
        // Save starts disabled and is enabled only inside the three wheel listeners.
        tvSave.setEnabled(false);
        tvSave.setOnClickListener(this);
        tvCancel.setEnabled(true);
        tvCancel.setOnClickListener(this);

        wheelOption1 = findViewById(R.id.wheel_option_1);
        wheelOption2 = findViewById(R.id.wheel_option_2);
        wheelOption3 = findViewById(R.id.wheel_option_3);

        // Wheel positions equal their labels, so a selected position can be stored directly as the
        // hour or minute.
        for (int i = 0; i < 12; i++) {
            list1.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            list2.add("" + i);
        }

        wheelOption1.setData(list1);
        wheelOption2.setData(list2);
        // AM sits at position 0 and PM at position 1, matching the values kept in selectAmpm.
        wheelOption3.setData(Arrays.asList(context.getResources().getString(R.string.AM), context.getResources().getString(R.string.PM)));

        wheelOption1.setDefaultPosition(0);
        wheelOption2.setDefaultPosition(0);
        wheelOption3.setDefaultPosition(0);

        wheelOption1.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                // The preview zero-pads minutes but not hours, so hour 3, minute 5 and PM read as
                // "3:05" followed by the PM string. The other two wheel listeners build the same
                // sentence.
                status = mIndex == 0 ? context.getResources().getString(R.string.turn_on) : context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectHour = position;
                tv_hint.setText(context.getResources().getString(R.string.the_light_will) + status + context.getResources().getString(R.string.at) + selectHour + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm)) + context.getResources().getString(R.string.everyday));
            }
        });
        wheelOption2.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                status = mIndex == 0 ? context.getResources().getString(R.string.turn_on) : context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectMin = position;
                tv_hint.setText(context.getResources().getString(R.string.the_light_will) + status + context.getResources().getString(R.string.at) + selectHour + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm)) + context.getResources().getString(R.string.everyday));
            }
        });
        wheelOption3.setOnOptionSelectedListener(new OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position, Object item) {
                status = mIndex == 0 ? context.getResources().getString(R.string.turn_on) : context.getResources().getString(R.string.turn_off);
                tvSave.setEnabled(true);
                selectAmpm = position;
                tv_hint.setText(context.getResources().getString(R.string.the_light_will) + status + context.getResources().getString(R.string.at) + selectHour + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm)) + context.getResources().getString(R.string.everyday));
            }
        });

        // This runs after the wheels have their data and listeners, so the stored values can
        // position them.
        initSetData(mIndex);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
            // Both close and cancel dismiss without sending or storing anything.
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_save:
                // Runs before the listener is notified, so the listener already sees the updated
                // SchedulerInfo and saved mesh.
                updateScheduleGroupData(mCurrentGroup);

                if (selectGroupListener != null) {
                    selectGroupListener.onSelected();
                }
                dismiss();
                break;
            case R.id.cl_scheduled:
                // Expects the clicked view's tag to be a SelectGroupListAdapter.ViewHolder. This
                // branch notifies and dismisses without calling updateScheduleGroupData, so no
                // schedule is sent or stored.
                SelectGroupListAdapter.ViewHolder hold = (SelectGroupListAdapter.ViewHolder) view.getTag();
                hold.getAdapterPosition();

                if (selectGroupListener != null) {
                    selectGroupListener.onSelected();
                }
                dismiss();
                break;
        }
    }

    /**
     * Example: wheel hour 7, PM and minute 30 give selectHour 19 and min 19 * 60 + 30 = 1170.
     * Wheel hour 0 with PM gives 12, which is noon. selectHour keeps the 24-hour value afterwards,
     * and onClick dismisses right after.
     */
    private SchedulerInfo updateScheduleGroupData(GroupInfo groupInfo) {
        SchedulerInfo scheduler = groupInfo.schedulerInfos.get(mIndex);

        // convert the 12-hour wheel value to 24-hour time
        if (selectAmpm > 0) {
            selectHour += 12;
        }
        int min = selectHour * 60 + selectMin;
        byte[] weekday = getCheckedWeekday();
        // Sends slot mIndex + 1, the minute of the day, every weekday from getCheckedWeekday, and
        // true only for slot 0.
        MeshService.getInstance().setGroupSchedule(groupInfo, mIndex + 1, min, weekday, mIndex == 0 , 0);

        // The stored SchedulerInfo receives the 24-hour hour. opType 1 and isOn true are set on
        // every save.
        scheduler.setHour(selectHour);
        scheduler.setMinute(selectMin);
        scheduler.opType = 1;
        scheduler.isOn = true;

        // Writes the mesh data, including the updated scheduler, through the app's mesh store.
        BleLibApplication.getInstance().getMesh().saveOrUpdate(context);
        return scheduler;
    }

    private void initSetData(int position) {
        SchedulerInfo schedulerInfo = mCurrentGroup.schedulerInfos.get(position);
        setDefaultData(schedulerInfo);
    }

    /**
     * Reverses the save conversion: a stored hour of 19 gives PM and wheel hour 7, and a stored 12
     * gives PM and wheel hour 0.
     */
    private void setDefaultData(SchedulerInfo scheduler) {
        // hour 0 and minute 0 means no schedule has been set yet
        if (scheduler.getHour() == 0 && scheduler.minute == 0) {
            // A time stored as exactly 12:00 AM also ends here; the defaults already show it.
            status = mIndex == 0 ? context.getResources().getString(R.string.turn_on) : context.getResources().getString(R.string.turn_off);
            // Shows the R.string.status format with the on or off word instead of a time preview.
            tv_hint.setText(String.format(context.getResources().getString(R.string.status), status));
            return;
        }
        int hour = scheduler.hour;
        int ampm = 0;
        if (scheduler.hour >= 12) {
            ampm = 1;
            hour -= 12;
        }

        selectHour = hour;
        selectMin = scheduler.minute;
        selectAmpm = ampm;

        // Positions equal values because the lists start at 0. The selection fields are set first
        // so the preview below matches the wheels.
        wheelOption3.setDefaultPosition(ampm);
        wheelOption2.setDefaultPosition(scheduler.minute);
        wheelOption1.setDefaultPosition(hour);

        status = mIndex == 0 ? context.getResources().getString(R.string.turn_on) : context.getResources().getString(R.string.turn_off);
        tv_hint.setText(context.getResources().getString(R.string.the_light_will) + status + context.getResources().getString(R.string.at) + selectHour + ":" + (selectMin < 10 ? "0" + selectMin : String.valueOf(selectMin)) + " " + (selectAmpm == 0 ? context.getResources().getString(R.string.am) : context.getResources().getString(R.string.pm)) + context.getResources().getString(R.string.everyday));
    }

    /**
     * Always returns {0, 1, 2, 3, 4, 5, 6}, one byte per weekday index, so the schedule covers
     * every day.
     */
    private byte[] getCheckedWeekday() {
        int[] ids = {0, 1, 2, 3, 4, 5, 6};
        byte[] mWeekDays = new byte[ids.length];
        for (int i = 0; i < ids.length; i++) {
            mWeekDays[i] = (byte) ids[i];
        }
        return mWeekDays;
    }


    public interface SelectGroupListener {
        void onSelected();
    }

}
