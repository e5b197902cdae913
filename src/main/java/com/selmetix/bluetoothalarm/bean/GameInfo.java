package com.selmetix.bluetoothalarm.bean;

import com.selmetix.bluetoothalarm.data.MuscleDefine;

/**
 * 游戏信息
 */
public class GameInfo {
    /** 游戏类型*/
    public MuscleDefine.GameType gameType;
    /** 游戏状态*/
    public MuscleDefine.GameState gameState;
    /** 游戏时长*/
    public int time;
    /** 游戏背景音乐*/
    public int bgmType;
    /** 游戏难度-最大值*/
    public int maxNum;
    /** 游戏难度-最小值*/
    public int minNum;
    /** 游戏模式*/
    public int modeType;
    /** 游戏模式-困难模式-阈值*/
    public int threshold;
    /** 游戏地图类型*/
    public int fishPath;
}
