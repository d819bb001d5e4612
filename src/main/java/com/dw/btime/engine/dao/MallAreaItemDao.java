/*
 * Caches mall area items only as Gson JSON, in a table with no other data column. Rows can
 * therefore be stored, read back in full, counted or cleared, but not filtered by any field. Each
 * public method runs under the lock of the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.AreaItem;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallAreaItemDao extends BaseDao {
    private static MallAreaItemDao instance;

    public static MallAreaItemDao Instance() {
        if (instance == null) {
            instance = new MallAreaItemDao();
        }
        return instance;
    }

    private MallAreaItemDao() {

    }

    public static final String TABLE_NAME = "TbMallAreaItem";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT )";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * From version 43 up, the cached areas are kept; for example, 42 leaves i at 42, not 71, so
     * the table is dropped and rebuilt.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        // versions from 43 on keep the table, older ones recreate it
        int i = oldVer;
        if (oldVer >= 43){
            i = 71;
        }
        if (i != 71) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            values.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized List<AreaItem> queryList() {
        return queryList(TABLE_NAME, null,
                null, null, null, AreaItem.class);
    }

    public synchronized int insertList(List<AreaItem> dirs) {
        return insertList(TABLE_NAME, dirs);
    }

    /**
     * Counts rows by opening a cursor over the whole table and taking its size. It returns 0 when
     * no database is available or the query throws, and closes the cursor in every case.
     */
    public synchronized int getCount() {
        SQLiteDatabase db = getDB();
        if (db == null)
            return 0;
        int result = 0;
        Cursor c = null;
        try{
            c = db.query(TABLE_NAME, null, null, null, null,
                    null, null);
            if(c != null) {
                result = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
