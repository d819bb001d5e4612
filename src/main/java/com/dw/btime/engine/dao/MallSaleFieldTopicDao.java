/*
 * Stores SaleFieldTopic lists as JSON, tagged with an int type that the caller supplies rather
 * than one read from the topic. insertSaleFieldTopics keeps type in a field, and
 * objectToContentValues writes that field next to the JSON. Queries and deletes select rows by the
 * same type, so each type acts as a separate list within one table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.sale.SaleFieldTopic;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallSaleFieldTopicDao extends BaseDao {
    public static final String TABLE_NAME = "TbMallSaleFieldTopic";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "type INTEGER, " +
            "data TEXT )";
    private static MallSaleFieldTopicDao instance = null;

    public static MallSaleFieldTopicDao Instance() {
        if (instance == null) {
            instance = new MallSaleFieldTopicDao();
        }
        return instance;
    }

    private MallSaleFieldTopicDao() {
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
     * The field defaults to 0 and only insertSaleFieldTopics changes it, so it carries the last
     * inserted type between calls.
     */
    private int type;
    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String objStr = GsonUtil.createGson().toJson(obj);
            values.put("data", objStr);
            // type comes from the field, not from the topic object, so every topic in one insert
            // gets the same tag.
            values.put("type", type);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list comes before type here, and type must be set before insertList so the conversion
     * writes it.
     */
    public synchronized int insertSaleFieldTopics(List<SaleFieldTopic> topicList, int type) {
        this.type = type;
        return insertList(TABLE_NAME, topicList);
    }

    public synchronized List<SaleFieldTopic> querySaleFieldTopics(int type) {
        return queryList(
                TABLE_NAME,
                "type=" + type,
                null,
                null,
                null,
                SaleFieldTopic.class);
    }

    /**
     * Removes only rows with this type, e.g. type 2 gives type=2 and leaves lists of other types
     * intact.
     */
    public synchronized void deleteByType(int type) {
        delete(TABLE_NAME, "type=" + type, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
