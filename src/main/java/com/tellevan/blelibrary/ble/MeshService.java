/*
 * Android Service that owns one MeshController and turns app-level light commands into mesh
 * packets for it. onCreate stores the instance for getInstance, starts the controller and only
 * then broadcasts ACTION_SERVICE_CREATE, so listeners can issue commands as soon as they hear it.
 * Most command methods return false on a null target, build a byte array with a BleCommand builder
 * addressed by the device's shortMacAdr or the group's getGroupAdr(), and return the controller's
 * send result unchanged. A few group methods also write the new values into the DeviceInfo objects
 * cached in BleLibApplication's mesh. onDestroy idles the controller with disconnect before
 * broadcasting ACTION_SERVICE_DESTROY.
 */
package com.tellevan.blelibrary.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.UpdateInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.blelibrary.utils.BleUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MeshService extends Service {
    private static final String TAG = "MeshService";
    public static final String ACTION_SERVICE_CREATE = "ACTION_SERVICE_CREATE";
    public static final String ACTION_SERVICE_DESTROY = "ACTION_SERVICE_DESTROY";

    protected MeshController mMeshController;
    /**
     * Set only in onCreate, so getInstance returns null until the service has been created.
     */
    private static MeshService mThis;
    public static MeshService getInstance(){
        return mThis;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means the service cannot be bound; callers start it and then reach it
        // through getInstance.
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "-onCreate");
        mThis=this;
        // The controller must exist and be started before onServiceCreated broadcasts, because
        // receivers of ACTION_SERVICE_CREATE may call commands at once.
        mMeshController=new MeshController();
        mMeshController.start(getApplicationContext());
        onServiceCreated();
    }
    private void onServiceCreated() {
        Log.e(TAG,"onServiceCreated");
        Intent intent=new Intent();
        intent.setAction(ACTION_SERVICE_CREATE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG,"-onDestroy");
        if(mMeshController!=null){
            // The controller is told to disconnect before the destroy broadcast goes out.
            mMeshController.idle(true);
        }
        onServiceDestroyed();
    }
    private void onServiceDestroyed() {
        Intent intent=new Intent();
        intent.setAction(ACTION_SERVICE_DESTROY);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    public void startAddDeviceScan(){
        mMeshController.startAddDeviceScan();
    }
    public void startAddDevice(final DeviceInfo deviceInfo){
        mMeshController.startAddDevice(deviceInfo);
    }
    public void autoConnect(){
        mMeshController.autoConnect();
    }
    public void idle(boolean disconnect){
        mMeshController.idle(disconnect);
    }
    public void stopAndReconnnect(){
        idle(true);
        // The no-argument Handler uses the calling thread's Looper, so this must be called from a
        // thread that has one; autoConnect runs 2000 ms after idle(true) has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoConnect();
            }
        },2000);
    }
    public boolean getAllDeviceState(){
       // Queries state with a fixed two-byte address whose bytes are both 0xFF, passing the length
       // 2 explicitly.
       return sendMeshData(BleCommand.getDeviceStateData(new byte[]{(byte)0xFF,(byte)0xFF},2));
    }
    public boolean startMeshOTA(DeviceInfo deviceInfo,byte[] data){
        if(deviceInfo==null||data==null)
            return false;
        // A true result only means the firmware was handed to the controller while it reported a
        // connected device, not that the update finished.
        if(!mMeshController.isConnectDevice())
            return false;
        Log.e(TAG,"startMeshOTA: unicastAddress"+deviceInfo.shortMacAdrInt+"firmware length"+data.length);
        mMeshController.startMeshOTA(deviceInfo,data);
        return true;
    }
    /**
     * The other version's form of startMeshOTA: the lamp given as an UpdateInfo.
     */
    public boolean startMeshOTA(UpdateInfo updateInfo, byte[] data) {
        // A null UpdateInfo becomes a null DeviceInfo, so the other overload's null check returns
        // false.
        return startMeshOTA(updateInfo == null ? null : updateInfo.toDeviceInfo(), data);
    }
    public boolean sendMeshData(byte[] data){
        return  mMeshController.sendMeshData(data);
    }
    public boolean setOnOff(DeviceInfo deviceInfo,int onOff){
        if(deviceInfo==null)
            return false;
        // On/off, brightness, color, CCT and scene all use getSetLightParamsInfoData and differ
        // only in which argument slot carries the value; here onOff goes in the first slot.
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,onOff,3,0,3,0,true);
        return  sendMeshData(data);

    }
    public boolean setGroupOnOff(GroupInfo groupInfo,int onOff){
        if(groupInfo==null)
            return false;
        // Unlike the other group setters, group on/off refuses a group whose local device list is
        // empty.
        if(groupInfo.deviceInfos.size()==0)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,onOff,3,0,3,0,true);
        return  sendMeshData(data);

    }

    public boolean setBrightness(DeviceInfo deviceInfo,int brightness){
        if(deviceInfo==null)
            return false;
        // Brightness is carried in the third argument slot.
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,3,0,brightness,3,0,true);
        return  sendMeshData(data);
    }

    public boolean setCountdownOff(DeviceInfo deviceInfo,int countdown){
        if(deviceInfo==null)
            return false;

        // The off moment is the current time-zone stamp plus countdown; Integer.toHexString drops
        // leading zeros, so the byte count varies, e.g. a sum of 1,600,000,000 gives the string
        // 5f5e1000, and timeStamp.length passes whatever hexToBytes produced.
        int time= BleUtils.getNowTimeZoneStamp()+countdown;
        byte[] timeStamp= Arrays.hexToBytes(Integer.toHexString(time));

        byte[] data=BleCommand.setLightDelayOffData(deviceInfo.shortMacAdr, deviceInfo.shortMacAdr.length, false,timeStamp,timeStamp.length);
        return  sendMeshData(data);
    }

    public boolean getCountdownOff(DeviceInfo deviceInfo){
        if(deviceInfo==null)
            return false;

        byte[] data=BleCommand.getLightDelayOffData(deviceInfo.shortMacAdr, deviceInfo.shortMacAdr.length, false);
        return  sendMeshData(data);
    }

    public boolean cancelCountdownOff(DeviceInfo deviceInfo){
        if(deviceInfo==null)
            return false;


        byte[] data=BleCommand.cancelLightDelayOffData(deviceInfo.shortMacAdr, deviceInfo.shortMacAdr.length, false);
        return  sendMeshData(data);
    }

    public boolean getDeviceSnMac(DeviceInfo deviceInfo,int type){
        if(deviceInfo==null)
            return false;

        // A single byte makes the byte order irrelevant; only the low 8 bits of type survive, e.g.
        // type 257 is sent as 1.
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put((byte)type);
        byte[] snOrMac=bb.array();
        byte[] data=BleCommand.getDeviceInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,snOrMac,snOrMac.length);
        return  sendMeshData(data);
    }

    public boolean startKickoutDevice(DeviceInfo deviceInfo){
        if(deviceInfo==null)
            return false;
        byte[] data=BleCommand.getDeleteDeviceData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length);
        return  sendMeshData(data);

    }

    public boolean setGroupBrightness(GroupInfo groupInfo, int brightness){
        if(groupInfo==null)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,3,0,brightness,3,0,true);
        return  sendMeshData(data);
    }

    public boolean setGroupCountdownOff(GroupInfo groupInfo,int countdown){
        if(groupInfo==null)
            return false;

        int time=BleUtils.getNowTimeZoneStamp()+countdown;
        byte[] timeStamp= Arrays.hexToBytes(Integer.toHexString(time));
        byte[] data=BleCommand.setLightDelayOffData(groupInfo.getGroupAdr(), groupInfo.getGroupAdr().length, false,timeStamp,timeStamp.length);
        if( sendMeshData(data)){
            // Only after a successful send, the group is looked up again through the application's
            // mesh by groupAdrInt, and each cached member's countdownInterval is set; a failed
            // send leaves local state untouched.
            for(DeviceInfo deviceInfo:BleLibApplication.getInstance().getMesh().getGroupByAddress(groupInfo.groupAdrInt).deviceInfos){
                deviceInfo.countdownInterval=countdown;
            }
            return  true;
        }
        return  false;

    }
    public boolean cancelGroupCountdownOff(GroupInfo groupInfo){
        if(groupInfo==null)
            return false;
        byte[] data=BleCommand.cancelLightDelayOffData(groupInfo.getGroupAdr(), groupInfo.getGroupAdr().length, false);
        return  sendMeshData(data);

    }
    public boolean setGroupColor(GroupInfo groupInfo,int color){
        if(groupInfo==null)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,3,3,0,0,color,true);
        return  sendMeshData(data);

    }
    public boolean setGroupCCT(GroupInfo groupInfo,int cct){
        if(groupInfo==null)
            return false;

        byte[] data=BleCommand.getSetLightParamsInfoData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,3,3,0,1,cct,true);
        return  sendMeshData(data);
    }
    public boolean setGroupScene(GroupInfo groupInfo,int scene){
        if(groupInfo==null)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,3,3,0,2,scene,true);
        return  sendMeshData(data);
    }
    public boolean setColor(DeviceInfo deviceInfo,int color){
        if(deviceInfo==null)
            return false;
        // Color, CCT and scene put 0, 1 or 2 in the fourth slot and the value in the fifth.
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,3,3,0,0,color,true);
        return  sendMeshData(data);
    }
    public boolean setFadeDuration(DeviceInfo deviceInfo,int fade){
        if(deviceInfo==null||fade<0)
            return false;
        byte[] data=BleCommand.getSetLightFadeDurationData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,fade,false);
        // Negative fade values are rejected, and this command goes through sendMeshData2 instead
        // of sendMeshData.
        return  mMeshController.sendMeshData2(data);
    }
    public boolean setColorAndBrightness(DeviceInfo deviceInfo,int color,int brightness){
        if(deviceInfo==null)
            return false;
        // Brightness and color are sent in one packet with the last flag false, also through
        // sendMeshData2.
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,3,0,brightness,0,color,false);
        return  mMeshController.sendMeshData2(data);
    }
    public boolean setCCT(DeviceInfo deviceInfo,int cct){
        if(deviceInfo==null)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,3,3,0,1,cct,true);
        return  sendMeshData(data);
    }
    public boolean setScene(DeviceInfo deviceInfo,int scene){
        if(deviceInfo==null)
            return false;
        byte[] data=BleCommand.getSetLightParamsInfoData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,3,3,0,2,scene,true);
        return  sendMeshData(data);
    }
    public boolean setGroup(byte[] deviceAdr,int addOrDel,int groupAdr){
        if(deviceAdr==null)
            return false;
        // Takes a raw device address; addOrDel and groupAdr are passed through unchecked.
        byte[] data=BleCommand.getEditGroupData(deviceAdr,deviceAdr.length,addOrDel,groupAdr);
        return  sendMeshData(data);
    }
    public boolean setSchedule(DeviceInfo deviceInfo, int index, int time, byte[] weekMarr, boolean requestAck, int sceneId){
        if(deviceInfo==null)
            return false;
        // weekMarr must be non-null because its length is read; index is sent exactly as given.
        byte[] data=BleCommand.getSetSingleSchedulerData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,index,weekMarr,weekMarr.length,time,requestAck,sceneId);
        return  sendMeshData(data);
    }
    public boolean setSchedule(DeviceInfo deviceInfo,SchedulerInfo schedule){
        if(deviceInfo==null||schedule==null)
            return false;
        // The SchedulerInfo index is shifted by one before sending, so index 0 goes out as 1.
        int appIndex=schedule.index+1;
        // The table maps each day value to itself, so every entry of schedule.weekMarr must be 0
        // to 6; e.g. days [1,3,5] become bytes {1,3,5}, and a 7 throws
        // ArrayIndexOutOfBoundsException.
        byte[] weekMarr={0,1,2,3,4,5,6};
        byte[] weekMarr_dest=new byte[schedule.weekMarr.size()];
        for(int i=0;i<schedule.weekMarr.size();i++){
            weekMarr_dest[i]=weekMarr[schedule.weekMarr.get(i)];
        }

        // Minutes since midnight, e.g. 7:30 gives 450.
        int time=schedule.hour*60+schedule.minute;
        boolean requestAck;
        // opType 0 sends without an ack request; any other value requests one.
        requestAck=schedule.opType==0?false:true;
        int sceneId=schedule.sceneId;
        byte[] data=BleCommand.getSetSingleSchedulerData(
                deviceInfo.shortMacAdr,
                deviceInfo.shortMacAdr.length,
                appIndex,
                weekMarr_dest,
                weekMarr_dest.length,
                time,
                requestAck,
                sceneId
        );
        return  sendMeshData(data);
    }
    public boolean deleteSchdule(DeviceInfo deviceInfo, int index){
        if(deviceInfo==null)
            return false;
        byte[] data=BleCommand.getDeleteSingleSchedulerData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length,index);
        return  sendMeshData(data);
    }
    public boolean deleteGroupSchdule(GroupInfo groupInfo,int index){
        if(groupInfo==null)
            return false;
        DeviceInfo connectedInfo=mMeshController.getConnectedDeviceInfo();
        if(connectedInfo==null)
            return false;
        // When the connected device is not in this group, the first mesh device whose getOnOff()
        // is not -1 is taken instead; the chosen device only decides whether to send, since the
        // packet is still addressed to the group.
        if(connectedInfo.groupAdrInt!=groupInfo.groupAdrInt){
            // fall back to the first mesh device that reports a state
            boolean ok=false;
            for(DeviceInfo deviceInfo:BleLibApplication.getInstance().getMesh().devices){
                if(deviceInfo.getOnOff()==-1)
                    continue;
                connectedInfo=deviceInfo;
                ok=true;
                break;
            }
            if(!ok){
                connectedInfo=null;
            }

        }

        if(connectedInfo==null)
            return false;
        // The third argument is the byte at index 1 of the group address.
        byte[] data=BleCommand.getDeleteGroupSchedulerData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,groupInfo.getGroupAdr()[1],index);
        return sendMeshData(data);

    }
    public boolean setGroupSchedule(GroupInfo groupInfo, int index, int time, byte[] weekMarr, boolean requestAck, int sceneId){
        if(groupInfo==null)
            return false;
        DeviceInfo connectedInfo=mMeshController.getConnectedDeviceInfo();
        if(connectedInfo==null)
            return false;
        if(connectedInfo.groupAdrInt!=groupInfo.groupAdrInt){
            // fall back to the first mesh device that reports a state
            boolean ok=false;
            for(DeviceInfo deviceInfo:BleLibApplication.getInstance().getMesh().devices){
                if(deviceInfo.getOnOff()==-1)
                    continue;
                connectedInfo=deviceInfo;
                ok=true;
                break;
            }
            if(!ok){
                connectedInfo=null;
            }

        }

        if(connectedInfo==null)
            return false;
        // Needs a non-null weekMarr; the group-address byte at index 1 is passed separately, as in
        // the delete form.
        byte[] data=BleCommand.getSetGroupSchedulerData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,groupInfo.getGroupAdr()[1],index,weekMarr,weekMarr.length,time,requestAck,sceneId);
        return sendMeshData(data);

    }
    public boolean setGroupSchedule(GroupInfo groupInfo, SchedulerInfo schedule){
        if(groupInfo==null||schedule==null){
            return false;
        }
        // The index shift, day mapping, minute count and ack choice match the per-device overload
        // and are computed before the connection check.
        int appIndex=schedule.index+1;
        byte[] weekMarr={0,1,2,3,4,5,6};
        byte[] weekMarr_dest=new byte[schedule.weekMarr.size()];
        for(int i=0;i<schedule.weekMarr.size();i++){
            weekMarr_dest[i]=weekMarr[schedule.weekMarr.get(i)];
        }

        int time=schedule.hour*60+schedule.minute;
        boolean requestAck;
        requestAck=schedule.opType==0?false:true;
        int sceneId=schedule.sceneId;

        DeviceInfo connectedInfo=mMeshController.getConnectedDeviceInfo();
        if(connectedInfo==null)
            return false;
        if(connectedInfo.groupAdrInt!=groupInfo.groupAdrInt){
            // fall back to the first mesh device that reports a state
            boolean ok=false;
            for(DeviceInfo deviceInfo:BleLibApplication.getInstance().getMesh().devices){
                if(deviceInfo.getOnOff()==-1)
                    continue;
                connectedInfo=deviceInfo;
                ok=true;
                break;
            }
            if(!ok){
                connectedInfo=null;
            }

        }

        if(connectedInfo==null)
            return false;
        byte[] data=BleCommand.getSetGroupSchedulerData(
                groupInfo.getGroupAdr(),
                groupInfo.getGroupAdr().length,
                groupInfo.getGroupAdr()[1],
                appIndex,
                weekMarr_dest,
                weekMarr_dest.length,
                time,
                requestAck,
                sceneId
        );

        return  sendMeshData(data);
    }
    public void onGetDIYSceneComplete(DeviceInfo deviceInfoTemp){
        mMeshController.onGetDIYSceneComplete(deviceInfoTemp);
    }
    public boolean setDIYScene(DeviceInfo deviceInfo,int speed,int[] colors_1){
        // The DIY scene for a single device is built and sent by the controller, which also gets
        // its null handling.
        return mMeshController.setDIYScene(deviceInfo,speed,colors_1);
    }
    public boolean setGroupDIYScene(GroupInfo groupInfo,int speed,int[] colors_1){
        if(groupInfo==null)
            return false;
        // each color is packed as three bytes: R, G, B
        byte[] colors =new byte[colors_1.length*3];
        for (int i = 0; i < colors_1.length; i++) {
            colors[i*3+0] = (byte) (colors_1[i]>>16&0xFF);
            colors[i*3+1] = (byte) (colors_1[i]>>8&0xFF);
            colors[i*3+2] = (byte) (colors_1[i]>>0&0xFF);
        }
        // The send result is kept for the return value, but the cache below is updated and saved
        // even when the send fails.
        boolean ok=sendMeshData(BleCommand.getSetDIYSceneData(groupInfo.getGroupAdr(),groupInfo.getGroupAdr().length,speed,colors,colors.length));
        String dataStr=Arrays.bytesToHexString(colors,"");
        ArrayList<String> dataList=new ArrayList<String>();
        // The hex string is cut into 6-character slices, one per color when each byte renders as
        // two hex characters.
        for (int i = 0; i < dataStr.length(); i=i+6) {
            dataList.add(dataStr.substring(i,i+6));
        }
        for(DeviceInfo deviceInfo:BleLibApplication.getInstance().getMesh().getGroupByAddress(groupInfo.groupAdrInt).deviceInfos){
            // Every member device receives the same list instance, so a change through one
            // device's diy_colors is seen by all of them.
            deviceInfo.diy_colors=dataList;
            deviceInfo.diy_scene_speed=speed;
        }
        // Persists the updated cache so the DIY colors and speed outlive the process.
        BleLibApplication.getInstance().saveLocalDevice();
        return ok;
    }
    public boolean getDIYScene(DeviceInfo deviceInfo){
        if(deviceInfo==null)
            return false;
        // Only sends the read request; nothing in this method waits for or handles the device's
        // reply.
        byte[] data=BleCommand.getDIYSceneData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length);
        return sendMeshData(data);

    }
}
