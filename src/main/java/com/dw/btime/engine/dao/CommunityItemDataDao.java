/*
 * Stores MItemData cells as Gson JSON in one table, each row tagged with an owner cid plus the
 * item's own type and id (mid). Rows are addressed by the triple cid, type and mid: delete,
 * queryItemData and updateItemData all build that same selection, while deleteItemDataByCid and
 * queryItemDatasByCid act on every row of one owner. The owner cid is not taken from the item, so
 * insertItemDatas and updateItemData set the cid field before the base write, and
 * objectToContentValues copies it into each row.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class CommunityItemDataDao extends BaseDao{
    public final static String TABLE_NAME = "TbCommunityItemData";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, cid LONG, type INTEGER, mid LONG)";

    /**
     * objectToContentValues writes this owner id into every row, so it holds the cid of the last
     * insertItemDatas or updateItemData call.
     */
    private long cid;
    private static CommunityItemDataDao instance;
    public static CommunityItemDataDao Instance() {
        if (instance == null) {
            instance = new CommunityItemDataDao();
        }
        return instance;
    }

    private CommunityItemDataDao() {

    }
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * A version change drops and rebuilds the table empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldversion, int curversion) {
        if(oldversion != curversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String dataStr = GsonUtil.createGson().toJson(obj);
            MItemData itemData = (MItemData)obj;
            long id = 0;
            int type = 0;
            // A missing item, id or type falls back to 0, so such items are stored and matched
            // under type 0 or mid 0.
            if (itemData != null) {
                if (itemData.getId() != null) {
                    id = itemData.getId();
                }
                if (itemData.getType() != null) {
                    type = itemData.getType();
                }
            }
            values.put("type", type);
            values.put("mid", id);
            values.put("data", dataStr);
            values.put("cid", cid);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int insertItemDatas(List<MItemData> itemDatas, long cid) {
        this.cid = cid;
        return insertList(TABLE_NAME, itemDatas);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int deleteItemDataByCid(long cid) {
        String selection = "cid=" + cid;
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized int delete(MItemData itemData, long cid) {
        long mid = 0;
        int type = 0;
        if (itemData != null) {
            if (itemData.getId() != null) {
                mid = itemData.getId();
            }
            if (itemData.getType() != null) {
                type = itemData.getType();
            }
        }
        // Item id 42 of type 3 under cid 7 gives cid=7 AND type=3 AND mid=42. Nulls in the item
        // turn into 0 exactly as when the row was written, so the same item is found again.
        String selection = "cid=" + cid + " AND type=" + type + " AND mid=" + mid;
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized List<MItemData> queryItemDatasByCid(long cid) {
        String selection = "cid=" + cid;
        return (List<MItemData>) queryList(TABLE_NAME, selection, null, null, null, MItemData.class);
    }

    public synchronized List<MItemData> query() {
        return (List<MItemData>) queryList(TABLE_NAME, null, null, null, null, MItemData.class);
    }

    public synchronized MItemData queryItemData(long cid, long mid, int type) {
        String selection = "cid=" + cid + " AND type=" + type + " AND mid=" + mid;
        return (MItemData)query(TABLE_NAME, selection, null, null, MItemData.class);
    }

    public synchronized int updateItemData(MItemData itemData, long cid) {
        long mid = 0;
        int type = 0;
        if (itemData != null) {
            if (itemData.getId() != null) {
                mid = itemData.getId();
            }
            if (itemData.getType() != null) {
                type = itemData.getType();
            }
        }
        String selection = "cid=" + cid + " AND type=" + type + " AND mid=" + mid;
        // The update rewrites every column including cid, so the field must hold this owner;
        // otherwise the row would move to another cid. Setting it here keeps the row in place.
        this.cid = cid;
        return update(TABLE_NAME, selection, null, itemData);
    }
}
