package com.selmetix.bluetoothalarm.bean;

/**
 * 运动数据实体类
 */
public class DrillInfo {
    /** 本地运动记录ID*/
    public String drillID;
    /** 用户ID*/
    public String userID;
    /** 运动时间-时间戳*/
    public int time;
    /** 运动类型*/
    public int type;
    /** 运动持续时长*/
    public int duration;
    /** 运动最大值*/
    public float highestMuscle;
    /** 运动均值*/
    public float avgMuscle;
    /** 运动变化值*/
    public float diff;
    /** 运动数据*/
    public float data;
    /** 运动得分*/
    public int score;
    /** 运动日期*/
    public String date;
}
