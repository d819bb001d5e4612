/*
 * Caches per-student receive records for a class activity, keyed by cid, actid and sid columns
 * copied from each object's JSON. An activity's list is inserted as a batch and read back by (cid,
 * actid), while single records are looked up or updated by the full triple. resetStatus reads the
 * activity's records, changes two fields on each and writes them back. Its calls to queryList and
 * update re-enter the same instance lock it already holds.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Which students of a class received an activity (and read it).
 */
public class LitClassNoticeReceiveInfoDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassNoticeReceiveInfo";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, cid LONG, actid LONG, sid LONG, data TEXT)";

    private static LitClassNoticeReceiveInfoDao instance;

    public static LitClassNoticeReceiveInfoDao Instance() {
        if (instance == null) {
            instance = new LitClassNoticeReceiveInfoDao();
        }
        return instance;
    }

    private LitClassNoticeReceiveInfoDao() {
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
        // data is filled for any object, the key columns only for NoticeReceiveInfo, so other
        // objects can't be found by cid, actid or sid.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof NoticeReceiveInfo)) {
            return;
        }
        NoticeReceiveInfo o = (NoticeReceiveInfo) obj;
        values.put("cid", lv(o.getCid()));
        values.put("actid", lv(o.getActid()));
        values.put("sid", lv(o.getSid()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<NoticeReceiveInfo> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int update(NoticeReceiveInfo info) {
        if (info == null) {
            return 0;
        }
        // All three keys must match; a student's record under another activity or class is left as
        // is.
        return update(TABLE_NAME, "cid=? AND actid=? AND sid=?", args(lv(info.getCid()), lv(info.getActid()), lv(info.getSid())), info);
    }

    public synchronized int delete(long cid, long actid) {
        // Removes every student's record for the activity at once.
        return delete(TABLE_NAME, "cid=? AND actid=?", args(cid, actid));
    }

    /** Clears the activity's rows before its list is stored again. */
    public synchronized int replace(long cid, long actid) {
        // Returns the delete count and stores nothing itself, so calling it without a following
        // insertList leaves the activity with no records.
        return delete(cid, actid);
    }

    public synchronized ArrayList<NoticeReceiveInfo> queryList(long cid, long actid) {
        return queryList(TABLE_NAME, "cid=? AND actid=?", args(cid, actid), "id ASC", null, NoticeReceiveInfo.class);
    }

    public synchronized NoticeReceiveInfo queryReceiveInfo(long cid, long actid, long sid) {
        return query(TABLE_NAME, "cid=? AND actid=? AND sid=?", args(cid, actid, sid), null, NoticeReceiveInfo.class);
    }


    /** Marks every student of the activity with status 1 and remind 1, as after an edit. */
    public synchronized void resetStatus(long cid, long actid) {
        // A null list returns without writing; an empty list simply runs no updates.
        ArrayList<NoticeReceiveInfo> list = queryList(cid, actid);
        if (list == null) {
            return;
        }
        for (NoticeReceiveInfo info : list) {
            info.setStatus(1);
            info.setRemind(1);
            // Each record is written back with its own update keyed by its cid, actid and sid, so
            // the changes are saved one row at a time.
            update(info);
        }
    }
}
