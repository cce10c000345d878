/*
 * Opens an SQLite database whose single table name is chosen by the caller, and creates that table
 * on first use. The table has an autoincrement _id, two integer codes and ten text columns, which
 * ApkAdDbUtils reads and writes by name.
 */
package jy.sdk.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据db
 */
public class DataDbHelper extends SQLiteOpenHelper {

    /**
     * Set in the constructor before onCreate can run, since onCreate uses it to name the table it
     * creates.
     */
    public String TABLE_NAME;

    public DataDbHelper(Context context, String db_name, String table_name, int version) {
        super(context, db_name, null, version);
        TABLE_NAME = table_name;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "moduleId INTEGER, optCode INTEGER, extend1 VARCHAR, extend2 VARCHAR, extend3 VARCHAR, extend4 VARCHAR, " +
                "extend5 VARCHAR, extend6 VARCHAR, extend7 VARCHAR, extend8 VARCHAR, extend9 VARCHAR, extend10 VARCHAR)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
