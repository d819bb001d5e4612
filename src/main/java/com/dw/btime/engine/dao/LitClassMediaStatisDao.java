/*
 * Stores monthly ActivityStatis entries per class and per media mode, keyed by cid, mode and date
 * columns. It builds each row itself in row() and hands BaseDao ContentValues, which
 * objectToContentValues copies through unchanged. mode isn't part of the statis object, so it
 * lives only in its column. Lists are inserted in batches, single entries are updated by the
 * cid/mode/date triple, and reads and deletes select by cid and mode.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo/video month counts of classes, per media mode.
 */
public class LitClassMediaStatisDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassMediaStatis";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, mode INTEGER, date INTEGER, data TEXT)";

    private static LitClassMediaStatisDao instance;

    public static LitClassMediaStatisDao Instance() {
        if (instance == null) {
            instance = new LitClassMediaStatisDao();
        }
        return instance;
    }

    private LitClassMediaStatisDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // This cast holds because insert and update here only pass ContentValues built by row();
        // an ActivityStatis passed straight to BaseDao would fail it.
        values.putAll((ContentValues) obj);
    }

    /**
     * statis must be non-null; both callers check before calling. The JSON holds the statis alone,
     * so reading it back loses the mode it was stored under.
     */
    private ContentValues row(int mode, ActivityStatis statis) {
        ContentValues values = new ContentValues();
        values.put("cid", lv(statis.getCid()));
        values.put("mode", mode);
        values.put("date", iv(statis.getDate()));
        values.put("data", GsonUtil.createGson().toJson(statis));
        return values;
    }

    public synchronized void deletaAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(int mode, List<ActivityStatis> list) {
        // A null list stores nothing and returns 0, and null elements are skipped: a list of three
        // with one null builds two rows.
        if (list == null) {
            return 0;
        }
        List<ContentValues> rows = new ArrayList<>();
        for (ActivityStatis statis : list) {
            if (statis != null) {
                rows.add(row(mode, statis));
            }
        }
        return insertList(TABLE_NAME, rows);
    }

    public synchronized int update(int mode, ActivityStatis statis) {
        if (statis == null) {
            return 0;
        }
        ContentValues values = row(mode, statis);
        // The row is rebuilt in full, so the key columns are rewritten with the same values and
        // only the JSON really changes. Entries whose cid, mode or date differ from the object's
        // are untouched.
        return update(TABLE_NAME, "cid=? AND mode=? AND date=?", args(lv(statis.getCid()), mode, iv(statis.getDate())), values);
    }

    public synchronized int deleteByType(long cid, int mode) {
        // Removes every month of one mode for the class, leaving the other modes in place.
        return delete(TABLE_NAME, "cid=? AND mode=?", args(cid, mode));
    }

    public synchronized ArrayList<ActivityStatis> queryStatisList(long cid, int mode) {
        // Filters on cid and mode, so the same class's months for another mode never mix into the
        // list.
        return queryList(TABLE_NAME, "cid=? AND mode=?", args(cid, mode), "id ASC", null, ActivityStatis.class);
    }
}
