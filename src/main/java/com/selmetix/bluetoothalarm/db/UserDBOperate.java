/*
 * Maps UserInfo objects to and from rows of the user table through the shared DBOperate held by
 * DataApplication, which must be opened first. initUserData seeds the table on first use, and the
 * ISCHOSE flag marks the profile that findInfo returns as the current one. Reads close their
 * cursor and fall back to an empty list or a new UserInfo rather than null.
 */
package com.selmetix.bluetoothalarm.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmetix.bluetoothalarm.bean.UserInfo;
import com.selmetix.bluetoothalarm.data.DataApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库直接操作
 */
public class UserDBOperate implements DBSources {


    /**
     * Seeds only when the table reads as empty, so calls after the first add nothing.
     */
    public static void initUserData() {
        List<UserInfo> userList = findUserList();
        if (userList != null && userList.size() != 0) {
            return;
        }
        // i runs from 1 to 5, giving five default profiles; only the first is flagged as chosen.
        for (int i = 1; i < 6; i++) {
            UserInfo userInfo = new UserInfo();
            if (i == 1) {
                userInfo.isChose = true;
            }

            insertInfo(userInfo);
        }
    }

    /**
     * USER_ID is left out so SQLite assigns it; returns that new id, or -1.
     */
    public static long insertInfo(UserInfo userInfo) {
        DataApplication application = DataApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put(USERNAME, userInfo.userName);
        values.put(USERHEIGHT, userInfo.userHeight);
        values.put(USERWEIGHT, userInfo.userWeight);
        values.put(USERSEX, userInfo.userSex);
        values.put(USERHEAD, userInfo.userHead);
        values.put(KTIME, userInfo.kTime);
        values.put(KDIFFICULTY, userInfo.kDifficulty);
        values.put(DMODE, userInfo.dMode);
        values.put(DTIME, userInfo.dTime);
        values.put(DINTENSITY, userInfo.dIntensity);
        // The boolean is stored as 1 or 0 in the integer column.
        values.put(ISCHOSE, userInfo.isChose ? 1 : 0);
        return application.dbOperate.insert(USERINFO_TABLE, values);
    }

    public static List<UserInfo> findUserList() {

        List<UserInfo> userList = new ArrayList<UserInfo>();
        DataApplication application = DataApplication.getInstance();
        String str = "";
        Cursor cursor = application.dbOperate.find(USERINFO_TABLE,
                userCondition, str, "");

        if (cursor == null) {

            return userList;
        }
        if (cursor.getCount() == 0) {

            cursor.close();

            return userList;
        }
        cursor.moveToFirst();
        // Walks every row and reads each column in userCondition by name, so the column order in
        // the projection does not matter.
        for (int i = 0; i < cursor.getCount(); i++) {
            UserInfo userInfo = new UserInfo();
            userInfo.userID = cursor.getString(cursor
                    .getColumnIndex(USER_ID));
            userInfo.userName = cursor.getString(cursor.getColumnIndex(USERNAME));
            userInfo.userHeight = cursor.getInt(cursor
                    .getColumnIndex(USERHEIGHT));
            userInfo.userWeight = cursor.getInt(cursor
                    .getColumnIndex(USERWEIGHT));
            userInfo.userSex = cursor.getInt(cursor.getColumnIndex(USERSEX));
            userInfo.userHead = cursor.getString(cursor
                    .getColumnIndex(USERHEAD));
            userInfo.kTime = cursor.getInt(cursor.getColumnIndex(KTIME));
            userInfo.kDifficulty = cursor.getInt(cursor.getColumnIndex(KDIFFICULTY));
            userInfo.dMode = cursor.getInt(cursor.getColumnIndex(DMODE));
            userInfo.dTime = cursor.getInt(cursor.getColumnIndex(DTIME));
            userInfo.dIntensity = cursor.getInt(cursor.getColumnIndex(DINTENSITY));
            // Any nonzero value counts as chosen.
            userInfo.isChose = cursor.getInt(cursor.getColumnIndex(ISCHOSE)) != 0;
            userList.add(userInfo);

            cursor.moveToNext();
        }
        cursor.close();
        return userList;
    }

    public static UserInfo findInfo() {
        DataApplication application = DataApplication.getInstance();
        // Picks the chosen profile; if none is flagged, the caller gets a new UserInfo that is not
        // stored in the table.
        String str = ISCHOSE + "= 1";
        Cursor cursor = application.dbOperate.find(USERINFO_TABLE,
                userCondition, str, "");

        if (cursor == null) {
            return new UserInfo();
        }
        if (cursor.getCount() == 0) {

            cursor.close();
            return new UserInfo();
        }
        // Only the first matching row is read; the query has no ordering.
        cursor.moveToFirst();
        UserInfo userInfo = new UserInfo();
        userInfo.userID = cursor.getString(cursor
                .getColumnIndex(USER_ID));
        userInfo.userName = cursor.getString(cursor.getColumnIndex(USERNAME));
        userInfo.userHeight = cursor.getInt(cursor
                .getColumnIndex(USERHEIGHT));
        userInfo.userWeight = cursor.getInt(cursor
                .getColumnIndex(USERWEIGHT));
        userInfo.userSex = cursor.getInt(cursor.getColumnIndex(USERSEX));
        userInfo.userHead = cursor.getString(cursor
                .getColumnIndex(USERHEAD));
        userInfo.kTime = cursor.getInt(cursor.getColumnIndex(KTIME));
        userInfo.kDifficulty = cursor.getInt(cursor.getColumnIndex(KDIFFICULTY));
        userInfo.dMode = cursor.getInt(cursor.getColumnIndex(DMODE));
        userInfo.dTime = cursor.getInt(cursor.getColumnIndex(DTIME));
        userInfo.dIntensity = cursor.getInt(cursor.getColumnIndex(DINTENSITY));
        userInfo.isChose = cursor.getInt(cursor.getColumnIndex(ISCHOSE)) != 0;
        cursor.close();
        return userInfo;
    }

    public static boolean deleteInfo(UserInfo userInfo) {
        DataApplication application = DataApplication.getInstance();
        // The id is quoted as text and compared with the integer id column; returns false when no
        // row matched.
        String str = USER_ID + " = '" + userInfo.userID + "'";
        return application.dbOperate.delete(USERINFO_TABLE, str);
    }

    /**
     * Rewrites every column of the row whose id is userInfo.userID. It changes ISCHOSE only on
     * that row, so making another profile current also means updating the previously chosen one to
     * false, or findInfo may see two flagged rows.
     */
    public static boolean updateInfo(UserInfo userInfo) {
        DataApplication application = DataApplication.getInstance();
        ContentValues values = new ContentValues();
        values.put(USERNAME, userInfo.userName);
        values.put(USERHEIGHT, userInfo.userHeight);
        values.put(USERWEIGHT, userInfo.userWeight);
        values.put(USERSEX, userInfo.userSex);
        values.put(USERHEAD, userInfo.userHead);
        values.put(KTIME, userInfo.kTime);
        values.put(KDIFFICULTY, userInfo.kDifficulty);
        values.put(DMODE, userInfo.dMode);
        values.put(DTIME, userInfo.dTime);
        values.put(DINTENSITY, userInfo.dIntensity);
        values.put(ISCHOSE, userInfo.isChose ? 1 : 0);
        String str = USER_ID + "=" + "'" + userInfo.userID + "'";
        return application.dbOperate.update(USERINFO_TABLE, values, str);
    }
}
