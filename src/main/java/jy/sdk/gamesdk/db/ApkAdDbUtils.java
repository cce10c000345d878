/*
 * Stores report records in a local SQLite table so they can be read back and removed one at a
 * time. init keeps the application context, and getInstance lazily builds one shared instance
 * whose constructor creates a DataDbHelper for the apkad database and table. init must therefore
 * run before the first getInstance, or the helper is built with a null context. addData writes a
 * DataInfo's module id, operation code and ten extend strings as a new row, queryData reads all
 * rows back with their generated _id, and delete removes a row by that _id. Each operation prints
 * and swallows any exception.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.entity.DataInfo;

/**
 * 上报数据的数据库操作类
 */
public class ApkAdDbUtils {
    /**
     * These names are read only when the helper is first built, so changing them after the first
     * getInstance does not move the database already in use.
     */
    public static String DB_NAME = "apkad.db";
    public static String TABLE_NAME = "apkad";
    private static DataDbHelper helper;
    private static Context mContext;
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile ApkAdDbUtils instance;

    private ApkAdDbUtils() {
        if (helper == null)
            helper = new DataDbHelper(mContext, DB_NAME, TABLE_NAME, 1);
    }

    public static ApkAdDbUtils getInstance() {
        if (instance == null) {
            synchronized (ApkAdDbUtils.class) {
                if (instance == null) {
                    instance = new ApkAdDbUtils();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's context, so this static field
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public void addData(DataInfo info) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("moduleId", info.getModuleId());
            cv.put("optCode", info.getOptCode());
            cv.put("extend1", info.getExtend1());
            cv.put("extend2", info.getExtend2());
            cv.put("extend3", info.getExtend3());
            cv.put("extend4", info.getExtend4());
            cv.put("extend5", info.getExtend5());
            cv.put("extend6", info.getExtend6());
            cv.put("extend7", info.getExtend7());
            cv.put("extend8", info.getExtend8());
            cv.put("extend9", info.getExtend9());
            cv.put("extend10", info.getExtend10());
            // _id is left out, so SQLite assigns the next autoincrement value. A failed insert
            // returns -1 rather than throwing, and the log line below still runs.
            db.insert(TABLE_NAME, null, cv);
            db.close();
            FLogger.w("jy_sdk", "insert dataInfo:" + info.getModuleId() + "_" + info.getOptCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(DataInfo info) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Matches only on _id, so info must carry the id that queryData read from the row; the
            // other fields only feed the log line.
            db.delete(TABLE_NAME, "_id=?", new String[]{"" + info.getId()});
            db.close();
            FLogger.w("jy_sdk", "delete dataInfo:" + info.getModuleId() + "_" + info.getOptCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<DataInfo> queryData() {
        List<DataInfo> list = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            // Walks from the cursor's last row backward, so the list holds rows in the reverse of
            // the query's order; an empty table skips the loop and returns an empty list.
            if (cursor.moveToLast()) {
                do {
                    DataInfo info = new DataInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setModuleId(cursor.getInt(cursor.getColumnIndex("moduleId")));
                    info.setOptCode(cursor.getInt(cursor.getColumnIndex("optCode")));
                    info.setExtend1(cursor.getString(cursor.getColumnIndex("extend1")));
                    info.setExtend2(cursor.getString(cursor.getColumnIndex("extend2")));
                    info.setExtend3(cursor.getString(cursor.getColumnIndex("extend3")));
                    info.setExtend4(cursor.getString(cursor.getColumnIndex("extend4")));
                    info.setExtend5(cursor.getString(cursor.getColumnIndex("extend5")));
                    info.setExtend6(cursor.getString(cursor.getColumnIndex("extend6")));
                    info.setExtend7(cursor.getString(cursor.getColumnIndex("extend7")));
                    info.setExtend8(cursor.getString(cursor.getColumnIndex("extend8")));
                    info.setExtend9(cursor.getString(cursor.getColumnIndex("extend9")));
                    info.setExtend10(cursor.getString(cursor.getColumnIndex("extend10")));
                    list.add(info);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
