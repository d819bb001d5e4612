/*
 * Keeps community posts as Gson JSON with their id in pid and a local flag column. For a post that
 * CommunityMgr.isLocal reports as local, the table row id serves as its id: afterInsertObj copies
 * the new row id into the post, and afterDataFromCursor restores it when reading. update and
 * deletePost then select such posts by id instead of pid. Queries for local posts filter on
 * local>0.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.community.Post;
import com.dw.btime.engine.CommunityMgr;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;

public class CommunityPostDao extends BaseDao{
    public final static String TABLE_NAME = "TbCommunityPost";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "pid LONG, " +
            "local INTEGER, " +
            "data TEXT )";

    private static CommunityPostDao instance;
    public static CommunityPostDao Instance() {
        if (instance == null) {
            instance = new CommunityPostDao();
        }
        return instance;
    }

    private CommunityPostDao() {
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
           Post post = (Post)obj;
           // A null id or local flag is written as 0, which puts the post outside the local>0
           // queries.
           if (post.getId() != null) {
              values.put("pid", post.getId());
           }else{
               values.put("pid", 0);
           }
            if (post.getLocal() != null) {
                values.put("local", post.getLocal());
            }else{
                values.put("local", 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInsertObj(Object obj, long id) {
        Post post = (Post)obj;
        // local posts use the row id as their id
        if (CommunityMgr.isLocal(post)) {
            post.setId(id);
        }
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        Post post = (Post)obj;
        if (CommunityMgr.isLocal(post)) {
            // The row id column is read as an int and widened to long, so the post carries the
            // same id it got at insert.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            post.setId((long)id);
        }
    }

    public synchronized int getLocalPostCount() {
        SQLiteDatabase db = getDB();
        // Without a database the count is 0. A failing query also leaves it 0, and the cursor is
        // closed in finally either way.
        if (db == null) {
            return 0;
        }
        int count = 0;
        String selection = "local>?";
        // Counts rows whose local value is above 0 by taking the cursor's row count.
        String[] selectArgs = {String.valueOf(0)};
        Cursor queryCursor = null;
        try{
            queryCursor = db.query(TABLE_NAME, null, selection, selectArgs, null, null, null);
            if (queryCursor != null) {
                count = queryCursor.getCount();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (queryCursor != null) {
                queryCursor.close();
            }
        }
        return count;
    }

    public synchronized ArrayList<Post> queryLocalPostList() {
        String selection = "local>0";
        return (ArrayList<Post>)queryList(TABLE_NAME, selection, null, null, null, Post.class);
    }
    public synchronized Post queryLocalPost(long id) {
        // Matches the row id and also requires local>0, so a server post whose row id happens to
        // equal id is not returned.
        String selection = "id = " + id + " AND local>0";
        return (Post) query(TABLE_NAME, selection, null, null, Post.class);
    }

    public synchronized int update(Post post){
        String selection = null;
        if (CommunityMgr.isLocal(post)) {
            // A local post with id 12 selects id = 12, while a server post with id 12 selects pid=
            // 12. In the local case, the id must already have been set by afterInsertObj or
            // afterDataFromCursor.
            selection = "id = " + post.getId();
        }else{
            selection = "pid= " + post.getId();
        }
        return update(TABLE_NAME, selection, null, post);
    }

    public synchronized int insert(Post post) {
       return insertObj(TABLE_NAME, post);
    }

    public synchronized void deletePost(Post post) {
        // A null post deletes nothing.
        if (post == null) {
            return ;
        }
        String selection = null;
        if (CommunityMgr.isLocal(post)) {
            selection = "id = " + post.getId();
        }else{
            selection = "pid=" + post.getId();
        }
        delete(TABLE_NAME, selection, null);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

}
