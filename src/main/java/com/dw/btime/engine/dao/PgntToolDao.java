/*
 * Keeps a separate cache of ParentingTool objects in TbPgntTool, each row holding the Gson JSON
 * and the tool id. The full list is written with insertList, read back unfiltered with queryList
 * and cleared with deleteAll, so replacing it means deleting before inserting.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.parenting.ParentingTool;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class PgntToolDao extends BaseDao {
    public static final String TABLE_NAME = "TbPgntTool";

    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, toolId INTEGER, data TEXT )";

    private PgntToolDao() {
    }

    public static PgntToolDao Instance() {
        if (instance == null) {
            instance = new PgntToolDao();
        }
        return instance;
    }

    private static PgntToolDao instance;

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int currentversion = 71;
        // The threshold here is 62. A database at version 62 or later keeps its rows, while
        // version 61 or lower is dropped and recreated.
        if (oldVersion >= 62) {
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
        // toolId falls back to 0 when getTid returns null. The whole object still goes into data
        // as JSON.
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
