/*
 * Stores ParentBabyData records as JSON, one row per baby, keyed by the BID of the nested
 * BabyData. Both objectToContentValues and update work out the bid the same way, so an updated
 * record still matches its own where clause. The other methods are synchronized wrappers that pass
 * this table name to the shared insert, query, update and delete calls. onUpgrade rebuilds the
 * table only for older versions, and it also resets a growth time in the engine config.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parentassist.ParentBabyData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentBabyDataDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentBabyData";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "data TEXT " + ")";

    private static ParentBabyDataDao _this = null;
    public static ParentBabyDataDao Instance() {
        if (_this == null) {
            _this = new ParentBabyDataDao();
        }
        return _this;
    }
    private ParentBabyDataDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Any oldVersion of 58 or above is mapped to 71, so the check below fires only for
        // versions under 58. For example, 57 drops the table and 60 keeps it.
        if (oldVersion >= 58)
            oldVersion = 71;
        if (oldVersion != 71) {
            // The config's growth time is reset only on this rebuild path, together with emptying
            // the table.
            BTEngine.singleton().getConfig().resetGrowthTime();
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        long bid = 0;
        try {
            String value = GsonUtil.createGson().toJson(t);
            BabyData data = ((ParentBabyData) t).getBabyData();
            // When BabyData or its BID is missing, the row is stored with bid 0, and such records
            // are then found only under bid 0.
            if (data != null && data.getBID() != null) {
                bid = data.getBID();
            }

            cvs.put("data", value);
            cvs.put("bid", bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<ParentBabyData> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int insert(ParentBabyData baby) {
        return insertObj(TABLE_NAME, baby);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int update(ParentBabyData baby) {
        // This repeats the bid rule of objectToContentValues, so the clause "bid=<n>" targets the
        // same row that was written for this baby.
        BabyData data = baby.getBabyData();
        long bid = 0;
        if (data != null && data.getBID() != null) {
            bid = data.getBID();
        }
        return update(TABLE_NAME, "bid" + "=" + bid, null, baby);
    }

    public synchronized int delete(long bid) {
        return delete(TABLE_NAME, "bid" + "=" + bid, null);
    }

    public synchronized List<ParentBabyData> queryList() {
        // With a null selection, every row in the table is returned.
        return queryList(TABLE_NAME, null, null, null, null, ParentBabyData.class);
    }

    public synchronized ParentBabyData query(long bid) {
        return query(TABLE_NAME, "bid" + "=" + bid, null,null, ParentBabyData.class);
    }
}
