/*
 * Caches SaleItem objects as JSON under a pair of caller keys, did and type, plus the item's own
 * type stored in itemtype. insertSaleItems records both keys in fields, and objectToContentValues
 * writes them into each converted row. Reads and deletes then filter on did and type together, and
 * querySaleItem narrows further by itemtype. Any database version change drops and recreates the
 * table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MallSaleItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallSaleItem";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "did LONG, " +
            "itemtype INTEGER, " +
            "type INTEGER, " +
            "data TEXT )";
    private static MallSaleItemDao instance = null;

    public static MallSaleItemDao Instance() {
        if (instance == null) {
            instance = new MallSaleItemDao();
        }
        return instance;
    }

    private MallSaleItemDao() {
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
     * did and type are set together by insertSaleItems and stay until its next call; both default
     * to 0.
     */
    private long did;
    private int type;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("did", did);
            values.put("type", type);
            // The cast comes after did and type are put, so an object of another class keeps data,
            // did and type but gets no itemtype.
            SaleItem item = (SaleItem) obj;
            // A null item type is stored as 0, which querySaleItem with itemType 0 then matches.
            if (item.getType() != null)
                values.put("itemtype", item.getType());
            else
                values.put("itemtype", 0);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertSaleItems(long did, int type, List<SaleItem> items) {
        this.did = did;
        this.type = type;
        return insertList(TABLE_NAME, items);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Deletes only rows matching both keys, e.g. did 9 and type 2 gives did=9 AND type=2, keeping
     * rows of did 9 under other types.
     */
    public synchronized void deleteByDid(long did, int type) {
        delete(TABLE_NAME, "did=" + did + " AND type=" + type, null);
    }

    public synchronized ArrayList<SaleItem> querySaleItems(long did, int type) {
        return queryList(
                TABLE_NAME,
                "did=" + did + " AND type=" + type,
                null,
                null,
                null,
                SaleItem.class);
    }

    /**
     * All three keys must match, e.g. (9, 2, 4) gives itemtype=4 AND did=9 AND type=2.
     */
    public synchronized SaleItem querySaleItem(long did, int type, int itemType) {
        return query(
                TABLE_NAME,
                "itemtype=" + itemType + " AND did=" + did + " AND type=" + type,
                null,
                null,
                SaleItem.class);
    }
}
