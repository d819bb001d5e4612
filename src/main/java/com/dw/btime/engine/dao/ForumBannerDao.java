/*
 * Caches forum banners in their own SQLite table, one row per banner, as a singleton on top of
 * BaseDao. Each banner is stored whole as Gson JSON in data, with its id copied into bid and its
 * order into size so those values are available as columns. The synchronized methods insert,
 * update by bid, clear and read back the list.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.forum.api.ForumBanner;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class ForumBannerDao extends BaseDao {
    public static final String TABLE_NAME = "TbForumBanner";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid INTEGER, size LONG, data TEXT )";
    private static ForumBannerDao instance;

    public static ForumBannerDao Instance() {
        if(instance == null) {
            instance = new ForumBannerDao();
        }
        return instance;
    }
    private ForumBannerDao() {

    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of schema version drops the table and recreates it empty, so cached banners
        // are discarded rather than migrated.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object object, ContentValues values) {
        // data is written before the cast, so a non-ForumBanner object still gets its JSON but no
        // bid or size; the exception is only printed.
        try {
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(object);
            values.put("data", json);
            ForumBanner forumBanner = (ForumBanner)object;
            // A null id or order is stored as 0, so several banners without ids would all match
            // the update clause bid=0.
            if (forumBanner.getId() != null) {
                values.put("bid", forumBanner.getId());
            }else {
                values.put("bid", 0);
            }
            if (forumBanner.getOrder() != null) {
                values.put("size", forumBanner.getOrder());
            }else {
                values.put("size", 0);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insertList(List<ForumBanner> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(ForumBanner obj) {
        return update(TABLE_NAME, "bid=" + (obj.getId() != null ? obj.getId() : 0), null, obj);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized List<ForumBanner> queryBannerList() {
        // All rows are returned with no filter and no explicit ordering.
        return queryList(TABLE_NAME, null, null, null, null, ForumBanner.class);
    }
}
