/*
 * Saves, finds, updates and removes username and password pairs in the users table of
 * UserDbHelper. init stores the application context and must run before the first getInstance,
 * whose lazily built shared instance creates the helper from that context. Methods that take a
 * username return early when it is empty, the write methods close the database afterwards, and
 * every method prints and swallows exceptions. A failure therefore shows up only as a missing row,
 * a false result or an empty list.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.entity.UserInfo;

/**
 * 用户信息数据库操作类（此类只作记录账号密码使用）
 */
public class UserDbUtils {
    private static UserDbHelper helper;
    private static Context mContext;
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile UserDbUtils instance;

    private UserDbUtils() {
        if (helper == null)
            helper = new UserDbHelper(mContext);
    }

    public static UserDbUtils getInstance() {
        if (instance == null) {
            synchronized (UserDbUtils.class) {
                if (instance == null) {
                    instance = new UserDbUtils();
                }
            }
        }
        return instance;
    }

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }


    public void addUser(UserInfo info) {
        // Both fields must be non-empty. The insert does not look for an existing username, so
        // adding the same name twice leaves two rows; queryByUsername can be called first to
        // check.
        if(TextUtils.isEmpty(info.getUserName())||TextUtils.isEmpty(info.getPassword()))
            return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("username", info.getUserName());
            cv.put("password", info.getPassword());
            db.insert(UserDbHelper.TABLE_BASE_DATA, null, cv);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deteleByUserName(String username) {
        if(TextUtils.isEmpty(username))
            return;
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Removes every row with this username, so any duplicates left by addUser all go at
            // once.
            db.delete(UserDbHelper.TABLE_BASE_DATA, "username=?", new String[]{username});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean queryByUsername(String username) {
        if(TextUtils.isEmpty(username))
            return false;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(UserDbHelper.TABLE_BASE_DATA, null, "username=?", new String[]{username}, null, null, null);
            // Returns true as soon as at least one row matches; the number of matches is not
            // reported.
            if (cursor.moveToFirst()) {
                while (cursor.moveToNext()) {

                }
                cursor.close();
                return true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<UserInfo> queryUser() {
        List<UserInfo> list = new ArrayList<>();
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = db.query(UserDbHelper.TABLE_BASE_DATA, null, null, null, null, null, null);
            // Reads from the last row backward, so rows come out in the reverse of the query's
            // order; an empty table yields an empty list.
            if (cursor.moveToLast()) {
                do {
                    UserInfo info = new UserInfo();
                    info.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    info.setUserName(cursor.getString(cursor.getColumnIndex("username")));
                    info.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    list.add(info);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据用户名更新用户密码
     */
    public void updateUserPass(UserInfo account) {
        if(TextUtils.isEmpty(account.getUserName()))
            return;
        try {
            SQLiteDatabase database = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("password", account.getPassword());
            // Changes the password on every row with this username. If no row matches, nothing is
            // inserted, and a null password is stored as SQL NULL.
            database.update(UserDbHelper.TABLE_BASE_DATA, values, "username=?", new String[]{account.getUserName()});
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
