/*
 * Shows one mesh group's name and light count, lets the user rename it or open AddGroupActivity to
 * change its lights, and deletes the group. The group arrives as a serialized "groupInfo" extra,
 * and each refresh re-reads the live copy from the mesh by its group address. Deleting walks the
 * group's device list one device at a time. A DELETEGROUPID message on a private HandlerThread
 * sends setGroup for the device at deleteDevicePosition. The library's set-complete or send-fail
 * event then calls performNextSetAction, which posts the next message or, after the last device,
 * removes the group from the mesh, saves and returns to MainActivity.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.ble_floodlight.view.EditableDialogView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 *  Group Setting
 *  group setting page
 */
@Layout(R.layout.layout_activity_group_setting)
public class GroupSettingActivity extends BaseActivity implements EventListener<String> {

    /**
     * Message "what" code (1000) for the worker handler. Each message of this kind sends the group
     * command for exactly one device.
     */
    public static final int DELETEGROUPID = 0x03e8;
    /**
     * Background looper thread created in initGroupHandler, so the per-device setGroup calls run
     * off the UI thread.
     */
    private HandlerThread handlerThread;
    private Handler groupHandler;
    /**
     * Accepts only 2 to 6 characters, each in the range U+4E00 to U+9FA5. For example a
     * 3-character name passes, while a 7-character one or one containing a Latin letter fails.
     */
    private static final Pattern mSceneName =  Pattern.compile("^[\\u4E00-\\u9FA5]{2,6}$");
    private TextView tvDisconnect;
    /**
     * Group passed in by the caller. Rename and delete update this object, while the live data is
     * always looked up again from the mesh by groupAdrInt.
     */
    private GroupInfo mCurrentGroupInfo;
    private TextView tvGroupName, tvLights;
    private LinearLayout ll_name, ll_lights;
    /**
     * Index into mCurrentGroupInfo.deviceInfos of the device whose group command is in flight. It
     * is advanced only by performNextSetAction and reset to 0 after the last device.
     */
    private int deleteDevicePosition = 0;
    /**
     * True only between the start of a multi-device delete and goMainActivity. It is written on
     * the UI or worker thread and read in event callbacks, hence volatile.
     */
    private volatile boolean deletingGroup = false;


    @Override
    protected void initView() {
        onFindViewById();
    }

    private void onFindViewById() {
        tvDisconnect = findViewById(R.id.tv_disconnect);
        ll_name = findViewById(R.id.ll_name);
        ll_lights = findViewById(R.id.ll_lights);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvLights = findViewById(R.id.tv_lights);
    }

    @Override
    protected void initData(Bundle bundle) {
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if(groupInfo ==null){
            // Without a groupInfo extra nothing else is set up: no handler thread and no event
            // listeners.
            return;
        }
        mCurrentGroupInfo = groupInfo;
        initGroupHandler();
        addEventListener();

    }

    private void addEventListener() {
         // register event listener
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL", this);

    }

    @Override
    protected void onResume() {
        super.onResume();
           // Refreshing on every resume picks up changes made in AddGroupActivity or by a rename.
           setViews();
    }

