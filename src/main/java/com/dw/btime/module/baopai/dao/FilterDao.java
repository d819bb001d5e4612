/*
 * Stores the filter list in the TbBPFilter table. Each row keeps the filter's ftId as a column and
 * the whole filter as JSON. One lazily made instance is shared, and every query and write is
 * synchronized on it. Filters can be read one by ftId, or as the whole list in the order they were
 * inserted.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringFilter;

import java.util.List;

/** The filter list, in server order. */
public class FilterDao extends BPBaseDao {
    private static final String TABLE = "TbBPFilter";
    private static FilterDao instance;

    /**
     * The instance is created on first use. The static lock keeps two threads from each making
     * one.
     */
    public static synchronized FilterDao Instance() {
        if (instance == null) {
            instance = new FilterDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ftId LONG, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringFilter filter = (AuthoringFilter) obj;
        values.put("ftId", lv(filter.getFtId()));
        putData(values, filter);
    }

    public synchronized AuthoringFilter queryFilter(long ftId) {
        return query(TABLE, "ftId=?", args(ftId), null, AuthoringFilter.class);
    }

    public synchronized List<AuthoringFilter> queryFilterList() {
        // Ordering by the autoincrement _id returns rows in insertion order. If the list was saved
        // as the server sent it, that is server order.
        return queryList(TABLE, null, null, "_id", null, AuthoringFilter.class);
    }

    public synchronized int insertFilterList(List<AuthoringFilter> list) {
        return insertList(TABLE, list);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
