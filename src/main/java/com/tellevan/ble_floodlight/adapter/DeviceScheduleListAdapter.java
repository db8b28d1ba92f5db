/*
 * Renders a device's schedule slots. A disabled slot shows only an add button, while an enabled
 * one shows a swipeable card with its name, 12-hour time, AM/PM, an on/off switch and a summary of
 * its action and repeat days. Rows are supplied through resetData. Every click target and the
 * switch are tagged with their holder and report to the adapter's context, which must implement
 * both View.OnClickListener and SwitchView.OnStateChangedListener.
 */
package com.tellevan.ble_floodlight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.swipe.SwipeLayout;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.model.SchedulerInfo;

import java.util.Calendar;
import java.util.List;

public class DeviceScheduleListAdapter extends RecyclerView.Adapter<DeviceScheduleListAdapter.DeviceScheduleItemViewHolder> {
    private Context mContext;
    /**
     * Created once from the context and reused by each holder's constructor to inflate its row.
     */
    private LayoutInflater inflater;

    public DeviceScheduleListAdapter(Context mContext) {

        this.mContext = mContext;
        this.inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Held by reference and null until resetData, which getItemCount treats as an empty list.
     */
    private List<SchedulerInfo> listScheduleVo;

    @Override
    public int getItemCount() {
        return listScheduleVo != null ? listScheduleVo.size() : 0;
    }

    @Override
    public DeviceScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceScheduleItemViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(DeviceScheduleItemViewHolder holder, int position) {
        // Closing first makes a recycled row that was swiped open appear closed for its new slot.
        holder.swipe.close();
        SchedulerInfo scheduleVo = listScheduleVo.get(position);
        // Disabled slots become add placeholders that cannot be swiped open.
        if (!scheduleVo.isEnable) {
            holder.swipe.setSwipeEnabled(false);
            holder.rlContent.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
        } else {
            holder.swipe.setSwipeEnabled(true);
            holder.rlContent.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);
            holder.tvName.setText(scheduleVo.schedulerName);
            int hour = scheduleVo.hour;
            int minute = scheduleVo.minute;
            // Hours and minutes are zero-padded in 12-hour form. For example, hour 14 and minute 5
            // give "02:05" with PM, and hour 12 gives "00".
            holder.tvTime.setText(_decorate_hour(hour) + ":" + (minute < 10 ? "0" + minute : minute));
            holder.tvTimeAmpm.setText(scheduleVo.hour < 12 ? mContext.getResources().getString(R.string.AM) : mContext.getResources().getString(R.string.PM));
            // May be overridden just below for one-off schedules.
            holder.mTimeSwitch.setOpened(scheduleVo.isOn);

            // For a one-off slot (no weekdays and not tomorrow-once), the switch ignores isOn. It
            // shows the negation of Utils.isPastTime for today at one minute before the slot time.
            if (scheduleVo.weekMarr.isEmpty() && !scheduleVo.isTomorrowOnce) {
                Calendar nowCalendar = Calendar.getInstance();
                Calendar alarmCalendar = Calendar.getInstance();
                alarmCalendar.set(Calendar.HOUR_OF_DAY, scheduleVo.hour);
                // Calendar is lenient by default, so minute 0 becomes -1 and rolls back to minute
                // 59 of the previous hour: 08:00 is checked as 07:59. Seconds and milliseconds
                // keep their current values.
                alarmCalendar.set(Calendar.MINUTE, scheduleVo.minute - 1);
                boolean isPastTime = Utils.isPastTime(alarmCalendar, nowCalendar);
                holder.mTimeSwitch.setOpened(!isPastTime);
            }

            // opType 2 shows the scene name, and 0 and 1 show the off or on label. Any other value
            // leaves the previous summary text in place.
            if (scheduleVo.opType == 2) {
                holder.tvSchedule.setText(scheduleVo.sceneName + " | " + _getWeekStr(scheduleVo.weekMarr));
            } else if (scheduleVo.opType == 0 || scheduleVo.opType == 1) {
                String statusText = scheduleVo.opType == 0 ? mContext.getResources().getString(R.string.Device_off) : mContext.getResources().getString(R.string.Device_on);
                holder.tvSchedule.setText(statusText + " | " + _getWeekStr(scheduleVo.weekMarr));
            }
        }
    }

    /**
     * Maps 24-hour values to padded 12-hour text: 0 and 12 give "00", 9 gives "09" and 23 gives
     * "11".
     */
    private String _decorate_hour(int hour) {
        if (hour > 11) {
            hour = hour - 12;
        }
        return String.valueOf(hour < 10 ? "0" + hour : hour);
    }

