/*
 * Integer message codes 1 to 4 for connect success, connect failure, message read and message
 * write.
 */
package com.tellevan.bleFloodlight.bluetooth;

public class BluetoothChat {
    /**
     * 连接成功
     */
    public static final int CONNECT_SUCESSFULL = 1;
    /**
     * 连接失败
     */
    public static final int CONNECT_FAIL = 2;
    /**
     * 消息读取
     */
    public static final int MESSAGE_READ = 3;
    /**
     * 消息写入
     */
    public static final int MESSAGE_WRITE = 4;

}
