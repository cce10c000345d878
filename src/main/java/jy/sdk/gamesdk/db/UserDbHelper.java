/*
 * Creates and upgrades the SQLite database that holds saved usernames and passwords in a single
 * table.
 */
package jy.sdk.gamesdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jy.sdk.common.utils.misc.FLogger;

/**
 * 用户数据表
 */
public class UserDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "users.db";
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_BASE_DATA = "users";

    public UserDbHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose the database name, factory and version; onCreate and onUpgrade still
     * work on the users table.
     */
    public UserDbHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version){
        super(context,name,factory,version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE  IF NOT EXISTS " + TABLE_BASE_DATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, password VARCHAR)" ;
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FLogger.i("jy_sdk","oldVersion:"+oldVersion + " newVersion:" + newVersion);
        // Only the step from version 1 to version 2 is handled; any other pair of versions leaves
        // the schema as it was.
        if(oldVersion == 1 && newVersion==2) {
            // The old table is renamed before onCreate so the new table can take the same name,
            // and username and password are then copied across; the new table assigns fresh _id
            // values by autoincrement.
            String sql_bak = "ALTER TABLE "+TABLE_BASE_DATA+" RENAME TO old20190820";
            db.execSQL(sql_bak);
            onCreate(db);
            String sql_update = "INSERT INTO "+TABLE_BASE_DATA+" (username,password) SELECT username,password FROM old20190820";
            db.execSQL(sql_update);
        }
    }
}
