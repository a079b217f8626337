/*
 * Stores clones in a single SQLite table through static methods that all lock on the class, so
 * calls from any thread run one at a time. Each method reaches the database through db(), which
 * builds the helper on first use and returns its writable database. release drops the helper, so
 * the next call rebuilds it. The id column has no key or uniqueness, so callers choose ids, for
 * example getMaxId() + 1, and rows come back in id order.
 */
package com.tools.clone.dual.accounts.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tools.clone.dual.accounts.app.CloneApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The clones, one row each in the table "clone". The database opens on first use and again after
 * release.
 */
public class DBManager {
    private static SQLiteOpenHelper helper;

    /**
     * Builds the helper lazily; the schema is created only when the database file does not exist
     * yet.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(CloneApp.getInstance(), "clone.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE clone (id INTEGER, package_name TEXT, user_id INTEGER, name TEXT,"
                            + " create_at INTEGER, update_at INTEGER, is_clone INTEGER, open_count INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void insertClone(Clone clone) {
        ContentValues values = new ContentValues();
        values.put("id", clone.getId());
        values.put("package_name", clone.getPackageName());
        values.put("user_id", clone.getUserId());
        values.put("name", clone.getName());
        // Throws NullPointerException when either date is unset.
        values.put("create_at", clone.getCreate_at().getTime());
        values.put("update_at", clone.getUpdate_at().getTime());
        // A Boolean is bound as 1 or 0, which getClones reads back with != 0.
        values.put("is_clone", clone.isClone());
        values.put("open_count", clone.getOpenCount());
        // Throws on a failed insert instead of returning -1.
        db().insertOrThrow("clone", null, values);
    }

    public static synchronized List<Clone> getClones() {
        List<Clone> clones = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT id, package_name, user_id, name, create_at, update_at, is_clone, open_count"
                + " FROM clone ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list: the package is 1 and the name is 3, which
                // is the order the constructor takes.
                Clone clone = new Clone(cursor.getString(1), cursor.getString(3));
                clone.setId(cursor.getLong(0));
                clone.setUserId(cursor.getInt(2));
                clone.setCreate_at(new Date(cursor.getLong(4)));
                clone.setUpdate_at(new Date(cursor.getLong(5)));
                clone.setIsClone(cursor.getInt(6) != 0);
                clone.setOpenCount(cursor.getInt(7));
                clones.add(clone);
            }
        }
        return clones;
    }

    /**
     * 0 when no clone is stored.
     */
    public static synchronized long getMaxId() {
        return queryLong("SELECT IFNULL(MAX(id), 0) FROM clone");
    }

    /**
     * The highest user id stored for the package, 0 when it has no clone.
     */
    public static synchronized int getUserIdByPackage(String packageName) {
        return (int) queryLong("SELECT IFNULL(MAX(user_id), 0) FROM clone WHERE package_name = ?", packageName);
    }

    public static synchronized boolean isUserIdUsed(String packageName, int userId) {
        return queryLong("SELECT COUNT(*) FROM clone WHERE package_name = ? AND user_id = ?", packageName, String.valueOf(userId)) > 0;
    }

    private static long queryLong(String sql, String... args) {
        try (Cursor cursor = db().rawQuery(sql, args)) {
            // An aggregate query always yields exactly one row, and IFNULL turns an empty table's
            // NULL into 0, so the first row is read without a check.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    /**
     * Closes the database; the next call opens it again.
     */
    public static synchronized void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
