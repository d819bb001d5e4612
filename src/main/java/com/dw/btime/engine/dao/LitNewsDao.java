/*
 * Keeps the class news list in TbLitNews as JSON rows, with each item's id copied to nid for
 * lookups. Lists come back ordered by the autoincrement id, which follows the order of the list
 * given to insert. Updates and single lookups go by nid instead.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Class news as last loaded, in server order.
 */
public class LitNewsDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitNews";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, nid LONG, data TEXT)";

    private static LitNewsDao instance;

    public static LitNewsDao Instance() {
        if (instance == null) {
            instance = new LitNewsDao();
        }
        return instance;
    }

    private LitNewsDao() {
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


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof NewsData)) {
            return;
        }
        NewsData o = (NewsData) obj;
        // A null id is stored as nid 0, so such items can only be reached through queryNew(0).
        values.put("nid", o.getId() == null ? 0 : o.getId().longValue());
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(List<NewsData> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int updateNew(NewsData news) {
        // Without an id there is no nid to match, so nothing is written and 0 is returned.
        if (news == null || news.getId() == null) {
            return 0;
        }
        return update(TABLE_NAME, "nid=?", args(news.getId()), news);
    }

    public synchronized NewsData queryNew(long id) {
        return query(TABLE_NAME, "nid=?", args(id), null, NewsData.class);
    }

    public synchronized ArrayList<NewsData> queryNewsList(String limit) {
        // limit is passed on as text, such as "20", to cap how many rows are read from the start
        // of the stored order.
        return queryList(TABLE_NAME, null, null, "id ASC", limit, NewsData.class);
    }
}
