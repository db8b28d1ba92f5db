/*
 * Shows the schedule list of either one mesh device or one group, whichever the intent carries,
 * and lets the user open, switch on, switch off or delete each entry. initData picks the mode and
 * target. Later lookups re-read the live device or group from the application's mesh by its
 * address, so they work on the shared mesh model rather than the serialized intent copy. Row
 * clicks and switch toggles carry the adapter's view holder in the view tag; its adapter position
 * is the list index, and MeshService commands get that index plus one. Completion events
 * registered in initData refresh the adapter, and destory unregisters them.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.DeviceScheduleListAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.view.DeleteDeviceHintDialogView;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;

import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_time)
public class ScheduleListActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnStateChangedListener, EventListener<String> {
    private RecyclerView recyclerView;
    private DeviceScheduleListAdapter deviceScheduleListAdapter;
    private List<SchedulerInfo> list = new ArrayList<>();
    /**
     * Exactly one of these two should be set. If the intent carries both extras or neither, both
     * stay null and isGroupMode stays false, so device-mode lookups would dereference a null
     * mCurrentDevice.
     */
    private DeviceInfo mCurrentDevice = null;
    private GroupInfo mCurrentGroup = null;
    private boolean isGroupMode = false;

    @Override
    protected void initView() {
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        deviceScheduleListAdapter = new DeviceScheduleListAdapter(this);
        recyclerView.setAdapter(deviceScheduleListAdapter);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The two extra keys decide the mode. A caller must put exactly one of "deviceModel" or
        // "groupModel".
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupModel");

        // Group mode needs only the group extra, and device mode needs only the device extra.
        if (deviceInfo == null && groupInfo != null) {
            mCurrentGroup = groupInfo;
            Log.e(TAG, "initData:组模式 " + groupInfo.groupAdrInt);
            isGroupMode = true;
        } else {
            if (deviceInfo != null && groupInfo == null) {
                mCurrentDevice = deviceInfo;
                Log.e(TAG, "initData:单灯模式 " + mCurrentDevice.getMacAddress());
                isGroupMode = false;
            }
        }


        // The adapter is filled before the completion listeners are registered, so a refresh event
        // can only replace data that is already there.
        initScheduleListData();
        addEventListener();
    }

    private void initScheduleListData() {
        if (!isGroupMode) {
            // The device is looked up again by its short mesh address, because the intent copy may
            // be stale after schedules were edited elsewhere.
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(this.mCurrentDevice.shortMacAdrInt);
            this.deviceScheduleListAdapter.resetData(deviceInfo.schedulers);
        } else {
            GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(this.mCurrentGroup.groupAdrInt);
            this.deviceScheduleListAdapter.resetData(groupInfo.schedulerInfos);
        }
    }

    @Override
    protected void onResume() {
        // Reloading here lets changes made in ScheduleDetailActivity appear when the user comes
        // back to this screen.
        initScheduleListData();
        super.onResume();
    }

    private void addEventListener() {
        // Both event types are registered whatever the mode; performed tells them apart by type
        // string.
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE", this);
    }

    @Override
    protected void destory() {
        // This one call removes the listener from every event type added in addEventListener.
        BleLibApplication.getInstance().removeEventListener(this);
    }

    @Override
    protected String showTitle() {
        return getResources().getString(R.string.Scheduled_Time);
    }

    /**
     * Rebuilt for each delete request, so the title and the captured position always match the
     * swiped row.
     */
    DeleteDeviceHintDialogView removeScheduleDialog;

    @Override
    public void onClick(View view) {
        // The adapter stores its view holder as the clicked view's tag. The live adapter position,
        // not a bound position, gives the index into the schedulers list.
        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        final int position = holder.getAdapterPosition();

        Log.e(TAG, "onClick:+++++++ " + position);
        switch (view.getId()) {
            // Tapping a card and tapping the add icon both open the detail screen with the row
            // index as "idx", passing a freshly fetched device or group.
            case R.id.cardView_root:
            case R.id.iv_add: //添加定时任务
                Log.e(TAG, "onClick: ADD Scheduler");
                if (!isGroupMode) {
                    DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                    startActivity(new Intent(this, ScheduleDetailActivity.class).putExtra("deviceInfo", deviceInfo).putExtra("idx", position));
                } else {
                    GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
                    startActivity(new Intent(this, ScheduleDetailActivity.class).putExtra("groupInfo", groupInfo).putExtra("idx", position));
                }
                break;
            case R.id.btn_drag_del: //删除定时任务
                Log.e(TAG, "onClick: Delete Scheduler");
                // The swipe menu is closed before the confirmation dialog appears, so the row is
                // back in its normal state whether the user confirms or cancels.
                holder.swipe.close();
                initRemoveScheduleDialog(position);
                removeScheduleDialog.show();
                break;
        }
    }

    public void initRemoveScheduleDialog(final int position) {
        String name;
        SchedulerInfo schedulerInfo = null;
        if (isGroupMode) {
            schedulerInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt).schedulerInfos.get(position);
        } else {
            schedulerInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt).schedulers.get(position);
        }
        name = schedulerInfo.schedulerName;

        // For a schedule named Night, the title reads Remove, two spaces, "Night", two spaces and
        // the full-width question mark.
        String title = getResources().getString(R.string.Remove) + "  " + "\"" + name + "\"" + "  ？";
        removeScheduleDialog = new DeleteDeviceHintDialogView(this,
                new DeleteDeviceHintDialogView.OnSelectClickListener() {
                    @Override
                    public void selectClick() {
                        removeDevice(position);
                    }

                    @Override
                    public void cancelClick() {
                    }
                }, title
        );
    }

    /**
     * Marks the entry with delete type 0 and persists that before sending the delete. The slot
     * number is the index plus one, so row 0 deletes slot 1. Group mode also blanks the local
     * entry at once; device mode relies on the completion event to refresh.
     */
    private void removeDevice(int position) {
        updateDeleteType(position, 0);
        if (!isGroupMode) {
            MeshService.getInstance().deleteSchdule(mCurrentDevice, position + 1);
        } else {
            MeshService.getInstance().deleteGroupSchdule(mCurrentGroup, position + 1);
            syncDeleteGroupInfo(position);
        }
    }

    /**
     * The group entry stays in the list but is blanked: disabled, off, with empty name and scene,
     * time 00:00 and no weekdays. It is then saved, and the adapter is reloaded from the mesh.
     */
    private void syncDeleteGroupInfo(int position) {
        SchedulerInfo schedulerInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt).schedulerInfos.get(position);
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
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        initScheduleListData();
    }

    /**
     * Records why a schedule is being removed: 0 from the delete dialog, 1 from switching it off.
     * A negative position, such as a holder no longer in the adapter, or a missing device or group
     * leaves the data untouched.
     */
    private void updateDeleteType(int position, int type) {
        if (position < 0) return;

        SchedulerInfo currentDevicePosition = null;
        if (!isGroupMode) {
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            if (deviceInfo == null) return;

            currentDevicePosition = deviceInfo.schedulers.get(position);
        } else {
            GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
            if (groupInfo == null) return;

            currentDevicePosition = groupInfo.schedulerInfos.get(position);
        }
        if (currentDevicePosition == null) {
            return;
        }
        currentDevicePosition.deleteType = type;
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    /**
     * In device mode, a schedule with no repeat days is flagged isTomorrowOnce and saved before
     * setSchedule sends it. In group mode, the schedule is sent first and then marked on and saved
     * locally.
     */
    @Override
    public void toggleToOn(SwitchView view) {
        view.setOpened(true);

        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        // The index is read from the holder in the switch's tag, as in onClick.
        int positon = holder.getAdapterPosition();
        Log.e(TAG, "toggleToOn: " + positon);
        if (!isGroupMode) {
            SchedulerInfo schedulerInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt).schedulers.get(positon);
            if (schedulerInfo.weekMarr.isEmpty()) { //no repeat
                schedulerInfo.isTomorrowOnce = true;
                BleLibApplication.getInstance().getMesh().saveOrUpdate(this);//明天只执行一次
            }
            MeshService.getInstance().setSchedule(mCurrentDevice, schedulerInfo);
        } else {
            SchedulerInfo schedulerInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt).schedulerInfos.get(positon);
            MeshService.getInstance().setGroupSchedule(mCurrentGroup, schedulerInfo);
            schedulerInfo.isOn = true;
            BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        }
    }

    /**
     * Switching off is sent as a delete of slot index plus one, after marking delete type 1. In
     * group mode, the local entry is also marked off and saved, since the group list is read back
     * from the mesh.
     */
    @Override
    public void toggleToOff(SwitchView view) {
        view.setOpened(false);
        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder holder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        int positon = holder.getAdapterPosition();
        Log.e(TAG, "toggleToOff: " + positon);
        if (!isGroupMode) {
            updateDeleteType(positon, 1);
            MeshService.getInstance().deleteSchdule(mCurrentDevice, positon + 1);
        } else {
            updateDeleteType(positon, 1);
            MeshService.getInstance().deleteGroupSchdule(mCurrentGroup, positon + 1);
            BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt).schedulerInfos.get(positon).isOn = false;
            BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        }
    }

    /**
     * The device event carries its own DeviceInfo, whose schedulers replace the list directly. The
     * group event carries none used here, so the group is fetched again by the current group
     * address.
     */
    @Override
    public void performed(Event<String> event) {
        Log.e(TAG, "回调来了+++++++");
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE": // 删除单灯的定时任务
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调删除定时任务成功" + deviceInfo.getMacAddress());
                deviceScheduleListAdapter.resetData(deviceInfo.schedulers);
                deviceScheduleListAdapter.notifyDataSetChanged();
                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE":
                Log.e(TAG, "performed: 回调组++++定时任务成功");
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(mCurrentGroup.groupAdrInt);
                deviceScheduleListAdapter.resetData(groupInfo.schedulerInfos);
                deviceScheduleListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * The countdown length is the schedule's hour and minute converted to milliseconds. For
     * example, 1:30 gives (1*60+30)*60*1000 = 5,400,000 ms. Ticks arrive every second but do
     * nothing, and the toast shows only when the countdown finishes.
     */
    private void setSwitchCloseByCountdown(SchedulerInfo schedulerInfo) {
        CountDownTimer timer = new CountDownTimer((schedulerInfo.hour * 60 + schedulerInfo.minute) * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showToastMsg("only once has gone");
            }
        };
        timer.start();
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }


}
