/*
 * Caches event posts in TbEventPost as JSON plus query columns, split by a scope key that
 * EventMgr.createPostKey builds from a source and topic id. Writes pass the scope in and park it
 * in the scope field, and objectToContentValues then reads it for each row, so both happen inside
 * one synchronized call. Posts that EventMgr.isLocal reports as local use the table's row id as
 * their pid, and lookups, updates and deletes switch to the id column for them.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.event.EventPost;
import com.dw.btime.engine.EventMgr;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventPostDao extends BaseDao {
    public static final String TABLE_NAME = "TbEventPost";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
                    "tid LONG, pid LONG, status INTEGER, uid LONG, scope INTEGER, createTime LONG, updateTime LONG, local INTEGER, data TEXT )";
    private static EventPostDao instance;

    public static EventPostDao Instance() {
        if (instance == null) {
            instance = new EventPostDao();
        }
        return instance;
    }

    /**
     * Holds the scope from the start of a synchronized write until its rows are converted. It is
     * never reset afterwards.
     */
    private int scope;

    private EventPostDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so each schema bump empties the cache, rows with
        // local>0 included.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Null wrapper fields are stored as 0, so a post with no local value counts as non-local
        // and passes local<=0. If an exception occurs, it is printed and the keys already put stay
        // in values.
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            EventPost post = (EventPost) obj;
            if (post.getTid() != null) {
                values.put("tid", post.getTid());
            } else {
                values.put("tid", 0);
            }
            values.put("scope", scope);
            if (post.getPid() != null) {
                values.put("pid", post.getPid());
            } else {
                values.put("pid", 0);
            }
            if (post.getStatus() != null) {
                values.put("status", post.getStatus());
            } else {
                values.put("status", 0);
            }
            if (post.getUid() != null) {
                values.put("uid", post.getUid());
            } else {
                values.put("uid", 0);
            }
            if (post.getCreateTime() != null) {
                values.put("createTime", post.getCreateTime().getTime());
            } else {
                values.put("createTime", 0);
            }
            if (post.getUpdateTime() != null) {
                values.put("updateTime", post.getUpdateTime().getTime());
            } else {
                values.put("updateTime", 0);
            }
            Integer local = post.getLocal();
            if (local == null) {
                local = 0;
            }
            values.put("local", local);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void afterInsertObj(Object obj, long id) {
        EventPost post = (EventPost) obj;
        if (EventMgr.isLocal(post)) {
            // pid was written to its column before the row had an id, so only the in-memory post
            // learns it. For example, a local post inserted as row 42 now has pid 42, while its
            // stored pid column keeps the earlier value.
            post.setPid(id);
        }
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        EventPost post = (EventPost) obj;
        if (EventMgr.isLocal(post)) {
            // Reading a row back restores that mapping, so each loaded local post carries its row
            // id as pid.
            int id = cursor.getInt(cursor.getColumnIndex("id"));
            post.setPid((long) id);
        }
    }

    public synchronized int insertPosts(int scope, List<EventPost> posts) {
        this.scope = scope;
        return insertList(TABLE_NAME, posts);
    }

    public synchronized int insertPost(int scope, EventPost post) {
        this.scope = scope;
        return insertObj(TABLE_NAME, post);
    }

    public synchronized List<EventPost> queryCloudPosts(long tid, String source) {
        int scope = EventMgr.createPostKey(source, tid);
        return queryList(TABLE_NAME, "scope=" + scope + " AND tid=" + tid + " AND local<=0", null, null, null, EventPost.class);
    }

    public synchronized List<EventPost> queryPosts(long tid, String source) {
        int scope = EventMgr.createPostKey(source, tid);
        return queryList(TABLE_NAME, "scope=" + scope + " AND tid=" + tid, null, null, null, EventPost.class);
    }

    public synchronized EventPost queryPost(long pid, long tid, String source) {
        int scope = EventMgr.createPostKey(source, tid);
        // Finds a cloud post by its pid column, or a local post whose row id equals pid. So pid 42
        // reaches local row 42 even though that row's pid column differs.
        return query(TABLE_NAME, "tid=" + tid + " AND scope=" + scope + " AND (pid=" + pid + " OR (local>0 AND id=" + pid + "))", null, null, EventPost.class);
    }

    public synchronized ArrayList<EventPost> queryLocalPostList(long tid) {
        String selection = "local>0";
        // A tid of 0 or below lists local posts from every topic, newest createTime first.
        if (tid > 0) {
            selection += " AND tid=" + tid;
        }
        return queryList(TABLE_NAME, selection, null, "createTime desc", null, EventPost.class);
    }

    public synchronized int getLocalPostCount() {
        // Returns 0 when no database is available or the query throws.
        SQLiteDatabase db = getDB();
        if (db == null) return 0;
        int count = 0;
        String selection = "local>?";
        String[] args = {"0"};
        Cursor c = null;
        try {
            c = db.query(TABLE_NAME, null, selection, args, null,
                    null, null);
            if (c != null) {
                count = c.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    public synchronized int updatePost(int scope, EventPost obj) {
        this.scope = scope;
        String where;
        // Local posts are matched on row id, the others on pid. Both must also match the given
        // scope, which is written back into the row as well.
        if (EventMgr.isLocal(obj)) {
            where = "id = " + obj.getPid() + " AND scope=" + this.scope;
        } else {
            where = "pid= " + obj.getPid() + " AND scope=" + this.scope;
        }
        return update(TABLE_NAME, where, null, obj);
    }

    public synchronized int deletePost(long pid) {
        // Matches only the pid column, so a local post is not reached by its row id here. deleteAt
        // picks the id column for that case.
        return delete(TABLE_NAME, "pid=" + pid, null);
    }

    public synchronized int deletePostByScope(String source, long tid) {
        int scope = EventMgr.createPostKey(source, tid);
        // Removes only the non-local rows of that scope and filters on the scope key alone, not on
        // tid.
        return delete(TABLE_NAME, "scope=" + scope + " AND local<=0", null);
    }
    public synchronized void deleteAt(EventPost post) {
        if(post==null){
            return;
        }
        String where ;
        if (EventMgr.isLocal(post)) {
            where = "id=" + post.getPid();
        } else {
            where = "pid=" + post.getPid();
        }
        delete(TABLE_NAME, where, null);
    }
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
