package com.selmetix.bluetoothalarm.bluetooth;

/**
 * Kinds of request or result a BluetoothEvent carries.
 */
public enum BluetoothType {

    /** 开始扫描 */
    SCAN ,

    /** 连接设备 */
    CONNECT,

    /** 断开连接 */
    DISCONNECT ,

    /** 终止扫描 */
    CANCLESCAN ,

    /** 设备向下位机发送数据 */
    WRITE ,

    /** 停止扫描 */
    STOPSCAN,

    BACKSCAN
}
