/*
 * Caches relative recommendations per bid as JSON rows. The bid, the recommended user id and the
 * status are copied into columns for filtering. The list query returns only rows with status 0,
 * and deleteAdded removes rows with status 1. Single rows are read and updated by the pair of bid
 * and recommended user id. Any schema version change drops the table and recreates it empty.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.baby.RelativeRecommend;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class RelativeRecDao extends BaseDao {
    public final static String TABLE_NAME = "TbRelativeRec";
    /**
     * recuid, bid and status duplicate fields of the JSON in data so they can be used in WHERE
     * clauses.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, recuid LONG, bid LONG, status INTEGER, data TEXT )";
    private static RelativeRecDao instance;

    public static RelativeRecDao Instance() {
        if (instance == null) {
            instance = new RelativeRecDao();
        }
        return instance;
    }

    private RelativeRecDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the cached recommendations.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    public synchronized List<RelativeRecommend> queryRecommandList(long bid) {
        // Only status 0 rows are listed. Because a null status is stored as 0, those
        // recommendations appear here too.
        return queryList(TABLE_NAME, "bid= " + bid + " AND status=0", null, null, null, RelativeRecommend.class);
    }

    public synchronized RelativeRecommend queryRecommand(long bid, long recUid) {
        return query(TABLE_NAME, "bid= " + bid + " AND recuid=" + recUid, null, null, RelativeRecommend.class);
    }

    public synchronized int updateRecommand(long bid, long recUid, RelativeRecommend recommand) {
        // Every row matching the bid and recuid pair is rewritten from the given object through
        // objectToContentValues.
        return update(TABLE_NAME, "bid= " + bid + " AND recuid=" + recUid, null, recommand);
    }

    public synchronized int deleteAdded() {
        // Removes status 1 rows across all bids.
        return delete(TABLE_NAME, "status=1", null);
    }

    public int deleteAstItems(long bid) {
        // Removes every recommendation row for one bid, whatever its status.
        return delete(TABLE_NAME, "bid= " + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<RelativeRecommend> obj) {
        return insertList(TABLE_NAME, obj);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            RelativeRecommend relativeRec = (RelativeRecommend) obj;
            if (relativeRec.getBid()!= null) {
                values.put("bid", relativeRec.getBid());
            } else {
                values.put("bid", 0);
            }
            if (relativeRec.getRecUid() != null) {
                values.put("recuid", relativeRec.getRecUid());
            } else {
                values.put("recuid", 0);
            }
            if (relativeRec.getStatus() != null) {
                values.put("status", relativeRec.getStatus());
            } else {
                values.put("status", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
