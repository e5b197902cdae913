/*
 * Shared constants for the Bluetooth Low Energy link to the alarm device: one service UUID with
 * its write and notify characteristic UUIDs, and single-byte protocol values. COMMAND_START and
 * COMMAND_DEVICE fill the first two bytes of every frame that InstructionEntity.build() writes,
 * and the CMD_ values go in its command-code byte.
 */
package com.selmetix.bluetoothalarm.bluetooth;

public interface BluetoothConstants {
    /** 服务UUID */
    public static final String SERVICE_UUID = "69400001-b5a3-f393-e0a9-e50e24dcca99";

    /** 写事件特征UUID */
    public static final String WRITE_UUID = "69400002-b5a3-f393-e0a9-e50e24dcca99";
    /** 通知事件特征UUID */
    public static final String NOTIFY_UUID = "69400003-b5a3-f393-e0a9-e50e24dcca99";
    /**开始命令*/
    public static final byte COMMAND_START=0X7F;
    /**设备串口*/
    public static final byte COMMAND_DEVICE=(byte) 0xA6;
    /**结束命令*/
    public static final byte COMMAND_END=(byte) 0x55;

    /**获取设备SN*/
    public static final byte CMD_GET_DEVICE_SN=0X33;
    /**获取设备cbc*/
    public static final byte CMD_GET_DEVICE_CBC=0X35;
    /**设置设备闹钟模式*/
    public static final byte CMD_ALARM_SET_MODE=(byte)0xA0;
    /**获取设备模式*/
    public static final byte CMD_ALARM_GET_MODE=(byte)0xB0;
    /**设置设备闹钟时间*/
    public static final byte CMD_ALARM_SET_TIME=0X60;
    /**获取设备时间*/
    public static final byte CMD_ALARM_GET_TIME=0X70;
    /**闹钟信息ack*/
    public static final byte CMD_ALARM_ACK=0X50;
    /**设置某项闹钟*/
    public static final byte CMD_ALARM_SET_TIME_MODE=(byte)0x80;
    /**获取某项闹钟信息*/
    public static final byte CMD_ALARM_GET_TIME_MODE=(byte)0x90;
    /**获取以及闹钟信息*/
    public static final byte CMD_ALARM_GET_TIME_MODE_1=(byte)0x91;
    /**
     * The query codes run from 0x90 up to 0x97 in steps of one, so DataSendTools reaches each of
     * them as CMD_ALARM_GET_TIME_MODE plus an index from 0 to 7 instead of by these names.
     */
    public static final byte CMD_ALARM_GET_TIME_MODE_2=(byte)0x92;
    public static final byte CMD_ALARM_GET_TIME_MODE_3=(byte)0x93;
    public static final byte CMD_ALARM_GET_TIME_MODE_4=(byte)0x94;
    public static final byte CMD_ALARM_GET_TIME_MODE_5=(byte)0x95;
    public static final byte CMD_ALARM_GET_TIME_MODE_6=(byte)0x96;
    public static final byte CMD_ALARM_GET_TIME_MODE_7=(byte)0x97;
    /**闹钟复位*/
    public static final byte CMD_ALARM_REST=(byte)0xe0;
    /**继续闹钟*/
    public static final byte CMD_CONTINUE_DRILL = 0x3d;
}
