/*
 * Caches community users as Gson JSON with their uid and a cid grouping column, so one user may
 * have a row for each cid. Inserts pass the cid through a field that objectToContentValues writes
 * into each row, except that the signed-in user, matched against the UserMgr uid, always gets the
 * fixed cid shown there. updateUser sets the field to -6000, so an update rewrites data and uid
 * but keeps each row's cid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.community.User;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class CommunityUserDao extends BaseDao{
    public final static String TABLE_NAME = "TbCommunityUser";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, uid LONG, cid LONG)";

    /**
     * Set by insertUsers, insertUser(User, long) and updateUser. insertUser(User) does not set it,
     * so it writes whatever cid the previous call left.
     */
    private long cid;

    private static CommunityUserDao instance;
    public static CommunityUserDao Instance() {
        if (instance == null) {
            instance = new CommunityUserDao();
        }
        return instance;
    }

    private CommunityUserDao() {

    }
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * A version change drops and rebuilds the table empty.
     */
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
            User user = (User)obj;
            long uid = 0;
            // A null user or a null uid gives uid 0.
            if (user != null && user.getUid() != null) {
                uid = user.getUid();
            }
            values.put("uid", uid);
            values.put("data", dataStr);
            // Checked on every write, so any cid passed for the current user is replaced.
            if (uid == BTEngine.singleton().getUserMgr().getUID()) {
                // the current user is always stored under cid -1005
                BTLog.d("CommunityUserDao", "objectToContentValues: owner=====>");
                values.put("cid", -1005L);
            }else {
                // -6000 means the stored cid is left unchanged
                if (cid != -6000) {
                    values.put("cid", cid);
                    BTLog.d("CommunityUserDao", "objectToContentValues: uid=====>" + uid + ", cid ===>" + cid);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int insertUsers(List<User> users, long cid) {
        this.cid = cid;
        return insertList(TABLE_NAME, users);
    }
    public synchronized int insertUser(User user, long cid) {
        this.cid = cid;
        return insertObj(TABLE_NAME, user);
    }
    public synchronized int insertUser(User user) {
        return insertObj(TABLE_NAME, user);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int deleteUserByCid(long cid) {
        String selection = "cid=" + cid;
        return delete(TABLE_NAME, selection, null);
    }

    public synchronized List<User> queryUsersByCid(long cid) {
        String selection = "cid=" + cid;
        return (List<User>) queryList(TABLE_NAME, selection, null, null, null, User.class);
    }

    /**
     * Can return several rows, one for each cid the user was stored under.
     */
    public synchronized List<User> queryUsersByUid(long uid) {
        String selection = "uid=" + uid;
        return (List<User>) queryList(TABLE_NAME, selection, null, null, null, User.class);
    }

    public synchronized User queryUser(long uid, long cid) {
        // uid 5 and cid 9 give uid=5 AND cid=9, which finds that user's row in one group.
        String selection = "uid=" + uid + " AND cid=" + cid;
        return (User)query(TABLE_NAME, selection, null, null, User.class);
    }

    public synchronized User queryUser(long uid) {
        String selection = "uid=" + uid;
        return (User)query(TABLE_NAME, selection, null, null, User.class);
    }

    public synchronized List<User> queryUsers() {
        return (List<User>) queryList(TABLE_NAME, null, null, null, null, User.class);
    }

    public synchronized int updateUser(User user) {
        cid = -6000;
        long uid = 0;
        if (user != null && user.getUid() != null) {
            uid = user.getUid();
        }
        // Selects by uid alone, so every row of that user, across all cids, is rewritten with the
        // same data.
        String selection = "uid=" + uid;
        return update(TABLE_NAME, selection, null, user);
    }
}
