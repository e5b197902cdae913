/*
 * Maps DrillInfo objects to and from rows of the drill table through the shared DBOperate held by
 * DataApplication, which must already be opened. Lookups, delete and update build their where
 * clause as text with the id written into it and pass it to DBOperate. Reading methods close their
 * cursor before returning. A null cursor or an empty result yields an empty list, zero or a new
 * DrillInfo rather than null.
 */
package com.selmetix.bluetoothalarm.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmetix.bluetoothalarm.bean.DrillInfo;
import com.selmetix.bluetoothalarm.data.DataApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库直接操作
 */
public class DrillDBOperate implements DBSources {

    /**
     * DRILLID is left out so SQLite assigns it; the returned value is that new id, or -1.
     */
    public static long insertInfo(DrillInfo drillInfo) {
        DataApplication application = DataApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put(USERID, drillInfo.userID);
        values.put(TYPE, drillInfo.type);
        values.put(TIME, drillInfo.time);
        values.put(HIGHESTMUSCLE, drillInfo.highestMuscle);
        values.put(AVGMUSCLE, drillInfo.avgMuscle);
        values.put(DURATION, drillInfo.duration);
        values.put(DIFF, drillInfo.diff);
        values.put(DATE, drillInfo.date);
        // Insert time in milliseconds; updateInfo does not write this column, so it keeps the
        // original insert time.
        values.put(INFODATE, System.currentTimeMillis());
        values.put(DATA, drillInfo.data);
        values.put(SCORE, drillInfo.score);
        return application.dbOperate.insert(DRILL_TABLE, values);
    }

    public static List<DrillInfo> findDrillList(String mUserId) {

        List<DrillInfo> drillList = new ArrayList<DrillInfo>();

        DataApplication application = DataApplication.getInstance();

        // The id goes in unquoted, for example "USERID = 3", and is compared with the integer
        // column directly.
        String str = USERID + " = " + mUserId;
        Cursor cursor = application.dbOperate.find(DRILL_TABLE,
                drillCondition, str, "");

        if (cursor == null) {

            return drillList;
        }
        if (cursor.getCount() == 0) {

            cursor.close();

            return drillList;
        }
        cursor.moveToFirst();
        // Only the drill id, user id, date, data, score, duration and type are read here; the
        // bean's other fields keep their defaults.
        for (int i = 0; i < cursor.getCount(); i++) {
            DrillInfo drillInfo = new DrillInfo();
            drillInfo.drillID = cursor.getString(cursor
                    .getColumnIndex(DRILLID));
            drillInfo.userID = cursor.getString(cursor.getColumnIndex(USERID));
            drillInfo.date = cursor.getString(cursor.getColumnIndex(DATE));
            drillInfo.data = cursor.getFloat(cursor.getColumnIndex(DATA));
            drillInfo.score = cursor.getInt(cursor.getColumnIndex(SCORE));
            drillInfo.duration = cursor.getInt(cursor
                    .getColumnIndex(DURATION));
            drillInfo.type = cursor.getInt(cursor.getColumnIndex(TYPE));
            drillList.add(drillInfo);
            cursor.moveToNext();
        }
        cursor.close();
        return drillList;
    }

    public static int scoreCount(String mUserId) {
        DataApplication application = DataApplication.getInstance();
        // Strictly greater than 80: for scores of 80, 81 and 95 the count is 2.
        String str = USERID + " = " + mUserId + " and " + SCORE + " >"
                + 80 + " ";
        // Replaces the full projection with one count column aliased scorecount, which is read
        // back by that name below; count(SCORE) skips rows whose SCORE is null.
        String[] drillCondition = {"count(" + SCORE + ") as scorecount"};
        Cursor cursor = application.dbOperate.find(DRILL_TABLE,
                drillCondition, str, "");
        if (cursor == null) {
            return 0;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("scorecount"));
        cursor.close();
        return count;
    }

    public static DrillInfo findInfo(String mUserId) {
        DataApplication application = DataApplication.getInstance();
        String str = USERID + " = " + mUserId;
        // Sorted by DRILLID descending, so the first row is the user's most recently inserted
        // record.
        Cursor cursor = application.dbOperate.find(DRILL_TABLE,
                drillCondition, str, DRILLID + " desc");

        if (cursor == null) {
            return new DrillInfo();
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return new DrillInfo();
        }
        cursor.moveToFirst();
        // Reads every column except INFODATE.
        DrillInfo drillInfo = new DrillInfo();
        drillInfo.drillID = cursor.getString(cursor
                .getColumnIndex(DRILLID));
        drillInfo.userID = cursor.getString(cursor.getColumnIndex(USERID));
        drillInfo.date = cursor.getString(cursor.getColumnIndex(DATE));
        drillInfo.data = cursor.getFloat(cursor.getColumnIndex(DATA));
        drillInfo.highestMuscle = cursor.getFloat(cursor.getColumnIndex(HIGHESTMUSCLE));
        drillInfo.diff = cursor.getInt(cursor.getColumnIndex(DIFF));
        drillInfo.time = cursor.getInt(cursor.getColumnIndex(TIME));
        drillInfo.avgMuscle = cursor.getFloat(cursor.getColumnIndex(AVGMUSCLE));
        drillInfo.score = cursor.getInt(cursor.getColumnIndex(SCORE));
        drillInfo.duration = cursor.getInt(cursor
                .getColumnIndex(DURATION));
        drillInfo.type = cursor.getInt(cursor.getColumnIndex(TYPE));
        cursor.close();
        return drillInfo;
    }

    public static boolean deleteInfo(DrillInfo drillInfo) {
        DataApplication application = DataApplication.getInstance();
        // The id is quoted as text; the integer affinity of DRILLID lets SQLite compare it as a
        // number. Returns false when nothing matched.
        String str = DRILLID + " = '" + drillInfo.drillID + "'";
        return application.dbOperate.delete(DRILL_TABLE, str);
    }

    /**
     * Overwrites every column except DRILLID and INFODATE on the row whose id equals
     * drillInfo.drillID; returns false if no row matched.
     */
    public static boolean updateInfo(DrillInfo drillInfo) {
        DataApplication application = DataApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put(USERID, drillInfo.userID);
        values.put(TYPE, drillInfo.type);
        values.put(DURATION, drillInfo.duration);
        values.put(TIME, drillInfo.time);
        values.put(HIGHESTMUSCLE, drillInfo.highestMuscle);
        values.put(AVGMUSCLE, drillInfo.avgMuscle);
        values.put(DIFF, drillInfo.diff);
        values.put(DATE, drillInfo.date);
        values.put(DATA, drillInfo.data);
        values.put(SCORE, drillInfo.score);
        String str = DRILLID + "=" + "'" + drillInfo.drillID + "'";
        return application.dbOperate.update(DRILL_TABLE, values, str);
    }
}