    private void setViews() {
        // Reads the mesh's current copy rather than the extra, so the count reflects lights added
        // or removed elsewhere.
        GroupInfo mGroupInfo = BleLibApplication.getInstance().getMesh().
                getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
        tvGroupName.setText(mGroupInfo.groupName);
        tvLights.setText(String.valueOf(mGroupInfo.deviceInfos.size()));
        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group whose name equals the localized ALL string cannot be renamed; only a
                // toast is shown.
                if (mCurrentGroupInfo.groupName.equals(getResources().getString(R.string.ALL))){
                    showToastMsg(getResources().getString(R.string.not_allowed));
                }else {
                    GroupInfo mGroupInfo = BleLibApplication.getInstance().getMesh().
                            getGroupByAddress(mCurrentGroupInfo.groupAdrInt);

                    // The dialog is pre-filled with the mesh's current name, and the entered text
                    // is handed to setName.
                    new EditableDialogView(GroupSettingActivity.this, name -> {
                        setName(name);
                    }, mGroupInfo.groupName, getResources().getString(R.string.please_input_group_name)).show();
                }

            }
        });
        ll_lights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             if(null==mCurrentGroupInfo){return;}
             // The displayed name is copied into the extra first, so the editor starts from the
             // name this screen shows.
             mCurrentGroupInfo.groupName=tvGroupName.getText().toString();
             startActivity(new Intent(GroupSettingActivity.this,AddGroupActivity.class)
             .putExtra("groupInfo",mCurrentGroupInfo));

            }
        });
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showDialog();
            }
        });

    }

    /**
     * verify group name
     *
     */

    public static boolean checkSmartName(String groupName) {
        return mSceneName.matcher(groupName).matches();
    }

    /**
     * edit  group name
     */
    private void setName(String s) {
        s=s.trim();
        // Duplicate check runs on the trimmed text, so " Kitchen " clashes with an existing
        // "Kitchen". On a clash the label, the model and the mesh are all left untouched.
        if (BleLibApplication.getInstance().getMesh().isExistGroupName(s)) {
            showToastMsg(getResources().getString(R.string.please_input_a_different_name));
            return;
        }
        // The label and the in-memory group are updated before the mesh call, so the screen shows
        // the new name at once.
        tvGroupName.setText(s);
        mCurrentGroupInfo.groupName = s;

        BleLibApplication.getInstance().getMesh().updateDeviceAndGroupName(this, mCurrentGroupInfo, s);

    }

    @Override
    protected void destory() {
        BleLibApplication.getInstance().removeEventListener(this);
        if (handlerThread != null) {
            // quit() stops the worker looper and drops any DELETEGROUPID messages still queued.
            handlerThread.quit();
        }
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
    protected String showTitle() {
        return getResources().getString(R.string.edit_group);
    }

    private void showDialog() {
        // Names over 17 characters are cut for the title. A 20-character name shows its first 17
        // characters followed by "...".
        String groupName = mCurrentGroupInfo.groupName.length()>17?mCurrentGroupInfo.groupName.substring(0, 17)+"...":mCurrentGroupInfo.groupName;
        new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.group_delete) +" "+groupName +" ?")
                .setMessage(getResources().getString(R.string.remove_group_tips))
                .setPositiveButton(getResources().getString(R.string.group_delete), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCurrentGroupInfo==null){return;}
                        GroupInfo latestGroupInfo = BleLibApplication.getInstance().getMesh().
                                getGroupByAddress(mCurrentGroupInfo.groupAdrInt);
                        // Copies the mesh's current device list into a new ArrayList. The delete
                        // loop then indexes this snapshot, unaffected by later changes to the
                        // mesh's own list.
                        mCurrentGroupInfo.deviceInfos = new ArrayList<>(latestGroupInfo.deviceInfos);
                        // A group with no devices needs no mesh commands and is removed locally at
                        // once. The group at address 0xC000 is instead refused with a toast.
                        if (mCurrentGroupInfo.deviceInfos.size()==0){
                            if (mCurrentGroupInfo.groupAdrInt==0xC000){
                                showToastMsg(getResources().getString(R.string.delete_group_tip));
                            }else {
                                goMainActivity();
                            }
                        }else {
                            // Set before the first message so that SEND_COMMAND_FAIL events are
                            // treated as part of this delete and advance the loop.
                            deletingGroup = true;
                            message_send_deletegroupid();
                        }

                    }

                })
                .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .create().show();
    }

    private void  message_send_deletegroupid() {
        Message msg = Message.obtain();
        msg.what = DELETEGROUPID;
        // Hands the next step to the worker thread. The device index is read from the field when
        // the message is handled, not captured here.
        groupHandler.sendMessage(msg);
    }

    private void initGroupHandler() {
        handlerThread = new HandlerThread("deleteDeviceGroup");
        handlerThread.start();
        groupHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DELETEGROUPID:
                        // If the index is already past the list, the message does nothing.
                        if (mCurrentGroupInfo.deviceInfos.size() > deleteDevicePosition) {
                            DeviceInfo deviceInfo = mCurrentGroupInfo.deviceInfos.get(deleteDevicePosition);
                            // A true result means the command was sent, so a progress dialog is
                            // shown and the loop waits for an event. A false result abandons the
                            // remaining devices and removes the group locally.
                            if (MeshService.getInstance().setGroup(deviceInfo.shortMacAdr, mCurrentGroupInfo.groupAdrInt, 2)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialogShow();
                                    }
                                });
                            }else {
                                showToastMsg(getResources().getString(R.string.light_offline));
                                goMainActivity();
                            }
                        }
                        break;

                }
            }
        };
    }


    private void goMainActivity() {
        // Clearing the flag first makes any later send-fail events return early in performed.
        deletingGroup = false;
        progressDialogDismiss();

        // The group is removed from the local mesh and saved whether or not every device confirmed
        // the removal.
        BleLibApplication.getInstance().getMesh().removeGroupByGroupAddress(mCurrentGroupInfo.groupAdrInt);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
        // MainActivity is started 800 ms later with FLAG_ACTIVITY_CLEAR_TOP, which clears the
        // activities above an existing MainActivity in the task.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(GroupSettingActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        },800);
    }

    //handle set device callback
    private void performNextSetAction() {
        // Called once per device after its complete or fail event. With 3 devices, calls at
        // positions 0 and 1 post the next message. At position 2, size - 1 equals 2, so the loop
        // ends.
        int size = mCurrentGroupInfo.deviceInfos.size();
        if (size - 1 == deleteDevicePosition) {
            //all devices have been removed from the group
            Log.e(TAG, "所有设备删除组设置完成");
            // Reset so a later delete starts from the first device again.
            deleteDevicePosition = 0;
            goMainActivity();

        } else {
            deleteDevicePosition++;
            message_send_deletegroupid();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters here as well as in destory; the listener is removed on both paths.
        BleLibApplication.getInstance().removeEventListener(this);
    }

    @Override
    public void performed(Event<String> event) {
        Log.e(TAG, "回调来了+++++++");
        String eventType = event.getType();
        switch (eventType) {
            //set device completed
            //delete group activity callback
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE":
                //设置完成
                if (Utils.isForeground(this, GroupSettingActivity.class.getName())) {
                    DeviceInfo eventInfo = ((MeshEvent) event).getDeviceInfo();
                    Log.e(TAG, "performed: 回调删除当前设备组成功" + eventInfo.groupAdrInt);
                    //do next action
                    performNextSetAction();
                } else {
                    Log.e(TAG, "performed: current activity is not show");
                }

                break;
          //set timeout, set fail
            case "com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL":
                Log.e(TAG, "performed: 回调发送指令超时失败" + deleteDevicePosition);
                // Send failures outside a delete are ignored.
                if(!deletingGroup){return;}
                // get device mac,improve prompts
                if(mCurrentGroupInfo.deviceInfos.size()==0){return;}
                // The failing device's MAC is shown, and the loop still moves on, so an
                // unreachable light does not block removal of the group.
                showToastMsg(mCurrentGroupInfo.deviceInfos.get(deleteDevicePosition).getMacAddress()+
                        getResources().getString(R.string.set_group_offline));
                //do next action
                performNextSetAction();
        }

    }
}
