/*
 * Holds one alarm schedule: a start and an end alarm, each with an hour, a minute, an AM flag, a
 * seven-slot day array and a repeat-day enum id, plus a 24-hour flag shared by both. The static
 * helpers keep the two forms in step. idToStr expands an enum id into the day array, and nextID
 * steps an id to the following one in a fixed cycle.
 */
package com.selmetix.bluetoothalarm.bean;

/**
 * 闹钟设备周期类
 */
public class ScheduleInfo {
    /** 闹钟设备周期标识*/
    public int infoId;
    /** 是否24小时制*/
    public boolean is24;
    /** 开始闹钟选择时间*/
    public int shour;
    public int sminute;
    /**
     * Read only in 12-hour mode, where ScheduleAdapter uses it for the suffix; it is not derived
     * from shour.
     */
    public boolean issAm;
    /** 结束闹钟选择时间*/
    public int ehour;
    public int eminute;
    public boolean iseAm;

    /** 开始闹钟选择周期*/
    public int[] startSchedule = new int[7];
    /** 结束闹钟选择周期*/
    public int[] endSchedule = new int[7];

    /** 开始闹钟选择周期ID*/
    public DeviceInfo.SUBCMD_ALARM_TYPE_E startScheduleID;
    /** 结束闹钟选择周期ID*/
    public DeviceInfo.SUBCMD_ALARM_TYPE_E endScheduleID;

    /**
     * 根据ID拿到数据内容
     * @param mID 闹钟ID
     * @return 周期集合
     */
    public static int[] idToStr(DeviceInfo.SUBCMD_ALARM_TYPE_E mID){
        int[] str = new int[7];
        // A null id makes this switch throw NullPointerException; each of the sixteen members has
        // its own case.
        switch (mID){
            case SUBCMD_FUNC_NOT:
                // Slot order is Monday at index 0 through Sunday at index 6, matching the day
                // labels in ScheduleAdapter; all zeros means the alarm is off.
                str = new int[]{0,0,0,0,0,0,0};
                break;
            case MON_TUE_WED_THU_FRI_SAT_SUN:
                str = new int[]{1,1,1,1,1,1,1};
                break;
            case MON:
                str = new int[]{1,0,0,0,0,0,0};
                break;
            case TUE:
                str = new int[]{0,1,0,0,0,0,0};
                break;
            case WED:
                str = new int[]{0,0,1,0,0,0,0};
                break;
            case THU:
                str = new int[]{0,0,0,1,0,0,0};
                break;
            case FRI:
                str = new int[]{0,0,0,0,1,0,0};
                break;
            case SAT:
                str = new int[]{0,0,0,0,0,1,0};
                break;
            case SUN:
                str = new int[]{0,0,0,0,0,0,1};
                break;
            case MON_TUE_WED_THU_FRI:
                str = new int[]{1,1,1,1,1,0,0};
                break;
            case SAT_SUN:
                str = new int[]{0,0,0,0,0,1,1};
                break;
            case MON_TUE_WED_THU_FRI_SAT:
                str = new int[]{1,1,1,1,1,1,0};
                break;
            case MON_WED_FRI:
                // For example, MON_WED_FRI sets Monday, Wednesday and Friday, at indexes 0, 2 and
                // 4.
                str = new int[]{1,0,1,0,1,0,0};
                break;
            case TUE_THU_SAT:
                str = new int[]{0,1,0,1,0,1,0};
                break;
            case MON_TUE_WED:
                str = new int[]{1,1,1,0,0,0,0};
                break;
            case THU_FRI_SAT:
                str = new int[]{0,0,0,1,1,1,0};
                break;
        }

        // Each call returns a newly built array, so the caller may change it without affecting
        // later results.
        return str;
    }
    /**
     * 闹钟选择周期ID切换
     * @param mID 上一个周期ID
     * @return 下一个周期ID
     */
    public static DeviceInfo.SUBCMD_ALARM_TYPE_E nextID(DeviceInfo.SUBCMD_ALARM_TYPE_E mID){
        // Follows declaration order from 0x0 to 0xF and wraps from THU_FRI_SAT back to
        // SUBCMD_FUNC_NOT, so sixteen calls return to the starting id; SUN, for instance, steps to
        // MON_TUE_WED_THU_FRI.
        if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI_SAT_SUN;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI_SAT_SUN) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.TUE;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.TUE) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.WED;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.WED) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.THU;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.THU) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.FRI;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.FRI) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.SAT;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.SAT) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.SUN;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.SUN) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.SAT_SUN;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.SAT_SUN) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI_SAT;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI_SAT) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_WED_FRI;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_WED_FRI) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.TUE_THU_SAT;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.TUE_THU_SAT) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.MON_TUE_WED) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.THU_FRI_SAT;
        }else if(mID == DeviceInfo.SUBCMD_ALARM_TYPE_E.THU_FRI_SAT) {
            return DeviceInfo.SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT;
        }
        // Reached only for null, since every member has a branch above; the == comparisons do not
        // throw on null, so null yields the off id.
        return DeviceInfo.SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT;
    }
}