    /**
     * 取出显示的周时间
     */
    public String _getWeekStr(List<Integer> week) {
        // Day numbers run from 0 for Sunday to 6 for Saturday. The text is always built in that
        // order whatever the list's order, and duplicates add nothing.
        String dt = "";
        //首先取出周日到周六的时间
        if (week.contains(0))
            dt = mContext.getResources().getString(R.string.Sun) + ",";
        if (week.contains(1))
            dt = dt + mContext.getResources().getString(R.string.Mon) + ",";
        if (week.contains(2))
            dt = dt + mContext.getResources().getString(R.string.Tue) + ",";
        if (week.contains(3))
            dt = dt + mContext.getResources().getString(R.string.Wed) + ",";
        if (week.contains(4))
            dt = dt + mContext.getResources().getString(R.string.Thu) + ",";
        if (week.contains(5))
            dt = dt + mContext.getResources().getString(R.string.Fri) + ",";
        if (week.contains(6))
            dt = dt + mContext.getResources().getString(R.string.Sat) + ",";

        // Drops the trailing comma; an empty string stays empty.
        dt = dt.substring(0, dt.length() == 0 ? dt.length() : dt.length() - 1);

        String mon = mContext.getResources().getString(R.string.Mon);
        String tue = mContext.getResources().getString(R.string.Tue);
        String wed = mContext.getResources().getString(R.string.Wed);
        String thu = mContext.getResources().getString(R.string.Thu);
        String fri = mContext.getResources().getString(R.string.Fri);
        String sat = mContext.getResources().getString(R.string.Sat);
        String sun = mContext.getResources().getString(R.string.Sun);

        // Known sets are replaced by one word: no days gives the once label, 1 to 5 gives
        // Weekdays, 0 and 6 give Weekends, and all seven give Everyday. Anything else stays a
        // list; for example, [3, 1] becomes the Mon and Wed names joined by a comma.
        if (dt.equals("")) {
            dt = mContext.getResources().getString(R.string.only_once);
        } else if (dt.equals(mon + "," + tue + "," + wed + "," + thu + "," + fri)) {
            dt = mContext.getResources().getString(R.string.Weekdays);
        } else if (dt.equals(sun + "," + sat)) {
            dt = mContext.getResources().getString(R.string.Weekends);
        } else if (dt.equals(sun + "," + mon + "," + tue + "," + wed + "," + thu + "," + fri + "," + sat)) {
            dt = mContext.getResources().getString(R.string.Everyday);
        }
        return dt;
    }

    /**
     * Stores the caller's list itself and redraws all rows.
     */
    public void resetData(List<SchedulerInfo> data) {
        this.listScheduleVo = data;
        notifyDataSetChanged();
    }

    public class DeviceScheduleItemViewHolder extends RecyclerView.ViewHolder {

        public SwipeLayout swipe;
        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find views in the inflated row.
         */
        RelativeLayout rlContent = this.itemView.findViewById(R.id.rl_content);
        RelativeLayout mRlBg = this.itemView.findViewById(R.id.rl_bg);
        ImageView ivAdd = this.itemView.findViewById(R.id.iv_add);
        SwitchView mTimeSwitch = this.itemView.findViewById(R.id.time_switch);
        LinearLayout rlDragDel = this.itemView.findViewById(R.id.rl_drag_del);
        TextView tvName = this.itemView.findViewById(R.id.tv_name);
        TextView tvTime = this.itemView.findViewById(R.id.tv_time);
        TextView tvTimeAmpm = this.itemView.findViewById(R.id.tv_time_ampm);
        TextView tvSchedule = this.itemView.findViewById(R.id.tv_schedule);
        CardView cardView = this.itemView.findViewById(R.id.cardView_root);
        CardView btnDragDel = this.itemView.findViewById(R.id.btn_drag_del);


        public DeviceScheduleItemViewHolder(ViewGroup parent) {
            // As an inner class the holder uses the adapter's inflater and context, so it can only
            // be created through an adapter instance.
            super(inflater.inflate(R.layout.layout_item_time_not_null, parent, false));
            swipe = itemView.findViewById(R.id.swipe);
            swipe.setTag(this);

            ivAdd.setTag(this);
            // The cast requires the context to implement View.OnClickListener; otherwise creating
            // a holder throws ClassCastException.
            ivAdd.setOnClickListener((View.OnClickListener) mContext);

            mRlBg.setTag(this);
            mRlBg.setOnClickListener((View.OnClickListener) mContext);

            cardView.setTag(this);
            cardView.setOnClickListener((View.OnClickListener) mContext);

            btnDragDel.setTag(this);
            btnDragDel.setOnClickListener((View.OnClickListener) mContext);

            mTimeSwitch.setTag(this);
            // The switch reports state changes to the same context, which therefore must also
            // implement SwitchView.OnStateChangedListener.
            mTimeSwitch.setOnStateChangedListener((SwitchView.OnStateChangedListener) mContext);
        }
    }

}
