/*
 * Static helpers that build BLE command frames for one light or one group and hand them to
 * IBleManage.writeData for sending. Each device helper converts the TableDevice unicast address
 * with ActivityUtils.toBytes and passes it, usually with its length, to a BleCommand builder.
 * Group commands use a 2-byte group number as the address, and timer commands take the address
 * from a ScheduleVo. The native methods declared at the end only return frames, so their callers
 * must send the result themselves. The class holds no state, so calls may come in any order.
 */
package com.tellevan.bleFloodlight.ble;

import com.example.blelibrary.ble.BleCommand;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.blelibrary.utils.BleUtils;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.socks.library.KLog;

import java.nio.ByteOrder;

public class BleCommandImp {
    static {
        // Both native libraries are loaded when the class is first initialised, before any native
        // method here can be called; if either library is missing, initialisation fails and no
        // helper in this class can be used.
        System.loadLibrary("Ble");
        System.loadLibrary("native-lib");
    }

    /**
     * 删除设备(数据发送)
     */
    public static void getDeleteDeviceData(TableDevice tableDevice, IBleManage iBleManage) {
        byte[] unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // The converted address goes in with its own length, because the builder takes the array
        // and its length as separate arguments.
        iBleManage.writeData(BleCommand.getDeleteDeviceData(unicastData, unicastData.length));

    }

