/*
 * Caches MCellItem objects as JSON rows keyed by a caller-supplied bid and by the cell's own type.
 * insertCellItems stores bid in a field, and objectToContentValues writes that field into each
 * row. updateCellItem calls the base update with a condition built from bid and the item's type.
 * Reads return all cells for a bid or the one with a given type, and deletes work per bid or on
 * the whole table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.commons.api.cell.MCellItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentAstCellItemDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentAstCellItem";
    public static final String TABLE_SCHEMA = "("
            + "id INTEGER primary key autoincrement, "
            + "bid LONG, "
            + "type INTEGER, "
            + "data TEXT )";

    private static ParentAstCellItemDao instance = null;

    private ParentAstCellItemDao() {

    }

    /**
     * Lazily creates the single instance on first call and returns that same object on every later
     * call.
     */
    public static ParentAstCellItemDao Instance() {
        if (instance == null) {
            instance = new ParentAstCellItemDao();
        }
        return instance;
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
     * Only insertCellItems assigns bid, so it keeps the last inserted value between calls.
     */
    private long bid;

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            values.put("bid", bid);
            // The cast follows the data and bid puts, so an object of another class keeps those
            // two but gets no type.
            MCellItem cellItem = (MCellItem) obj;
            // A null cell type is stored as 0, matching the 0 that updateCellItem substitutes in
            // its condition.
            if (cellItem.getType() != null)
                values.put("type", cellItem.getType());
            else
                values.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertCellItems(long bid, List<MCellItem> cellItems) {
        this.bid = bid;
        return insertList(TABLE_NAME, cellItems);
    }

    public synchronized List<MCellItem> queryCellItems(long bid) {
        return queryList(
                TABLE_NAME,
                "bid=" + bid,
                null,
                null,
                null,
                MCellItem.class);
    }

    /**
     * Both keys must match, e.g. bid 2 and cellType 5 gives bid=2 AND type=5.
     */
    public synchronized MCellItem queryCellItem(long bid, int cellType) {
        return query(
                TABLE_NAME,
                "bid=" + bid + " AND type=" + cellType,
                null,
                null,
                MCellItem.class);
    }

    /**
     * The type in the condition comes from cellItem with the same null-to-0 rule as conversion, so
     * an item of type 5 for bid 2 targets bid=2 AND type=5; the count comes back from update.
     */
    public synchronized int updateCellItem(long bid, MCellItem cellItem) {
        return update(
                TABLE_NAME,
                "bid=" + bid + " AND type=" + (cellItem.getType() != null ? cellItem.getType() : 0),
                null,
                cellItem);
    }

    /**
     * Removes every cell for the bid, whatever its type, and returns the base delete result.
     */
    public synchronized int deleteCellItem(long bid) {
        return delete(TABLE_NAME, "bid=" + bid, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
