/*
 * A content provider that answers every query with a cursor of one column named token. The cursor
 * holds one row with the static token, or no rows while token is null. The uri and query arguments
 * are ignored, and writes change nothing.
 */
package jy.sdk.demo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in for the game-centre app's token provider (another app on the phone): it answers
 * content://com.jy.game.TokenProvider/tokenInfo with the token it was given.
 */
public class TokenProviderStandIn extends ContentProvider {
    /**
     * Volatile, because a test thread sets it while the provider may be queried on another thread.
     * Setting it to null makes queries return an empty cursor.
     */
    public static volatile String token;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The column name must match what the reading code asks for.
        MatrixCursor cursor = new MatrixCursor(new String[]{"token"});
        if (token != null) {
            cursor.addRow(new Object[]{token});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
