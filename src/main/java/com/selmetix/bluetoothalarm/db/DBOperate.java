/*
 * Holds one writable SQLite connection, obtained from DatabaseHelper in open(), and offers thin
 * insert, delete, query and update wrappers over it to the table helpers in this package. open()
 * must run before any other call, because until then the database field is null. Each wrapper
 * catches any exception, prints it and returns a fallback (-1, false or null) instead of throwing.
 * Where clauses go in with no bind arguments, so callers write the values into the clause text.
 */
package com.selmetix.bluetoothalarm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class DBOperate implements Serializable, DBSources {

    private static final long serialVersionUID = -7060210544600464481L;
    private Context context = null;
    private DatabaseHelper db = null;
    private SQLiteDatabase SLDB = null;

    public DBOperate(Context context) {
        this.context = context;
    }

    /**
     * Returns this so construction and opening can be chained; each call builds a new helper.
     */
    public DBOperate open() {
        db = new DatabaseHelper(context);
        SLDB = db.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper, which closes the database it opened; a second call does nothing because
     * db is null by then.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * @param tablename
     * @param vales
     * @return 插入数据的id号码
     */
    public long insert(String tablename, ContentValues vales) {
        // Returns the new row's id, or -1 when SQLite reports a failure or an exception is caught.
        try {
            return SLDB.insert(tablename, null, vales);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /*
     * 删除
     */
    public boolean delete(String tableName, String whereClause) {
        try {
            // True only when at least one row was removed, so a clause that matches nothing reads
            // the same as a failure.
            return SLDB.delete(tableName, whereClause, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Cursor find(String tableName, String[] colums, String selection,
                       String orderby) {
        // The caller owns the returned cursor and must close it; null means the query threw.
        try {
            return SLDB.query(tableName, colums, selection, null, null, null, orderby);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Cursor findTime(String tableName, String[] colums, String selection,
                           String orderby) {
        // Runs exactly the same query as find.
        try {
            return SLDB.query(tableName, colums, selection, null, null, null, orderby);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean update(String tableName, ContentValues values,
                          String whereClause) {
        try {
            return SLDB.update(tableName, values, whereClause, null) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
