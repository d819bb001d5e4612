/*
 * Caches library category banners in a SQLite table as a singleton on top of BaseDao. Each banner
 * is serialized whole to JSON in data, and its category id is copied into cid so a banner can be
 * looked up by category. Rows are inserted singly or as a list, cleared together, and read back
 * one at a time by cid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.library.api.CategoryBanner;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class TreasuryBannerDao extends BaseDao {
    public static final String TABLE_NAME = "TbTreasuryBanner";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid INTEGER, data TEXT )";
    private static TreasuryBannerDao instance;

    public static TreasuryBannerDao Instance() {
        if(instance == null) {
            instance = new TreasuryBannerDao();
        }
        return instance;
    }
    private TreasuryBannerDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version difference drops the table and recreates it, so cached banners are lost on
        // upgrade.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            values.put("data", json);
            CategoryBanner banner = (CategoryBanner)object;
            // A null category id is stored as 0, so queryBanner(0) matches banners without a
            // category.
            if (banner.getCategoryId() != null) {
                values.put("cid", banner.getCategoryId());
            }else {
                values.put("cid", 0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<CategoryBanner> list) {
        return insertList(TABLE_NAME, list);
    }
    public synchronized int insert(CategoryBanner obj) {
        return insertObj(TABLE_NAME, obj);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
    public synchronized CategoryBanner queryBanner(int cid) {
        // Only the cid clause selects the row. When several rows share a cid, which one is
        // returned is decided by BaseDao.query.
        return query(TABLE_NAME, "cid=" + cid, null, null, CategoryBanner.class);
    }
}
