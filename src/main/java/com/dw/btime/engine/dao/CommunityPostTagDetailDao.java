/*
 * Caches PostTagDetailRes responses as Gson JSON, indexed by the embedded tag's tid and by a title
 * given at insert, so a detail can be found again by either key. insertPostTagDetail stores the
 * title in a field that objectToContentValues writes into the row.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dw.btime.dto.community.PostTagDetailRes;
import com.dw.btime.util.GsonUtil;

public class CommunityPostTagDetailDao extends BaseDao{
    public final static String TABLE_NAME = "TbCommunityPostTagDetail";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "tid LONG, title TEXT, data TEXT)";

    /**
     * Holds the title passed to the latest insertPostTagDetail. An empty or null title is not put
     * into the row.
     */
    private String title;
    private static CommunityPostTagDetailDao instance;
    public static CommunityPostTagDetailDao Instance() {
        if (instance == null) {
            instance = new CommunityPostTagDetailDao();
        }
        return instance;
    }

    private CommunityPostTagDetailDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldversion, int curversion) {
        if(oldversion != curversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String dataStr = GsonUtil.createGson().toJson(obj);
            values.put("data", dataStr);
            PostTagDetailRes postTagDetailRes = (PostTagDetailRes)obj;
            // The tid comes from the nested PostTag, and a missing tag or tid stores 0.
            if (postTagDetailRes.getPostTag() != null && postTagDetailRes.getPostTag().getTid() != null) {
                values.put("tid", postTagDetailRes.getPostTag().getTid());
            }else{
                values.put("tid", 0);
            }
            if (!TextUtils.isEmpty(title)) {
              values.put("title", title);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

    public synchronized int insertPostTagDetail(PostTagDetailRes obj, String title) {
        this.title = title;
        return insertObj(TABLE_NAME, obj);
    }
    public PostTagDetailRes queryPostTagDetail(long tid, String title) {
        String selection = null;
        // A positive tid wins over the title; the title is used only when tid is 0 or below. With
        // neither, the selection stays null when passed to query. For example, the title Mom's
        // becomes title='Mom''s'.
        if (tid > 0) {
           selection = "tid=" + tid;
        } else if (!TextUtils.isEmpty(title)){
           // quotes in the title are doubled for the SQL literal
           selection = "title='" + title.replace("'", "''") + "'";
        }
        return (PostTagDetailRes) query(TABLE_NAME, selection, null, null, PostTagDetailRes.class);
    }
}
