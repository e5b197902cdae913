package com.selmetix.bluetoothalarm.bean;

/**
 * 用户基本信息
 */
public class UserInfo{
    /** 用户ID*/
    public String userID;
    /** 用户名*/
    public String userName;
    /** 用户头像*/
    public String userHead;
    /** 用户身高*/
    public int userHeight;
    /** 用户体重*/
    public int userWeight;
    /** 用户性别*/
    public int userSex;
    /** 用户是否选择使用（对比模式）*/
    public boolean isChose;
    /** 训练比赛模式轮数*/
    public int kTime;
    /** 训练难度*/
    public int kDifficulty;
    /** 运动模式*/
    public int dMode;
    /** 运动强度*/
    public int dIntensity;
    /** 运动时长*/
    public int dTime;
}
