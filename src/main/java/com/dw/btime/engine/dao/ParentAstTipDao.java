/*
 * Caches one ParentTip per baby id as JSON, with a bid column kept beside the data.
 * objectToContentValues writes bid from a field, so insertTip and updateTip each set that field
 * before passing the tip on. Each of these writes runs under the instance lock. Queries and
 * deletes select rows with "bid=<value>". Instance() shares one object, and onUpgrade rebuilds the
 * table whenever the version changes.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parentassist.ParentTip;
import com.dw.btime.util.GsonUtil;

public class ParentAstTipDao extends BaseDao{
    public static final String TABLE_NAME = "TbParentAssistTip";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "data TEXT " + ")";
    private static ParentAstTipDao _this = null;
    public static ParentAstTipDao Instance() {
        if (_this == null) {
            _this = new ParentAstTipDao();
        }
        return _this;
    }
    private ParentAstTipDao() {
    }

    public void onCreate(SQLiteDatabase _db) {
        createTable(_db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        // A version change of any size drops the table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(_db, TABLE_NAME);
            onCreate(_db);
        }
    }

    @Override
    protected void objectToContentValues(Object t, ContentValues cvs) {
        try {
            cvs.put("data", GsonUtil.createGson().toJson(t));
            // The bid comes from the field set by insertTip or updateTip, not from the tip.
            cvs.put("bid", bid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long bid;
    public synchronized int insertTip(long bid, ParentTip tip) {
        this.bid = bid;
        return insertObj(TABLE_NAME, tip);
    }
    public synchronized ParentTip queryTip(long bid) {
        return query(TABLE_NAME,
                "bid" + "=" + bid, null,null, ParentTip.class);
    }
    public synchronized int updateTip(long bid, ParentTip tip) {
        // The field is set before update, so the bid column of the rewritten row equals the bid in
        // the where clause.
        this.bid = bid;
        return update(TABLE_NAME,
                "bid" + "=" + bid, null, tip);
    }
    public synchronized int deleteTip(long bid) {
        return delete(TABLE_NAME,
                "bid" + "=" + bid, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
