/*
 * Shows a device's schedules as cards, each with a name, time, AM/PM mark, scene name and
 * weekdays, or an add placeholder for an empty slot. resetData swaps in the list and redraws all
 * rows. Scene names are looked up in a raw JSON resource on each bind. Every click and switch
 * change goes to the owning activity, which finds the row through the view's tag.
 */
package com.tellevan.bleFloodlight.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ResourceUtils;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.activity.DeviceScheduleListActivity;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.jsonFile2JsonObj;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceScheduleListAdapter extends RecyclerView.Adapter<DeviceScheduleListAdapter.DeviceScheduleItemViewHolder> {
    /**
     * The activity is both the inflater's context and the listener for every clickable view in
     * each row.
     */
    private DeviceScheduleListActivity mContext;
    private LayoutInflater inflater;
    /**
     * Null until resetData is called; getItemCount reports 0 in that case.
     */
    private List<ScheduleVo> listScheduleVo;

    public DeviceScheduleListAdapter(DeviceScheduleListActivity context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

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
        // Null entries, or ones whose isNull returns true, render as the add placeholder; both
        // views are set in each branch because holders are reused.
        final ScheduleVo scheduleVo = listScheduleVo.get(position);
        if (scheduleVo == null || scheduleVo.isNull()) {
            holder.rlContent.setVisibility(View.GONE);
            holder.ivAdd.setVisibility(View.VISIBLE);
        } else {
            /*更新样式*/
            holder.rlContent.setVisibility(View.VISIBLE);
            holder.ivAdd.setVisibility(View.GONE);

            // An empty name falls back to the group number.
            holder.tvName.setText(TextUtils.isEmpty(scheduleVo.getName()) ? "" + scheduleVo.getGroup_num() : scheduleVo.getName());// 分组名称
            int ampm = scheduleVo.getSelectAmpm();//上下午标志位  ampm  0=am 1=pm
            int hour = scheduleVo.getSelectHour();//预设时间 - 时
            int min = scheduleVo.getSelectMin();//预设时间 - 分
            // Only minutes are zero-padded: hour 7, minute 5 shows "7:05".
            holder.tvTime.setText(hour + ":" + (min < 10 ? "0" + min : min));//预设时间 - 24小时
            // Any ampm value other than 0 shows PM.
            holder.tvTimeAmpm.setText(ampm == 0 ? "AM" : "PM");//预设时间 - 上下午
            String sceneName = _getSceneName(scheduleVo);
            byte[] weeks = scheduleVo.getWeeks();
            // Scene "A" with weeks {1, 3} gives "A |  Mon Wed", with two spaces because the week
            // text starts with one.
            holder.tvSchedule.setText(sceneName + " | " + _getWeekStr(weeks)); //预设动作 - 场景名称 | 场景工作日

            holder.mTimeSwitch.setOpened(scheduleVo.ismSwitch());  //预设动作 - 开关状态
        }
    }

    /**
     * Tags and listeners are set once when the holder is created, not on each bind; the activity
     * gets the row back by calling getTag on the clicked view.
     */
    public class DeviceScheduleItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlContent;
        RelativeLayout mRlBg;
        ImageView ivAdd;
        SwitchView mTimeSwitch;
        LinearLayout rlDragDel;
        TextView tvName;
        TextView tvTime;
        TextView tvTimeAmpm;
        TextView tvSchedule;
        CardView cardView;
        CardView btnDragDel;

        public DeviceScheduleItemViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            super(inflater.inflate(R.layout.layout_item_time_not_null, parent, false));
            rlContent = itemView.findViewById(R.id.rl_content);
            mRlBg = itemView.findViewById(R.id.rl_bg);
            ivAdd = itemView.findViewById(R.id.iv_add);
            mTimeSwitch = itemView.findViewById(R.id.time_switch);
            rlDragDel = itemView.findViewById(R.id.rl_drag_del);
            tvName = itemView.findViewById(R.id.tv_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvTimeAmpm = itemView.findViewById(R.id.tv_time_ampm);
            tvSchedule = itemView.findViewById(R.id.tv_schedule);
            cardView = itemView.findViewById(R.id.cardView_root);
            btnDragDel = itemView.findViewById(R.id.btn_drag_del);

            ivAdd.setTag(this);
            ivAdd.setOnClickListener(mContext);
            mRlBg.setTag(this);
            mRlBg.setOnClickListener(mContext);
            cardView.setTag(this);
            cardView.setOnClickListener(mContext);
            btnDragDel.setTag(this);
            btnDragDel.setOnClickListener(mContext);
            mTimeSwitch.setTag(this);
            mTimeSwitch.setOnStateChangedListener(mContext);
        }
    }

    /**
     * Each byte is converted with StringUtils.byteToInt and mapped to a day name with a leading
     * space; an empty array gives "" and a null array throws NullPointerException.
     */
    public String _getWeekStr(byte[] weeks) {
        List<Integer> lstNum = new ArrayList<Integer>();
        for (int i = 0; i < weeks.length; i++) {
            Integer integer = StringUtils.byteToInt(weeks[i]);
            lstNum.add(integer);
        }
        String dec = "";
        for (int i = 0; i < lstNum.size(); i++) {
            dec = dec + " " + _getWeekdayByNum(lstNum.get(i));
        }
        return dec;
    }

    /**
     * Builds a new list on each call; 0 and 6 are Sun and Sat in _getWeekdayByNum.
     */
    public List<Integer> isFreedays() {
        List<Integer> free = new ArrayList<>();//闲时天数
        free.add(0);
        free.add(6);
        return free;
    }

    private static boolean isSame(List<Integer> oldList, List<Integer> sourceList) {
        return oldList.retainAll(sourceList) && sourceList.retainAll(oldList);
    }

    /**
     * Built lazily on the first lookup and kept for the adapter's life; keys 0 to 6 run Sunday to
     * Saturday.
     */
    Map<Integer, String> mapKV;

    public String _getWeekdayByNum(Integer num) {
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
        // A number outside 0 to 6 has no entry and returns null.
        return mapKV.get(num);
    }

    /**
     * 从Raw中读取当前scence配置
     */
    private String _getSceneName(ScheduleVo vo) {
        // The raw floodlight resource is read and parsed on every call, and this runs once for
        // each non-empty row bound.
        List<InternalSceneBean> sceneBeanList = jsonFile2JsonObj.parseSceneList(ResourceUtils.readRaw2String(R.raw.floodlight));

        for (int i = 0; i < sceneBeanList.size(); i++) {
            InternalSceneBean item = sceneBeanList.get(i);
            String sceneId = String.valueOf(vo.getScene_id());
            // The scene id is compared in its string form; the first matching entry wins, and no
            // match returns null.
            if (item.getId().equals(sceneId)) {
                String name = item.getName();
                return name;
            }
        }

        return null;
    }

    public void resetData(List<ScheduleVo> list) {
        // The caller's list is kept as is, not copied, and notifyDataSetChanged makes every row
        // rebind.
        listScheduleVo = list;
        notifyDataSetChanged();
    }
}
