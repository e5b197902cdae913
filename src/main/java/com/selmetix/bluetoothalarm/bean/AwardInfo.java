/*
 * Plain holder that pairs a string award identifier with an integer award type.
 */
package com.selmetix.bluetoothalarm.bean;

public class AwardInfo{
    /** 奖品ID(唯一)*/
    public String awardID;
    /** 奖品类型*/
    public int awardType;
}
