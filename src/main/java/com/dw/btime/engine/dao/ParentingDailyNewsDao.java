/*
 * Caches daily news items as JSON rows grouped by a puId value. insert assigns the puId field and
 * then inserts the list, and objectToContentValues writes that field into every row.
 * queryList(puId) reads one group back as an ArrayList. The two deleteAll overloads either clear
 * one group or empty the whole table. onUpgrade keeps the table only for versions of 61 and above.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class ParentingDailyNewsDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingDailyNews";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "puId Long, " +
            "data TEXT" +
            ")";
    public static final int MAX_COUNT = 20;
    private static ParentingDailyNewsDao _this = null;

    public static ParentingDailyNewsDao Instance() {
        if (_this == null) {
            _this = new ParentingDailyNewsDao();
        }
        return _this;
    }

    private ParentingDailyNewsDao() {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any oldVersion of 61 or more becomes 71, so only lower versions rebuild the table.
        if (oldVersion >= 61)
            oldVersion = 71;
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    private long puId;

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        try {
            String value = GsonUtil.createGson().toJson(t);
            cvs.put("data", value);
            cvs.put("puId", puId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<ParentingDailyNewsItem> queryList(long puId) {
        return queryList(TABLE_NAME, "puId" + "=" + puId, null, null, null, ParentingDailyNewsItem.class);
    }

    /**
     * Despite its name, this overload deletes only the rows whose puId equals id. The no-argument
     * deleteAll empties the whole table.
     */
    public synchronized void deleteAll(long id) {
        delete(TABLE_NAME, "puId" + "=" + id, null);
    }

    public synchronized void insert(long puId, List<ParentingDailyNewsItem> list) {
        // A null list writes nothing and leaves the puId field as it was. An empty list is passed
        // on to insertList.
        if (list != null) {
            this.puId = puId;
            insertList(TABLE_NAME, list);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
