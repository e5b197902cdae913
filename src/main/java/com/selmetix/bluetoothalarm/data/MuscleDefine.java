/*
 * Holds app-wide enums and constants: game types, game states, two logging switches fixed at
 * false, two device-type codes and string keys whose values equal their own field names.
 */
package com.selmetix.bluetoothalarm.data;

public class MuscleDefine
{
    /**
     * [动作类型]
     */
    public enum GameType {
        nihe,

        /**
         * 动作1
         */
        game1,

        /**
         * 动作2
         */
        game2
    }

    /**
     * [游戏状态]
     */
    public enum GameState {

        /**
         * 开始
         */
        start,

        /**
         * 暂停
         */
        pause,

        /**
         * 结束
         */
        end
    }
    /**
     * [是否打开蓝牙通信日志]*
     */
    public static final boolean ISTESTBLUETOOTh = false;


    /**
     * [是否打开IO日志]
     */
    public static final boolean ISTESTBLUETOOTHDATA = false;
    /**
     * Device types are plain int codes, 1 and 2, rather than an enum.
     */
    public static final int DEVICETYPE_WIND = 1;
    public static final int DEVICETYPE_OMNIHI5 = 2;
    public static final String IS_USER_DIRECT_NOT_COMPLETE = "IS_USER_DIRECT_NOT_COMPLETE";
    /**
     * These keys, unlike the ones above, are not final, so any code can reassign them at run time.
     */
    public static String WIND_SETTINGS_THRESHOLD = "WIND_SETTINGS_THRESHOLD";
    public static String WIND_SETTINGS_MAXNUM = "WIND_SETTINGS_MAXNUM";
    public static String WIND_SETTINGS_TIME = "WIND_SETTINGS_TIME";
    public static String WIND_SETTINGS_BGM = "WIND_SETTINGS_BGM";
    public static String WIND_SETTINGS_USER= "WIND_SETTINGS_USER";
    public static String GAMESCROE = "GAMESCROE";
    public static String GAMETYPE = "GAMETYPE";

}
