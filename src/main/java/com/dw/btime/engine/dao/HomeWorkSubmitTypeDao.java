/*
 * Caches the list of homework submission types as JSON-only rows with no key column. Because no
 * key column exists, every operation works on the whole table: insert a list, read all rows in
 * insertion order, or clear them. The shared instance's data methods are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.HomeWorkSubmitType;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

public class HomeWorkSubmitTypeDao extends BaseDao {
    public static final String TABLE_NAME = "TbHomeWorkSubmitType";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static HomeWorkSubmitTypeDao instance;

    public static HomeWorkSubmitTypeDao Instance() {
        if (instance == null) {
            instance = new HomeWorkSubmitTypeDao();
        }
        return instance;
    }

    private HomeWorkSubmitTypeDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * A version change drops and recreates the table, losing the cached types.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Only the JSON is written, so no row can be picked out by a field; rows can only be read
        // back or removed as a whole table.
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<HomeWorkSubmitType> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized ArrayList<HomeWorkSubmitType> queryList() {
        // A null selection reads every row; "id ASC" follows the order of insertion.
        return queryList(TABLE_NAME, null, null, "id ASC", null, HomeWorkSubmitType.class);
    }
}