    /**
     * 获取设备状态(数据发送)
     */
    public static void getDeviceStateData(TableDevice tableDevice, IBleManage iBleManage) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // The length argument here is the constant 2, where the other helpers pass
        // unicastData.length.
        byte[] bytes = BleCommand.getDeviceStateData(unicastData, 2);
        // The frame is logged as hex before it is written, so the log shows exactly what was
        // queued.
        LogUtils.i("getDeviceStateData====================>\n" + Arrays.bytesToHexString(bytes, null));
        iBleManage.writeData(bytes);
    }



    /**
     * The on/off, lightness, cct, gm_test and transition_time values go to the builder unchanged,
     * with no range check in this method.
     */
    public static void getSetDeviceStateData(TableDevice tableDevice, IBleManage iBleManage,int onoff,int lightness,int cct,int gm_test,int transition_time) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        iBleManage.writeData( BleCommand.getSetLightParamsInfoData(unicastData, unicastData.length, onoff, lightness, cct, gm_test, transition_time));
    }

    /**
     * 获取设置群组状态
     */
    public static void getSetGroupStateData(IBleManage iBleManage, int groupNum,int onoff,int lightness,int cct,int gm_test,int transition_time) {
        byte[] unicastData;
        // The group number is encoded as two big-endian bytes and used in place of a unicast
        // address; for example groupNum 5 becomes {0x00, 0x05}, and 0x0102 becomes {0x01, 0x02}.
        unicastData = BleUtils.integer2Bytes(groupNum, 2, ByteOrder.BIG_ENDIAN);
        byte[] data = BleCommand.getSetLightParamsInfoData(unicastData, unicastData.length, onoff, lightness, cct, gm_test, transition_time);
        KLog.a( " ============> " +  Arrays.bytesToHexString(data, null));
        iBleManage.writeData(data);
    }

    /**
     * 获取设备灯延时关闭数据
     */
    public static void getLightDelayOffData(TableDevice tableDevice, IBleManage iBleManage) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        iBleManage.writeData(BleCommand.getLightDelayOffData(unicastData, unicastData.length, false));
    }

    /**
     * 取消灯延时关闭数据
     */
    public static void cancelLightDelayOffData(TableDevice tableDevice, IBleManage iBleManage) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        iBleManage.writeData(BleCommand.cancelLightDelayOffData(unicastData, unicastData.length, false));
    }

    /**
     * 设置灯延时关闭数据
     */
    public static void setLightDelayOffData(TableDevice tableDevice, IBleManage iBleManage, byte[] uartparams) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // uartparams.length is read here, so a null uartparams throws NullPointerException before
        // anything is written.
        byte[] sendData = BleCommand.setLightDelayOffData(unicastData, unicastData.length, false, uartparams, uartparams.length);
        Arrays.bytesToHexString(sendData,"");
        iBleManage.writeData(sendData);
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfoData(TableDevice tableDevice, IBleManage iBleManage, String uartparams) {
        byte[] unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // The parameter string goes through the same ActivityUtils.toBytes conversion as the
        // address, and its byte length is passed alongside it.
        byte[] params = ActivityUtils.toBytes( uartparams);
        iBleManage.writeData(BleCommand.getDeviceInfoData(unicastData, unicastData.length, params, params.length));
    }

    /**
     * 获取分组数据,群组的添加和删除
     */
    public static void getEditGroupData(TableDevice tableDevice, IBleManage iBleManage,int group_ids, int uartparams) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // The group id and uartparams are passed to the builder as plain ints, with no byte
        // conversion in this method.
        iBleManage.writeData(BleCommand.getEditGroupData(unicastData, unicastData.length, group_ids, uartparams));
    }

    /**
     * 对时
     */
    public static void genSyncTimeData(TableDevice tableDevice, IBleManage iBleManage, byte[] uartparams) {
        byte[] unicastData;
        unicastData = ActivityUtils.toBytes(tableDevice.getUnicast_address());
        // As with the delay-off helper, a null uartparams fails on .length before any write.
        iBleManage.writeData(BleCommand.genSyncTimeData(unicastData, unicastData.length, uartparams, uartparams.length));
    }

    /**
     * 单个设备定时器设置
     */
    public static void getSetSingleSchedulerData(IBleManage iBleManage,ScheduleVo vo) {
        // Every field of the timer frame is read from the ScheduleVo, so the caller must fill the
        // address, timer index, week bytes, week length, time, on/off flag and scene id first.
        byte[] ucastData = vo.getUnicastData();
        int ucastLen = vo.getUnicastLen();
        int timerId = vo.getIndex();
        byte[] week = vo.getWeeks();
        int repeatDay = vo.getWeekLen();
        int timeInterval = vo.getTime();
        boolean isTurnOn = vo.isOnoff();
        int sceneId = vo.getScene_id();
        iBleManage.writeData(BleCommand.getSetSingleSchedulerData(ucastData, ucastData.length, timerId,week, repeatDay, timeInterval, isTurnOn, sceneId));
    }

    /**
     * 删除单个设备定时器
     */
    public static void getDeleteSingleSchedulerData(IBleManage iBleManage, ScheduleVo vo, int index) {
        byte[] ucastData = vo.getUnicastData();
        // The timer to delete is taken from the index argument, not from vo.getIndex().
        iBleManage.writeData(BleCommand.getDeleteSingleSchedulerData(ucastData, ucastData.length, index));
    }

    /**
     * 群组定时器设置
     */
    public static void getSetGroupSchedulerData(IBleManage iBleManage, ScheduleVo vo) {
        byte[] ucastData = vo.getUnicastData();
        int groupControlRange = vo.getUnicastLen();
        int groupNum = vo.getGroup_num();
        int timerId = vo.getIndex();
        byte[] week = vo.getWeeks();
        int repeatDay = vo.getWeekLen();
        int timeInterval = vo.getTime();
        boolean isTurnOn = vo.isOnoff();
        int sceneId = vo.getScene_id();
        // The group number is sent as a separate argument next to the address bytes taken from the
        // ScheduleVo.
        iBleManage.writeData(BleCommand.getSetGroupSchedulerData(ucastData, ucastData.length, groupNum, timerId, week, repeatDay, timeInterval, isTurnOn, sceneId));
    }

    /**
     * 获取Netkey上传数据
     */
    public static native byte[] getNetkeyData(byte[] preNetkey, int len);

    /**
     * Like the other native methods in this class, this returns a frame built inside the loaded
     * libraries instead of through BleCommand.
     */
    public static native byte[] getDefaultNetkeyData();

    /**
     * 获取本地Netkey计算结果
     */
    public static native byte[] getLocalNetkeyCRC32Data(byte[] localnetkey, int len);

    /**
     * 获取添加设备数据
     */
    public static native byte[] getAddDeviceData(byte[] crc32, int len, byte[] netkey, int netkey_len);

    /**
     * 开始固件升级数据
     */
    public static native byte[] getBeginUpgradeData(byte[] ucastData, int ucast_len, int packet_index, int packet_num, int is_update_filter, int is_update_bin, int mesh_address);

    /**
     * 生成固件包数据
     */
    public static native byte[] genBinPacketData(byte[] ucastData, int ucastLen, int uart_lens, int seq_num, byte[] uartparams, int u_len);


    /**
     * 固件升级结束数据
     */
    public static native byte[] genEndUpgradeBinData(byte[] ucastData, int ucast_len, int mesh_address);

    /**
     * 删除群组定时器
     */
    public static native byte[] getDeleteGroupSchedulerData(byte[] ucastData, int ucast_len, int group_num, int time_id);

    /**
     * The state, mesh address and is_real values are passed as plain ints into native code, and
     * the frame is returned without being written.
     */
    public static native byte[] genSwitchFirmwareData(byte[] ucastData, int ucast_len, int state, int mesh_addres, int is_real);
}
