/*
 * Classifies firmware type codes: whether a light is full-colour, whether the device is a Wi-Fi
 * module, and which device icon to show.
 */
package com.tellevan.bleFloodlight.utils;

import com.tellevan.bleFloodlight.R;

public class FwTypeUtil {

    /**
     * 是否是全彩灯
     * @param type type
     * @return  是否全彩灯
     */
    public static boolean isFullColor(int type) {
        return (type == 0x0101 || type == 0x0103 || type == 0x4101);
    }


    /**
     * 是 Wi-Fi module
     *
     * @param type
     * @return
     */
    public static boolean isWiFiDevice(int type) {
        // True only for the seven codes 0x1001 through 0x1007.
        switch (type) {
            case 0x1001:
            case 0x1002:
            case 0x1003:
            case 0x1004:
            case 0x1005:
            case 0x1006:
            case 0x1007:
                return true;
        }
        return false;
    }


    /**
     * 根据固件类型取设备图标
     * @param fwType
     * @return
     */
    public static int getDrawableResByFwType(int fwType) {
        switch (fwType) {
            case Constant.FLOODLIGHT:
            // Any type other than PLANTLIGHT, including FLOODLIGHT, gets the floodlight icon.
            default:
                return R.drawable.device_fgd;
            case Constant.PLANTLIGHT://传入PLANTLIGHT
                return R.drawable.device_lyzwd;
        }
    }
}
