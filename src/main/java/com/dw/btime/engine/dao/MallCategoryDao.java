/*
 * Caches sale categories in the SQLite table TbMallCategory as Gson JSON plus a cid column. A
 * whole list is written at once and read back in full through BaseDao helpers, and each public
 * method locks the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.mall.sale.SaleCategory;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class MallCategoryDao extends BaseDao {
    private static MallCategoryDao instance;

    public static MallCategoryDao Instance() {
        if (instance == null) {
            instance = new MallCategoryDao();
        }
        return instance;
    }

    private MallCategoryDao() {

    }

    public static final String TABLE_NAME = "TbMallCategory";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, cid LONG)";

    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Whenever the version changes, the table is dropped and recreated, so categories must be
     * fetched again after an upgrade.
     */
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        if (oldVer != newVer) {
            dropTable(sqLiteDatabase, TABLE_NAME);
            onCreate(sqLiteDatabase);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String data = GsonUtil.createGson().toJson(obj);
            // cid stays 0 when the object is null or has no cid, so the column is always filled. A
            // wrong type throws at the cast and is caught, leaving values empty, because data is
            // put only after the cast.
            long cid = 0;
            SaleCategory category = (SaleCategory)obj;
            if (category != null && category.getCid() != null) {
                cid = category.getCid();
            }
            values.put("data", data);
            values.put("cid", cid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertCategories(List<SaleCategory> categories) {
        return insertList(TABLE_NAME, categories);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized List<SaleCategory> queryCategories() {
        return queryList(TABLE_NAME, null, null, null,
                null, SaleCategory.class);
    }
}
