/*
 * Caches tag records in a local SQLite table as Gson JSON, with each tag's order and type copied
 * into columns. It is a lazily created singleton built on BaseDao helpers. Tags are inserted in
 * bulk, cleared by type or entirely, and read back for one type sorted by order, highest first.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.library.TagInfo;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class TreasuryTagDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryTag";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,"
            + " size LONG, "
            + "type INTEGER, "
            + "data TEXT"
            + " )";
    private static TreasuryTagDao instance;

    public static TreasuryTagDao Instance() {
        if (instance == null)
            instance = new TreasuryTagDao();
        return instance;
    }

    private TreasuryTagDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues cv) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            cv.put("data", data);
            TagInfo tag = (TagInfo) obj;
            if (tag.getOrder() != null) {
                // The order value is kept in the column named size, which queryTagList sorts on. A
                // null order is stored as 0, so it sorts after any positive order.
                cv.put("size", tag.getOrder());
            } else {
                cv.put("size", 0);
            }
            if (tag.getType() != null) {
                cv.put("type", tag.getType());
            } else {
                // A null type becomes -1, so such tags are returned only by queryTagList(-1) and
                // removed only by deleteByType(-1) or deleteAll.
                cv.put("type", -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<TagInfo> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized void deleteByType(int type) {
        delete(TABLE_NAME, "type=" + type, null);
    }

    public synchronized List<TagInfo> queryTagList(int type) {
        String where = "type=" + type;
        return (List<TagInfo>) queryList(TABLE_NAME, where, null,
                "size DESC", null, TagInfo.class);
    }
}
