/*
 * Caches post tags as Gson JSON keyed by their tid column. Single-tag reads, updates and deletes
 * select on tid, and the list read takes every row. Each write method is synchronized on the
 * singleton.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.community.PostTag;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class CommunityPostTagDao extends BaseDao {
    public final static String TABLE_NAME = "TbCommunityPostTag";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "tid LONG, " +
            "data TEXT)";

    private static CommunityPostTagDao instance;

    public static CommunityPostTagDao Instance() {
        if (instance == null) {
            instance = new CommunityPostTagDao();
        }
        return instance;
    }

    private CommunityPostTagDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * A version change drops and rebuilds the table empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldversion, int curversion) {
        if (oldversion != curversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String dataStr = GsonUtil.createGson().toJson(obj);
            values.put("data", dataStr);
            PostTag tag = (PostTag) obj;
            // A tag with no tid is stored under tid 0, so queryPostTag, updatePostTag and delete
            // reach it with tid=0.
            if (tag.getTid() != null) {
                values.put("tid", tag.getTid());
            } else {
                values.put("tid", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads every row, with no selection or order.
     */
    public List<PostTag> queryPostTagList() {
        return (List<PostTag>) queryList(TABLE_NAME, null, null, null, null, PostTag.class);
    }

    public PostTag queryPostTag(long tid) {
        String selection = "tid=" + tid;
        return (PostTag) query(TABLE_NAME, selection, null, null, PostTag.class);
    }


    public synchronized int insertPostTagList(List<PostTag> objList) {
        return insertList(TABLE_NAME, objList);
    }

    public synchronized int insertPostTag(PostTag tag) {
        return insertObj(TABLE_NAME, tag);
    }

    /**
     * The tid argument picks which rows to overwrite, so a tag updated with a changed tid moves
     * those rows to the new tid that objectToContentValues writes.
     */
    public synchronized int updatePostTag(long tid, PostTag tag) {
        String selection = null;
        selection = "tid=" + tid;
        return update(TABLE_NAME, selection, null, tag);
    }


    public synchronized int delete(long tid) {
        String selection = "tid=" + tid;
        return delete(TABLE_NAME, selection, null);
    }
    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }
}
