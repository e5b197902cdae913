/*
 * Opens or creates the database named in DBSources at DATABASE_VERSION. SQLiteOpenHelper calls
 * onCreate when the database is new and onUpgrade when the stored version is lower.
 */
package com.selmetix.bluetoothalarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper implements DBSources {
    private Context mContext;

    public DatabaseHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        //用户数据库简表
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and rebuilds both tables, so every user and drill row is lost on any version
        // increase.
        try {
            db.execSQL("DROP TABLE IF EXISTS " + USERINFO_TABLE);
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DRILL_TABLE);
            db.execSQL(CREATE_DRILL_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTables(SQLiteDatabase db) {
        // Both statements share one try, so if the first throws, the drill table is not created
        // and the error is only printed.
        try {
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL(CREATE_DRILL_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
