/*
 * Stores IM user records per signed-in account in TbIMUser. objectToContentValues writes the whole
 * object as JSON into data and copies the uid and the current user's UID as owner. Lookups, update
 * and delete by uid also filter on that owner, so these methods do not read or change another
 * account's rows. onUpgrade drops and recreates the table for old versions below 2.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IMUserDao extends BaseDaoEx {
    private static IMUserDao instance;

    private IMUserDao() {
    }

    public static IMUserDao Instance() {
        if (instance == null) {
            instance = new IMUserDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);

            // A non-IMUser object throws ClassCastException here, caught below, leaving only data
            // set.
            IMUser user = (IMUser) obj;
            // A null uid is stored as 0, and update falls back to the same 0, so such a row can
            // still be updated.
            values.put("uid", user.getUid() != null ? user.getUid() : 0);
            values.put("owner", BTEngine.singleton().getUserMgr().getUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, owner LONG, uid LONG, data TEXT)";
        createTable(db, "TbIMUser", sqlColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, oldVersion 1 stays 1 and triggers a drop plus onCreate, while 2 and any
        // higher value become 7 and leave the data intact.
        oldVersion = oldVersion >= 2 ? 7 : oldVersion;
        if (oldVersion != 7) {
            dropTable(db, "TbIMUser");
            onCreate(db);
        }
    }

    public synchronized long insert(IMUser obj) {
        return insertObj("TbIMUser", obj);
    }

    public synchronized int insertList(List<IMUser> list) {
        return insertList("TbIMUser", list);
    }

    public synchronized int delete(long uid) {
        String where = "uid" + " = " + uid + " AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        return delete("TbIMUser", where, null);
    }

    public synchronized int update(IMUser obj) {
        if (obj == null)
            return 0;

        String where = "uid" + " = " + (obj.getUid() != null ? obj.
                getUid() : 0) + " AND " + "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return update("TbIMUser", where, null, obj);
    }

    public synchronized IMUser query(long uid) {
        String where = "uid" + " = " + uid + " AND " + "owner" + "=" +
                BTEngine.singleton().getUserMgr().getUID();
        return query("TbIMUser", where, null, null, IMUser.class);
    }

    public synchronized List<IMUser> queryList() {
        String where = "owner" + "=" + BTEngine.singleton().getUserMgr().getUID();
        return queryList("TbIMUser", where, null, null, null, IMUser.class);
    }

    /**
     * Calls the base deleteAll with only the table name, passing no owner condition.
     */
    public synchronized void deleteAll() {
        deleteAll("TbIMUser");
    }
}
