/*
 * Fixes the database file name, the schema version, both table names, every column name, the
 * column lists used as query projections and the CREATE TABLE statements that DatabaseHelper runs.
 * The helpers read columns by name through getColumnIndex, so the order of a projection array need
 * not match its CREATE statement. Every column a helper reads must still appear in the projection
 * it passes.
 */
package com.selmetix.bluetoothalarm.db;

public interface DBSources {

    public static final String DATABASE_NAME = "WIND_USER.db";
    /**
     * Raising this makes DatabaseHelper.onUpgrade drop and recreate both tables, discarding stored
     * rows; a schema change needs the bump because the create statements run only on a new
     * database.
     */
    public static final int DATABASE_VERSION = 5;
    public static final String USERINFO_TABLE = "UserInfo";
    public static final String DRILL_TABLE = "DrillInfo";

    /**
     * 用户信息表
     */
    public static final String USER_ID = "id";
    public static final String USERNAME = "USERNAME";
    public static final String USERHEIGHT = "USERHEIGHT";
    public final static String USERWEIGHT = "USERWEIGHT";
    public final static String USERSEX = "USERSEX";
    public final static String USERHEAD = "USERHEAD";
    public final static String KTIME = "KTIME";
    public final static String KDIFFICULTY = "KDIFFICULTY";
    public final static String DMODE = "DMODE";
    public final static String DTIME = "DTIME";
    public static final String DINTENSITY = "DINTENSITY";
    /**
     * Stored as integer 1 or 0; UserDBOperate.findInfo selects the row where it equals 1.
     */
    public static final String ISCHOSE = "ISCHOSE";

    /**
     * Projection for user queries; a new user column must be added here as well as to
     * CREATE_USER_TABLE, or getColumnIndex returns -1 for it.
     */
    public static final String[] userCondition = {USER_ID, USERNAME,
            USERHEIGHT, USERWEIGHT, USERSEX, USERHEAD, KTIME,
            KDIFFICULTY, DMODE, DTIME, DINTENSITY, ISCHOSE};


    /**
     * Expands to "create table UserInfo(id integer primary key autoincrement,USERNAME
     * varchar(30), USERHEAD  text, ..." so SQLite assigns id on insert.
     */
    public static final String CREATE_USER_TABLE = "create table "
            + USERINFO_TABLE
            + "("
            + USER_ID
            + " integer primary key autoincrement,"
            + USERNAME
            + "  varchar(30), "
            + USERHEAD
            + "  text, "
            + USERHEIGHT
            + "  integer, "
            + USERWEIGHT
            + "  integer, "
            + USERSEX
            + "  integer, "
            + KTIME
            + "  integer, "
            + KDIFFICULTY
            + "  integer, "
            + DMODE
            + "  integer, "
            + DTIME
            + "  integer, " + ISCHOSE + "  integer, " + DINTENSITY
            + " integer)";


    /**
     * 锻炼记录表
     */
    public static final String DRILLID = "DRILLID";
    /**
     * Holds a user id as an integer; findDrillList, scoreCount and findInfo in DrillDBOperate
     * filter on it.
     */
    public static final String USERID = "USERID";
    public static final String TYPE = "TYPE";
    public static final String DATA = "DATA";
    public static final String DIFF = "DIFF";
    public static final String TIME = "TIME";
    public static final String HIGHESTMUSCLE = "HIGHESTMUSCLE";
    public static final String AVGMUSCLE = "AVGMUSCLE";
    public static final String DURATION = "DURATION";
    public static final String DATE = "DATE";
    /**
     * DrillDBOperate fills this with System.currentTimeMillis() at insert time, kept in a double
     * column.
     */
    public static final String INFODATE = "INFODATE";
    public static final String SCORE = "SCORE";

    /**
     * Projection for drill queries; as with userCondition, a column read by name must be listed
     * here.
     */
    public static final String[] drillCondition = {DRILLID, USERID, TYPE,
            DATA, DIFF, TIME, HIGHESTMUSCLE,
            AVGMUSCLE, DURATION, DATE, INFODATE, SCORE};
    /**
     * DATA, HIGHESTMUSCLE and AVGMUSCLE are float columns, DATE is text, and DRILLID is assigned
     * by SQLite on insert.
     */
    public static final String CREATE_DRILL_TABLE = "create table "
            + DRILL_TABLE
            + "("
            + DRILLID
            + " integer primary key autoincrement,"
            + USERID
            + "  integer, "
            + TYPE
            + "  integer, "
            + TIME
            + "  integer, "
            + DURATION
            + "  integer, "
            + DIFF
            + "  integer, "
            + DATA
            + "  float, "
            + HIGHESTMUSCLE
            + "  float, "
            + AVGMUSCLE
            + "  float, "
            + DATE
            + "  text, "
            + INFODATE
            + "  double, "
            + SCORE + " integer)";
}
