/*
 * Caches the parenting tool list in TbParentingTool, one ParentingTool per row with its Gson JSON
 * and its tool id. Callers replace the cache with deleteAll followed by insertList, and read it
 * all back with queryList. No method filters by toolId.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class ParentingToolDao extends BaseDao {
    public static final String TABLE_NAME = "TbParentingTool";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, toolId INTEGER, data TEXT )";

    private ParentingToolDao() {
    }

    public static ParentingToolDao Instance() {
        if (instance == null) {
            instance = new ParentingToolDao();
        }
        return instance;
    }

    private static ParentingToolDao instance;

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int currentversion = 71;
        // Versions 61 and above count as current and keep the table. Only an older schema, for
        // example 60, is dropped and rebuilt empty.
        if (oldVersion >= 61) {
            oldVersion = currentversion;
        }
        if (oldVersion != currentversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues cv) {
        ParentingTool tool = (ParentingTool) object;
        // A null tid is stored as 0.
        cv.put("toolId", tool.getTid() == null ? 0 : tool.getTid());
        String text = GsonUtil.createGson().toJson(object);

        cv.put("data", text);
    }


    public synchronized int insertList(List<ParentingTool> tools) {
        return insertList(TABLE_NAME, tools);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized List<ParentingTool> queryList() {
        return queryList(TABLE_NAME, null, null, null, null, ParentingTool.class);
    }
}
