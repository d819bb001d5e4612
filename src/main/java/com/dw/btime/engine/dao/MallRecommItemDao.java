/*
 * Caches MallItemRecommend objects as JSON rows grouped by a caller-supplied did, with each item's
 * numIId stored in num_id. insertRecommItems records did in a field before delegating to
 * insertList. objectToContentValues writes that field, the JSON and num_id into each row. Reads
 * return all items for a did or a single item matching both num_id and did; deletes work per did
 * or on the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallRecommItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallRecommItem";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "num_id LONG, " +
            "did LONG, " +
            "data TEXT )";
    private static MallRecommItemDao instance = null;

    public static MallRecommItemDao Instance() {
        if (instance == null) {
            instance = new MallRecommItemDao();
        }
        return instance;
    }

    private MallRecommItemDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            // Recreating the table on any version change drops every cached recommendation.
            onCreate(db);
        }
    }

    /**
     * Only insertRecommItems assigns did, so it holds the last did inserted until the next call.
     */
    private long did;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("did", did);
            // Casting after data and did are put means an object of another class keeps those two
            // and drops num_id.
            MallItemRecommend recommend = (MallItemRecommend) obj;
            // A null numIId becomes 0, which is also the value queryRecommItem(0, did) matches.
            if(recommend.getNumIId() != null)
                values.put("num_id", recommend.getNumIId());
            else
                values.put("num_id", 0);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertRecommItems(long did, List<MallItemRecommend> recommItems) {
        this.did = did;
        return insertList(TABLE_NAME, recommItems);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByDid(long did) {
        // Removes only rows of this did and leaves other dids' recommendations in place.
        delete(TABLE_NAME, "did=" + did, null);
    }

    public synchronized List<MallItemRecommend> queryRecommItems(long did) {
        return queryList(
                TABLE_NAME,
                "did=" + did,
                null,
                null,
                null,
                MallItemRecommend.class);
    }

    /**
     * numId and did are concatenated as numbers, e.g. (55, 3) gives num_id=55 AND did=3.
     */
    public synchronized MallItemRecommend queryRecommItem(long numId, long did) {
        return query(
                TABLE_NAME,
                "num_id=" + numId + " AND did=" + did,
                null,
                null,
                MallItemRecommend.class);
    }
}
