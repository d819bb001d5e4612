/*
 * Caches homework submissions as Gson JSON in the data column, with hid, cid, actid, sid and local
 * copied into their own columns so rows can be filtered without parsing JSON. The local value
 * splits the table into two groups: rows above 0 are the device's own works, and rows at 0 or
 * below are server copies. update, the queries and deleteAt each pick their rows by that split.
 * Callers share the one instance from Instance(), and its data methods are synchronized on it, so
 * they run one at a time.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * Homework submissions: local ones (local above 0) and the server copies.
 */
public class HomeWorkSubmitDataDao extends BaseDao {
    public static final String TABLE_NAME = "TbHomeWorkSubmitData";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, hid LONG, cid LONG, actid LONG, sid LONG, local INTEGER, data TEXT)";

    private static HomeWorkSubmitDataDao instance;

    public static HomeWorkSubmitDataDao Instance() {
        if (instance == null) {
            instance = new HomeWorkSubmitDataDao();
        }
        return instance;
    }

    private HomeWorkSubmitDataDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change, up or down, drops the table and recreates it empty, so stored
     * submissions don't survive it; an equal version leaves the table as it is.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // The whole object is serialized first, so even an object of another type gets a data
        // column; the key columns are filled only for HomeWorkSubmitData.
        values.put("data", GsonUtil.createGson().toJson(obj));
        if (!(obj instanceof HomeWorkSubmitData)) {
            return;
        }
        HomeWorkSubmitData o = (HomeWorkSubmitData) obj;
        // These columns must stay in step with the JSON, because every where-clause below filters
        // on them and never on the data text.
        values.put("hid", lv(o.getHid()));
        values.put("cid", lv(o.getCid()));
        values.put("actid", lv(o.getActid()));
        values.put("sid", lv(o.getSid()));
        values.put("local", iv(o.getLocal()));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(HomeWorkSubmitData data) {
        return insertObj(TABLE_NAME, data);
    }

    /** A local work is matched by hid, a server one by class, activity, student and hid. */
    public synchronized int update(HomeWorkSubmitData data) {
        if (data == null) {
            return 0;
        }
        // A local work is found by hid alone, so local=2 with hid=7 rewrites the hid-7 local row
        // whatever its cid. A local value of 0 or -1 falls through to the four-key match, which
        // keeps different students' copies of one homework apart.
        if (iv(data.getLocal()) > 0) {
            return update(TABLE_NAME, "hid=? AND local>0", args(lv(data.getHid())), data);
        }
        return update(TABLE_NAME, "hid=? AND cid=? AND actid=? AND sid=? AND local<=0",
                args(lv(data.getHid()), lv(data.getCid()), lv(data.getActid()), lv(data.getSid())), data);
    }

    public synchronized int deleteAt(HomeWorkSubmitData data) {
        if (data == null) {
            return 0;
        }
        // local is matched exactly, so a device row and a server row with the same hid are deleted
        // separately; passing a server copy (local 0) leaves a local draft of that hid in place.
        return delete(TABLE_NAME, "hid=? AND local=?", args(lv(data.getHid()), iv(data.getLocal())));
    }

    public synchronized int getLocalHomeWorkCount(long cid) {
        // The COUNT(*) result is narrowed from long to int.
        return (int) queryLong("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE cid=? AND local>0", args(cid), 0);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLocalWorkList() {
        // id is an autoincrement key, so "id ASC" returns local works oldest-inserted first.
        return queryList(TABLE_NAME, "local>0", null, "id ASC", null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLocalWorkList(long cid) {
        return queryList(TABLE_NAME, "cid=? AND local>0", args(cid), "id ASC", null, HomeWorkSubmitData.class);
    }

    /** Works not yet sent, and those sent in the last run (DONE_LAST_RUN, -1). */
    public synchronized ArrayList<HomeWorkSubmitData> queryLocalAndLastRunUploadWorkList(long cid) {
        // Rows with local -1 match here alongside pending ones, so callers see both groups in one
        // insertion-ordered list.
        return queryList(TABLE_NAME, "cid=? AND (local>0 OR local=-1)", args(cid), "id ASC", null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryLastUploadHomeWorks() {
        return queryList(TABLE_NAME, "local=-1", null, "id ASC", null, HomeWorkSubmitData.class);
    }

    public synchronized HomeWorkSubmitData queryLocalHomeWork(long hid) {
        return query(TABLE_NAME, "hid=? AND local>0", args(hid), null, HomeWorkSubmitData.class);
    }

    public synchronized HomeWorkSubmitData querySubmitData(long cid, long actid, long sid, long hid) {
        // local<=0 excludes device drafts but also matches -1 rows, so a -1 row with the same four
        // keys can be returned here.
        return query(TABLE_NAME, "cid=? AND actid=? AND sid=? AND hid=? AND local<=0", args(cid, actid, sid, hid), null, HomeWorkSubmitData.class);
    }

    public synchronized ArrayList<HomeWorkSubmitData> queryList(long cid, long actid, long sid) {
        // No local filter, so device drafts and server copies of the activity come back mixed,
        // ordered by insertion.
        return queryList(TABLE_NAME, "cid=? AND actid=? AND sid=?", args(cid, actid, sid), "id ASC", null, HomeWorkSubmitData.class);
    }
}
