/*
 * Caches IM user detail records in TbIMUserDetail, keyed only by uid with the full object as JSON
 * in data. Unlike the owner-scoped DAOs, its queries, updates and deletes match uid alone, so a
 * row written while one account is signed in is found under any account. onUpgrade drops and
 * recreates the table when the old version is below 2.
 */
package com.dw.btime.engine.dao.ext;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IMUserDetailDao extends BaseDaoEx {
    private static IMUserDetailDao instance;

    private IMUserDetailDao() {
    }

    public static IMUserDetailDao Instance() {
        if (instance == null) {
            instance = new IMUserDetailDao();
        }
        return instance;
    }

    @Override
    public void objectToContentValues(Object obj, ContentValues values) {
        try {
            // JSON goes in first, so if the cast below fails the values still hold data but no
            // uid.
            String json = GsonUtil.createGson().toJson(obj);
            values.put("data", json);

            IMUserDetail userDetail = (IMUserDetail) obj;
            // A null uid becomes 0, matching update's own fallback for null uids.
            values.put("uid", userDetail.getUid() != null ? userDetail.getUid() : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(SQLiteDatabase db) {
        String sqlColumns = "(id INTEGER primary key autoincrement, uid LONG, data TEXT)";
        createTable(db, "TbIMUserDetail", sqlColumns);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        oldVersion = oldVersion >= 2 ? 7 : oldVersion;
        // Versions 2 and up map to 7 and keep their rows; for example, version 1 drops and
        // rebuilds an empty table.
        if (oldVersion != 7) {
            dropTable(db, "TbIMUserDetail");
            onCreate(db);
        }
    }

    public synchronized long insert(IMUserDetail obj) {
        return insertObj("TbIMUserDetail", obj);
    }

    public synchronized int insertList(List<IMUserDetail> list) {
        return insertList("TbIMUserDetail", list);
    }

    public synchronized void deleteAll() {
        deleteAll("TbIMUserDetail");
    }

    public synchronized int delete(long uid) {
        String where = "uid" + " = " + uid;
        return delete("TbIMUserDetail", where, null);
    }

    public synchronized int update(IMUserDetail obj) {
        // Null input returns 0 without touching the table.
        if (obj == null)
            return 0;

        // Matches every row with that uid, whichever account stored it.
        String where = "uid" + " = " + (obj.getUid() != null ? obj.getUid() : 0);
        return update("TbIMUserDetail", where, null, obj);
    }

    public synchronized IMUserDetail query(long uid) {
        String where = "uid" + " = " + uid;
        return query("TbIMUserDetail", where, null, null, IMUserDetail.class);
    }

    public synchronized List<IMUserDetail> queryList() {
        return queryList("TbIMUserDetail", null, null, null, null, IMUserDetail.class);
    }

}
