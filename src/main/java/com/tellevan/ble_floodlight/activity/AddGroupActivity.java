/*
 * Lets the user name a group and pick mesh devices for it, either creating a new group or editing
 * the one passed in the "groupInfo" extra, then assigns the devices to the group one at a time.
 * Saving posts a SETGROUPID message to a handler on a worker thread. In edit mode that handler
 * first sends mode 2 setGroup commands to former members that are now unselected, then mode 1
 * commands to newly selected devices. Each completion or failure event from the mesh library calls
 * performNextSetAction, which advances deletePosition or devicePosition and posts the next
 * message, so commands go out one device after another until the screen returns to MainActivity.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.BaseRecyclerViewAdapter;
import com.tellevan.ble_floodlight.adapter.BaseSelectableListAdapter;
import com.tellevan.ble_floodlight.adapter.DeviceSelectAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建分组
 */
@Layout(R.layout.layout_activity_add_group)
public class AddGroupActivity extends BaseActivity implements View.OnClickListener,
        BaseSelectableListAdapter.SelectStatusChangedListener, EventListener<String> {

    private TextView btnSave;
    /**
     * Set when editing, and also marks the removal phase: it is cleared once all unselected former
     * members are handled, after which the same handler path sends add commands.
     */
    private boolean isEditFlag = false;
    private RecyclerView recyclerView;
    private ImageView clear;
    private EditText etInputname;
    private TextView tvLocationHint;
    private TextView tvAll;
    private List<DeviceInfo> mDevices;
    private DeviceSelectAdapter adapter;
    private HandlerThread handlerThread;
    private Handler groupHandler;
    private GroupInfo mCurrentGroup = null;

    /**
     * Message code handled by groupHandler; arg1 carries the group address.
     */
    public static final int SETGROUPID = 0x64;
    /**
     * Index into getSelectedDevicesAdrs of the device whose add command is in flight; reset to 0
     * after the last one.
     */
    private int devicePosition = 0;
    /**
     * Index into getGroupUnSelectedDevicesAdrs for the removal phase; reset to 0 when that phase
     * ends.
     */
    private int deletePosition = 0;
    /**
     * Group address the commands target; performNextSetAction only posts the next message while it
     * is non-zero.
     */
    private int mGenratedGroupAdr = 0;
    String groupName;
    boolean isTxtLegal = true;

    /**
     * Caches for the two address lists, filled on first use and then reused so the indices keep
     * pointing at the same entries while commands run.
     */
    private List<byte[]> my_unsel_tmp = new ArrayList<>();
    private List<byte[]> my_sel_temp = new ArrayList<>();

    @Override
    protected void initView() {
        btnSave = findViewById(R.id.btn_next);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recycler_view);
        tvLocationHint = findViewById(R.id.tv_location_hint);
        clear = findViewById(R.id.clear);
        etInputname = findViewById(R.id.et_inputname);
        tvAll = findViewById(R.id.tv_all);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        clear.setVisibility(View.GONE);
        // A non-null extra switches to edit mode and prefills the name.
        GroupInfo editGroup = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (editGroup != null) {
            mCurrentGroup = editGroup;
            isEditFlag = true;
            String name = editGroup.groupName;
            etInputname.setText(name);
            clear.setVisibility(View.VISIBLE);
        }

        mDevices = BleLibApplication.getInstance().getMesh().devices;
        // Clears any leftover selection, then preselects devices whose groupAdrInt matches the
        // edited group.
        for (DeviceInfo mDeviceInfo : mDevices) {
            mDeviceInfo.selected = false;
            if (isEditFlag && mDeviceInfo.groupAdrInt == editGroup.groupAdrInt) {
                mDeviceInfo.selected = true;
            }
        }

        adapter = new DeviceSelectAdapter(this, mDevices, 1);
        recyclerView.setAdapter(adapter);
        adapter.setStatusChangedListener(this);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mDevices.get(position).selected = !mDevices.get(position).selected;
                adapter.notifyDataSetChanged();
            }
        });

        // Sets the initial Save state from the prefilled name and preselected devices.
        updateSaveBtnSate();
        initAllDeviceListenner();
        initGroupHandler();
        initViewObservers();
        saveBtnClick();
        addEventListener();
    }

    private void addEventListener() {
        // Registers for the two mesh events handled in performed; destory removes this listener.
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL", this);
    }

    private void updateSaveBtnSate() {
        // Save is enabled only when the trimmed name is non-empty, at least one device is selected
        // and the last text check passed.
        if (etInputname.getText().toString().trim().isEmpty() || !isSelectDevice() || !isTxtLegal) {
            btnSave.setBackgroundResource(R.drawable.shape_light_preset);
            btnSave.setEnabled(false);
        } else {
            btnSave.setBackgroundResource(R.drawable.shape_light_preset_blue);
            btnSave.setEnabled(true);
        }
    }

    private void initGroupHandler() {
        // Commands are sent from this worker thread's looper rather than the UI thread, so
        // progress dialog changes are posted back with runOnUiThread.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        groupHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SETGROUPID) {
                    int groupAddress = msg.arg1;
                    if (isEditFlag) {
                        List<byte[]> unselectedMacList = getGroupUnSelectedDevicesAdrs();
                        Log.e(TAG, "handleMessage: getGroupUnSelectedDevicesAdrs " + unselectedMacList.toString());
                        // Removal phase: while deletePosition is inside the list, send mode 2 for
                        // that former member; a failed send shows the offline toast and moves on
                        // through performNextSetAction.
                        if (unselectedMacList.size() > 0 && unselectedMacList.size() > deletePosition) {
                            boolean sendSucc = MeshService.getInstance().setGroup(unselectedMacList.get(deletePosition), groupAddress, 2);
                            if (sendSucc) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialogShow();
                                    }
                                });
                            } else {
                                showToastMsg(getResources().getString(R.string.light_offline));
                                performNextSetAction();
                            }
                        } else {
                            // No former member is left to drop, so leave the removal phase and
                            // handle this same message as an add.
                            isEditFlag = false;
                            sendAddGroupCommand(groupAddress);
                        }
                    } else {
                        sendAddGroupCommand(groupAddress);
                    }
                }
            }
        };
    }

    private void sendAddGroupCommand(int groupAddress) {
        // In edit mode this excludes devices already in the group, so only new members receive
        // mode 1.
        List<byte[]> macList = getSelectedDevicesAdrs();
        // An index past the end, including an empty list, means nothing is left to add, so the
        // screen closes.
        if (macList.size() > devicePosition) {
            boolean sendSucc = MeshService.getInstance().setGroup(macList.get(devicePosition), groupAddress, 1);
            if (sendSucc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogShow();
                    }
                });
            } else {
                showToastMsg(getResources().getString(R.string.light_offline));
                performNextSetAction();
            }
        } else {
            dismissPbAndToMain();
        }
    }

    private void dismissPbAndToMain() {
        // new Handler() uses the calling thread's looper; the 800 ms delay keeps the progress
        // dialog up briefly before returning to MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialogDismiss();
                goMainActivity();
            }
        }, 800);
    }

    private void initViewObservers() {
        //编辑框变化监测
        etInputname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while there is text.
                if (s.toString().length() > 0) {
                    clear.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.GONE);
                }
                if (s.toString().length() > 0) {
                    // Non-empty text must pass checkSmartNameRegex; on failure the hint shows the
                    // length and symbol rule, in Chinese when StringUtils.isZh is true, and
                    // isTxtLegal blocks Save.
                    boolean isValid = RegexPatternUtil.checkSmartNameRegex(s.toString());
                    if (!isValid) {
                        tvLocationHint.setVisibility(View.VISIBLE);
                        if (StringUtils.isZh(AddGroupActivity.this)) {
                            tvLocationHint.setText("1 ~ 64, 不支持符号：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                        } else {
                            tvLocationHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                        }
                        isTxtLegal = false;
                    } else {
                        tvLocationHint.setVisibility(View.INVISIBLE);
                        tvLocationHint.setText("");
                        isTxtLegal = true;
                    }
                } else {
                    // Empty text clears the hint; Save stays disabled through the empty-name check
                    // in updateSaveBtnSate.
                    tvLocationHint.setVisibility(View.INVISIBLE);
                    tvLocationHint.setText("");
                    isTxtLegal = true;
                }
                updateSaveBtnSate();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clear.setOnClickListener(v -> {
            etInputname.setText("");
        });
    }

    private void initAllDeviceListenner() {
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all toggles: if every device is already selected it clears them all,
                // otherwise it selects them all.
                if (adapter.allSelected()) {
                    adapter.setAll(false);
                } else {
                    adapter.setAll(true);
                }
                updateSaveBtnSate();
            }
        });
    }

    private boolean isSelectDevice() {
        for (DeviceInfo mDeviceInfo : mDevices) {
            if (mDeviceInfo.selected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private void saveBtnClick() {
        btnSave.setOnClickListener(v -> {
            // Rapid repeated taps are ignored so the same sequence is not started twice.
            if (Utils.isFastClick()) {
                return;
            }
            if (!isSelectDevice()) {
                showToastMsg(getResources().getString(R.string.Please_select_lamp));
                return;
            }
            String groupNameVlaue = etInputname.getText().toString().trim();
            if (groupNameVlaue.isEmpty()) {
                showToastMsg(getResources().getString(R.string.please_input_a_name));
                return;
            }
            // Name uniqueness is checked only when creating, so an edited group may keep its own
            // name.
            if (!isEditFlag && BleLibApplication.getInstance().getMesh().isExistGroupName(groupNameVlaue.trim())) {
                showToastMsg(getResources().getString(R.string.please_input_a_different_name));
                return;
            }

            if (!isEditFlag) {
                // A new group gets a fresh address from BleLibApplication, while editing reuses
                // the existing address.
                mGenratedGroupAdr = BleLibApplication.getInstance().generateGroupAdrInt();
                message_send_setgroupid(mGenratedGroupAdr);
            } else {
                mGenratedGroupAdr = mCurrentGroup.groupAdrInt;
                // Stored here too, as members that only stay or leave confirm no new name.
                BleLibApplication.getInstance().getMesh().updateDeviceAndGroupName(this, mCurrentGroup, groupNameVlaue);
                message_send_setgroupid(mGenratedGroupAdr);
            }
        });
    }

    private List<byte[]> getGroupUnSelectedDevicesAdrs() {
        // Built only while the cache is empty: for each unselected device found in
        // mCurrentGroup.deviceInfos by shortMacAdrInt, the member's shortMacAdr is added. Once
        // filled it is not rebuilt, so it stays in step with deletePosition. It reads
        // mCurrentGroup and is reached only in edit mode.
        if (my_unsel_tmp.isEmpty()) {
            for (DeviceInfo mDeviceInfo : mDevices) {
                if (!mDeviceInfo.selected) {
                    for (DeviceInfo deviceInfo : mCurrentGroup.deviceInfos) {
                        if (mDeviceInfo.shortMacAdrInt == deviceInfo.shortMacAdrInt) {
                            my_unsel_tmp.add(deviceInfo.shortMacAdr);
                        }
                    }
                }
            }
        }
        return my_unsel_tmp;
    }

    private List<byte[]> getSelectedDevicesAdrs() {
        // Same caching as above. With a current group, devices whose groupAdrInt already equals it
        // are skipped; for example, two selected existing members plus one new device yield a
        // single address.
        if (my_sel_temp.isEmpty()) {
            for (DeviceInfo mDeviceInfo : mDevices) {
                if (mCurrentGroup != null) {
                    if (mDeviceInfo.selected && mDeviceInfo.groupAdrInt != mCurrentGroup.groupAdrInt) {
                        my_sel_temp.add(mDeviceInfo.shortMacAdr);
                    }
                } else {
                    if (mDeviceInfo.selected)
                        my_sel_temp.add(mDeviceInfo.shortMacAdr);
                }
            }
        }
        return my_sel_temp;
    }


    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void destory() {
        // Stops event callbacks and the worker looper when the activity is torn down.
        BleLibApplication.getInstance().removeEventListener(this);
        if (handlerThread != null) handlerThread.quit();
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {

        // Reads the extra itself and sets isEditFlag the same way initData does. Names over 14
        // characters are cut, so a 20-character name shows its first 14 characters plus "...".
        GroupInfo editGroup = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (editGroup != null) {
            isEditFlag = true;
            String name = editGroup.groupName;
            if (name.length() > 14) {
                name = editGroup.groupName.substring(0, 14) + "...";
            }
            groupName = name;
        } else {
            isEditFlag = false;
        }
        String title = "";
        if (!isEditFlag) {
            title = getResources().getString(R.string.add_group);
        } else {
            title = groupName;
        }
        return title;
    }

    private void message_send_setgroupid(int mGenratedGroupAdr) {
        // Message.obtain takes a message from the pool; arg1 carries the group address to
        // handleMessage.
        Message msg = Message.obtain();
        msg.what = SETGROUPID;
        msg.arg1 = mGenratedGroupAdr;
        groupHandler.sendMessage(msg);
    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task, this one
        // included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void performNextSetAction() {
        if (isEditFlag) {
            // Removal phase: when deletePosition is the last index it resets and switches to
            // adding; with 2 former members, positions 0 and 1 are sent, and after 1 the next
            // message starts the adds. Otherwise it steps forward and resends.
            if (getGroupUnSelectedDevicesAdrs().size() - 1 == deletePosition) {
                Log.e(TAG, "所有未选设备删除完成");
                deletePosition = 0;
                if (mGenratedGroupAdr != 0) {
                    isEditFlag = false;
                    message_send_setgroupid(mGenratedGroupAdr);
                }
            } else {
                deletePosition += 1;
                if (mGenratedGroupAdr != 0) {
                    message_send_setgroupid(mGenratedGroupAdr);
                }
            }
        } else {
            // Add phase: with 3 selected addresses devicePosition goes 0, 1, 2, and the event for
            // position 2 ends the run and returns to MainActivity.
            if ((getSelectedDevicesAdrs().size() - 1 == devicePosition)) {
                Log.e(TAG, "所有设备设置完成");
                devicePosition = 0;
                dismissPbAndToMain();
            } else {
                devicePosition += 1;
                if (mGenratedGroupAdr != 0) {
                    message_send_setgroupid(mGenratedGroupAdr);
                }
            }
        }
    }

    @Override
    public void onStatusChanged(BaseSelectableListAdapter adapter) {
        Log.e(TAG, "onStatusChanged: AddGroupActivity ");
        updateSaveBtnSate();
    }

    @Override
    public void performed(Event<String> event) {
        Log.e(TAG, "回调来了+++++++");
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE":
                // A confirmed assignment saves the current name for that device and group, then
                // waits 300 ms before the next command.
                DeviceInfo deviceInfo = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调设置组成功" + deviceInfo.groupAdrInt);
                BleLibApplication.getInstance().getMesh().updateDeviceAndGroupName(this, deviceInfo, etInputname.getText().toString().trim());

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performNextSetAction();
                    }
                }, 300);

                break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL":
                Log.e(TAG, "performed: 回调发送指令超时失败" + devicePosition);
                // The failing device is taken from whichever phase is running; an empty list means
                // there is nothing to point at, so the event is ignored.
                List<byte[]> failedList = isEditFlag ? getGroupUnSelectedDevicesAdrs() : getSelectedDevicesAdrs();
                if (failedList.size() == 0) {
                    return;
                }
                byte[] bytes = failedList.get(isEditFlag ? deletePosition : devicePosition);
                // The first two bytes form a big-endian 16-bit mesh address, so {0x01, 0x02} gives
                // 0x0102 = 258. That address finds the device whose MAC goes in the toast.
                int address = (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFF);
                DeviceInfo deviceByMeshAddress = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(address);
                if (deviceByMeshAddress != null) {
                    Log.e(TAG, "performed: 回调发送指令超时失败" + deviceByMeshAddress.getMacAddress());
                    showToastMsg(deviceByMeshAddress.getMacAddress() + getResources().getString(R.string.set_group_offline));
                }
                // A failure still advances, so one offline device does not stop the remaining
                // commands.
                performNextSetAction();
                break;
        }
    }
}
