/*
 * Caches ParentingBabyData as JSON rows keyed by the BID of the nested BabyData.
 * objectToContentValues and update derive that bid the same way, defaulting to 0, so an update
 * finds the row that an insert wrote. The public methods are synchronized wrappers over the shared
 * table calls, with queryList returning every row and query picking one by bid. onUpgrade keeps
 * the table for versions of 61 and above and rebuilds it otherwise.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.parenting.ParentingBabyData;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentingBabyDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingBaby";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "data TEXT " + ")";
    private static ParentingBabyDao _this = null;
    public static ParentingBabyDao Instance() {
        if (_this == null) {
            _this = new ParentingBabyDao();
        }
        return _this;
    }
    private ParentingBabyDao() {

    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // Versions of 61 or more are mapped to 71, so only older databases lose this table. For
        // example, 60 drops it and 70 keeps it.
        if (oldVersion >= 61)
            oldVersion = 71;
        if (oldVersion != 71) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        long bid = 0;
        try {
            String value = GsonUtil.createGson().toJson(t);
            BabyData data = ((ParentingBabyData) t).getBabyData();
            // A record without BabyData or without a BID is saved under bid 0.
            if (data != null && data.getBID() != null) {
                bid = data.getBID();
            }

            cvs.put("data", value);
            cvs.put("bid", bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<ParentingBabyData> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int insert(ParentingBabyData baby) {
        return insertObj(TABLE_NAME, baby);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int update(ParentingBabyData baby) {
        // This is the same bid rule used when the row was written. A baby with BID 12 is updated
        // with "bid=12", and one with no BID is updated with "bid=0".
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

    public synchronized List<ParentingBabyData> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, ParentingBabyData.class);
    }

    public synchronized ParentingBabyData query(long bid) {
        return query(TABLE_NAME, "bid" + "=" + bid, null,null, ParentingBabyData.class);
    }
}
