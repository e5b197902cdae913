/*
 * Mutable holder for a device clock reading, with 24-hour and AM flags beside the date and time
 * fields.
 */
package com.selmetix.bluetoothalarm.bean;

/**
 * 设备时间
 */
public class TimeInfo {
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int week;
    public boolean is24h;
    public boolean isAm;
}
