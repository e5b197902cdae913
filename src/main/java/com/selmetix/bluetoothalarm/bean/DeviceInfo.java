/*
 * Describes one scanned Bluetooth device with its connection, version and clock state, and defines
 * two enums that translate the device's integer alarm codes. Each enum gives its members a fixed
 * code, readable through getValue. An int valueOf overload turns a received code back into a
 * member and falls back to the zero-valued member for any code it does not know.
 */
package com.selmetix.bluetoothalarm.bean;

import com.polidea.rxandroidble2.scan.ScanResult;

/**
 * 设备信息
 */
public class DeviceInfo {
    /** 设备名*/
    public String deviceName;
    /** 设备地址-即识别码*/
    public String deviceSN;
    /** 蓝牙设备类型*/
    public int type;
    /** 是否选择设备*/
    public boolean ischosed;
    /** 是否已经连接设备*/
    public boolean isConnected;
    /** 设备版本*/
    public String deviceVersion;
    /** 设备版本号*/
    public int deviceVersionCode;
    /** 序列码-唯一表示码*/
    public String deviceSerialCode;
    /** 设备图片地址*/
    public String deviceImageUrl;
    /** 扫描设备信息*/
    public ScanResult scanResult;

    /** 设备时间*/
    public TimeInfo timeInfo;

    /** 手环操作设置*/
    public SUBCMD_ALARM_OPERATE_E operateType;

    /**
     * 手环操作设置
     */
    public enum SUBCMD_ALARM_OPERATE_E {
        /**
         * 未知操作(默认值)
         */
        SUBCMD_FUNC_NOT_1(0x0),
        //0xA0
        AUTO(160),
        //0xA1
        OFF(161),
        //0xA2
        ON(162);
        /**
         * Code for this operation, fixed per member at declaration.
         */
        private final int value;
        SUBCMD_ALARM_OPERATE_E(int value){
            this.value = value;
        }
        /**
         * Overloads the compiler-made valueOf(String) and takes a raw code instead. Only 160, 161
         * and 162 match, so for every member valueOf(m.getValue()) returns m, including the
         * default, whose code 0 falls through.
         */
        public static SUBCMD_ALARM_OPERATE_E valueOf(int varlue){
            switch (varlue){
                case 160:
                    return AUTO;
                case 161:
                    return OFF;
                case 162:
                    return ON;
            }
            // Any other code, such as 0 or 200, lands here.
            return SUBCMD_FUNC_NOT_1;
        }

        /**
         * Returns the code set in the constructor, for example 162 for ON.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * 闹钟类型-开始/结束 ID
     */
    public enum SUBCMD_ALARM_TYPE_E {

        /**
         * 闹钟功能未开启,不响
         */
        SUBCMD_FUNC_NOT(0x0),

        /**
         * 闹钟功能开启,每天响-周一到周日
         */
        MON_TUE_WED_THU_FRI_SAT_SUN(0x1),

        /**
         * 闹钟功能开启,周一响,其余不响
         */
        MON(0x2),

        /**
         * 闹钟功能开启,周二响,其余不响
         */
        TUE(0x3),

        /**
         * 闹钟功能开启,周三响,其余不响
         */
        WED(0x4),

        /**
         * 闹钟功能开启,周四响,其余不响
         */
        THU(0x5),

        /**
         * 闹钟功能开启,周五响,其余不响
         */
        FRI(0x6),

        /**
         * 闹钟功能开启,周六响,其余不响
         */
        SAT(0x7),

        /**
         * 闹钟功能开启,周日响,其余不响
         */
        SUN(0x8),

        /**
         * 闹钟功能开启,周一到周五响,周六周日不响
         */
        MON_TUE_WED_THU_FRI(0x9),

        /**
         * 闹钟功能开启,周六周日响,其余不响
         */
        SAT_SUN(0xA),

        /**
         * 闹钟功能开启,周一到周六响,周日不响
         */
        MON_TUE_WED_THU_FRI_SAT(0xB),

        /**
         * 闹钟功能开启,周一,周三,周五响,其余不响
         */
        MON_WED_FRI(0xC),

        /**
         * 闹钟功能开启,周二,周四,周六响,其余不响
         */
        TUE_THU_SAT(0xD),

        /**
         * 闹钟功能开启,周一,周二,周三响,其余不响
         */
        MON_TUE_WED(0xE),

        /**
         * 闹钟功能开启,周四,周五,周六响,其余不响
         */
        THU_FRI_SAT(0xF);

        /**
         * Repeat-day code. Declaration order runs from 0x0 to 0xF, the same order
         * ScheduleInfo.nextID follows.
         */
        private final int value;
        SUBCMD_ALARM_TYPE_E(int value){
            this.value = value;
        }
        /**
         * Each case returns the member whose code equals the input, for example 10 gives SAT_SUN,
         * so decoding getValue() always returns the same member.
         */
        public static SUBCMD_ALARM_TYPE_E valueOf(int varlue){
            switch (varlue){
                case 1:
                    return MON_TUE_WED_THU_FRI_SAT_SUN;
                case 2:
                    return MON;
                case 3:
                    return TUE;
                case 4:
                    return WED;
                case 5:
                    return THU;
                case 6:
                    return FRI;
                case 7:
                    return SAT;
                case 8:
                    return SUN;
                case 9:
                    return MON_TUE_WED_THU_FRI;
                case 10:
                    return SAT_SUN;
                case 11:
                    return MON_TUE_WED_THU_FRI_SAT;
                case 12:
                    return MON_WED_FRI;
                case 13:
                    return TUE_THU_SAT;
                case 14:
                    return MON_TUE_WED;
                case 15:
                    return THU_FRI_SAT;
            }
            // 0, negative codes and anything above 15 all map to the not-enabled member.
            return SUBCMD_FUNC_NOT;
        }

        /**
         * Returns the code set in the constructor, for example 0xA for SAT_SUN.
         */
        public int getValue() {
            return value;
        }
    }
}
