/*
 * Shared SQLite helpers for the table classes: each subclass names its table and turns objects
 * into column values through objectToContentValues, while the helpers here run inserts, updates,
 * deletes and queries on the writable database from BTEngine. Reads decode the data column with
 * Gson and call afterDataFromCursor; inserts call afterInsertObj with the new rowid, so a subclass
 * can copy extra state either way. The data helpers catch and print exceptions and report failure
 * as 0, null or an empty list instead of throwing, so callers must check what comes back.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the btime.db tables: each row keeps the object as JSON in its "data" column, beside the
 * key columns that objectToContentValues writes.
 */
public abstract class BaseDao {

    protected SQLiteDatabase getDB() {
        // Looked up on each call rather than kept in a field; SQLiteOpenHelper hands back its
        // already open database after the first call.
        return BTEngine.singleton().getDatabaseHelper().getWritableDatabase();
    }

    /**
     * Empty default; subclasses create their tables here.
     */
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty default; subclasses migrate or rebuild their tables here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    protected abstract void objectToContentValues(Object obj, ContentValues values);

    /**
     * Hook run after each successful insert with the new rowid; the default does nothing.
     */
    protected void afterInsertObj(Object obj, long id) {
    }

    /**
     * Hook run with the cursor still on the row an object was decoded from, so a subclass can read
     * other columns; the default does nothing.
     */
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
    }

    protected void createTable(SQLiteDatabase db, String table, String schema) {
        // IF NOT EXISTS makes repeated calls harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " " + schema);
    }

    protected void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
    }

    protected int insertObj(String table, Object obj) {
        if (obj == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        objectToContentValues(obj, values);
        try {
            // SQLite's insert returns -1 on failure instead of throwing, which the id check turns
            // into 0.
            long id = getDB().insert(table, null, values);
            if (id < 0) {
                return 0;
            }
            afterInsertObj(obj, id);
            // Reports one row, never the rowid.
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected int insertList(String table, List<?> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getDB();
        int count = 0;
        try {
            // One transaction for the list: a row whose insert returns -1 is just skipped, but an
            // exception rolls back every row and resets count to 0; example: a list of three with
            // one null and one -1 insert commits one row and returns 1.
            db.beginTransaction();
            for (Object obj : list) {
                if (obj == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                objectToContentValues(obj, values);
                long id = db.insert(table, null, values);
                if (id >= 0) {
                    afterInsertObj(obj, id);
                    count++;
                }
            }
            // Reached only when no insert threw; without it endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        } finally {
            try {
                // Commits or rolls back depending on whether setTransactionSuccessful ran; its own
                // errors are printed, not thrown.
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    protected int update(String table, String selection, String[] args, Object obj) {
        if (obj == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        objectToContentValues(obj, values);
        try {
            // Rewrites every column objectToContentValues puts, data included, on all rows
            // matching selection; returns the number changed, 0 on error.
            return getDB().update(table, values, selection, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected int delete(String table, String selection, String[] args) {
        try {
            // A null selection deletes every row; returns the count removed, 0 on error.
            return getDB().delete(table, selection, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected int deleteAll(String table) {
        return delete(table, null, null);
    }

    protected <T> T query(String table, String selection, String[] args, String orderBy, Class<T> cls) {
        // Asks SQLite for a limit of 1 so only one row is decoded; with a null orderBy the row
        // chosen is up to SQLite.
        ArrayList<T> list = queryList(table, selection, args, orderBy, "1", cls);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    protected <T> ArrayList<T> queryList(String table, String selection, String[] args, String orderBy, String limit, Class<T> cls) {
        ArrayList<T> list = null;
        Cursor cursor = null;
        try {
            // All columns are selected, since afterDataFromCursor may read any of them.
            cursor = getDB().query(table, null, selection, args, null, null, orderBy, limit);
            // The list stays null when nothing matches or the query throws, so callers get null
            // rather than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<T>();
                int col = cursor.getColumnIndex("data");
                do {
                    // A new Gson per row, and a row whose data decodes to null is skipped; a
                    // decoding exception stops the loop and the rows read so far are returned.
                    T obj = GsonUtil.createGson().fromJson(cursor.getString(col), cls);
                    if (obj != null) {
                        afterDataFromCursor(cursor, obj);
                        list.add(obj);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    protected void createIndex(SQLiteDatabase db, String table, String index, String[] columns) {
        // Columns are joined with commas; IF NOT EXISTS makes reruns harmless.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + android.text.TextUtils.join(",", columns) + ")");
    }

    protected void addColumn(SQLiteDatabase db, String table, String column, String type) {
        try {
            // SQLite fails when the column already exists; the error is printed and ignored, so
            // the call can be repeated across upgrades.
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static long lv(Long v) {
        // Maps null to 0 for key columns, so a missing id matches rows stored as 0.
        return v == null ? 0 : v;
    }

    protected static int iv(Integer v) {
        return v == null ? 0 : v;
    }

    protected static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // String.valueOf turns numbers into their decimal text and a null into the text
            // "null".
            a[i] = String.valueOf(values[i]);
        }
        return a;
    }

    protected <T> T query(String sql, Class<T> cls) {
        // No LIMIT is added, so every row of sql is decoded before the first is returned, and
        // without args sql must hold its values itself.
        ArrayList<T> list = queryList(sql, null, cls);
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /** Rows of a whole SELECT statement, read from their data column. */
    protected <T> ArrayList<T> queryList(String sql, String[] args, Class<T> cls) {
        ArrayList<T> list = null;
        Cursor cursor = null;
        try {
            // Same decoding as the table query; sql must select the data column for rows to be
            // read.
            cursor = getDB().rawQuery(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<T>();
                int col = cursor.getColumnIndex("data");
                do {
                    T obj = GsonUtil.createGson().fromJson(cursor.getString(col), cls);
                    if (obj != null) {
                        afterDataFromCursor(cursor, obj);
                        list.add(obj);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** The first column of the first row of a SELECT, or def when there is none. */
    protected long queryLong(String sql, String[] args, long def) {
        Cursor cursor = null;
        try {
            cursor = getDB().rawQuery(sql, args);
            // A NULL first cell counts as no value; example: SELECT MAX(id) on an empty table
            // yields one row holding NULL, so def comes back.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return def;
    }

    /** The given column of every row of a SELECT. */
    protected ArrayList<String> queryStrings(String sql, String[] args) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = getDB().rawQuery(sql, args);
            // Only column 0 is read, whatever the SQL selects; moveToNext from the start position
            // also lands on the first row.
            while (cursor != null && cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Never null: empty when there are no rows or the query fails.
        return list;
    }
}
