/*
 * Caches ParentAssistItem objects as JSON, with a caller-supplied bid and the item's own itemId
 * and type copied into columns. insertItems keeps bid in a field that objectToContentValues reads
 * for each converted row. Reads return every item for a bid or only the rows whose type is 1.
 * Deletes take a single value or clear the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parentassist.ParentAssistItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentAstItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentAssistItem";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "bid LONG, " +
            "itemId INTEGER, " +
            "type INTEGER, " +
            "data TEXT )";
    private static ParentAstItemDao instance = null;

    public static ParentAstItemDao Instance() {
        if (instance == null) {
            instance = new ParentAstItemDao();
        }
        return instance;
    }

    private ParentAstItemDao() {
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

    /**
     * Only insertItems assigns bid, so it keeps the last inserted value between calls.
     */
    private long bid;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("bid", bid);
            // The cast follows the data and bid puts, so an object of another class leaves those
            // two and skips itemId and type.
            ParentAssistItem assistItem = (ParentAssistItem) obj;
            // Null itemId and type each fall back to 0, so an item with no type is never returned
            // by queryAudios.
            if (assistItem.getItemId() != null)
                values.put("itemId", assistItem.getItemId());
            else
                values.put("itemId", 0);
            if (assistItem.getType() != null)
                values.put("type", assistItem.getType());
            else
                values.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertItems(long bid, List<ParentAssistItem> assistItems) {
        this.bid = bid;
        return insertList(TABLE_NAME, assistItems);
    }

    public synchronized List<ParentAssistItem> queryItems(long bid) {
        return queryList(
                TABLE_NAME,
                "bid="+bid,
                null,
                null,
                null,
                ParentAssistItem.class);
    }

    /**
     * Adds a fixed type=1 test to the bid filter, e.g. bid 4 gives type=1 AND bid=4.
     */
    public synchronized List<ParentAssistItem> queryAudios(long bid) {
        return queryList(
                TABLE_NAME,
                "type=1 AND bid="+bid,
                null,
                null,
                null,
                ParentAssistItem.class);
    }

    public synchronized int deleteItem(long itemId) {
        return delete(TABLE_NAME, "bid=" + itemId, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
