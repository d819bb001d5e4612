/*
 * Caches class activities in SQLite, storing each Activity as Gson JSON plus columns used for
 * filtering: cid, actId, a local state, a type (1 notice, 2 work, 0 other), actTime and
 * photo/video/audio flags. Queries treat local>0 as local rows, local<=0 as cloud rows, and the
 * values -1, -2 and 3 as distinct upload states. The replace methods refresh a range of cloud rows
 * inside one transaction with a server list. For a local activity that is not an edit, actId
 * carries the row id: afterInsertObj sets it after insert, afterDataFromCursor restores it on
 * read, and update and deleteAt then match on id.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bravero.webser.litclass.api.Activity;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LitClassActivityDao extends BaseDao {
    private static LitClassActivityDao instance;
    public static final String TABLE_NAME = "TbLitClassActivity";
    public static final String TABLE_SCHEMA = "(" +
            "id INTEGER primary key autoincrement, " +
            "cid LONG, " +
            "actId LONG, " +
            "local INTEGER, " +
            "type INTEGER, " +
            "actTime LONG, " +
            "data TEXT, " +
            "photo INTEGER, " +
            "video INTEGER, " +
            "audio INTEGER" +
            ")";

    public static LitClassActivityDao Instance() {
        if (instance == null) {
            instance = new LitClassActivityDao();
        }
        return instance;
    }

    private LitClassActivityDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * An old version of 55 or more is mapped to 71 and keeps the table; only an older one drops
     * and recreates it.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 55)  //小班从55版本开始，前面的已经不再兼容了
           oldVersion = 71;
        if (oldVersion != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            values.put("data", GsonUtil.createGson().toJson(obj));
            Activity activity = (Activity) obj;
            values.put("cid", activity.getCid());
            values.put("actId", activity.getActid());
            Integer local = activity.getLocal();
            if (local == null)
                local = 0;
            values.put("local", local);
            if (activity.getActiTime() == null)
                values.put("actTime", 0);
            else
                values.put("actTime", activity.getActiTime());
            if (activity.getHasAudio() != null && activity.getHasAudio()) {
                values.put("audio", 1);
            } else {
                values.put("audio", 0);
            }
            if (activity.getHasVideo() != null && activity.getHasVideo()) {
                values.put("video", 1);
            } else {
                values.put("video", 0);
            }
            if (activity.getHasPhoto() != null && activity.getHasPhoto()) {
                values.put("photo", 1);
            } else {
                values.put("photo", 0);
            }
            if (LitClassMgr.isNotice(activity)) {
                values.put("type", 1);
            } else if(LitClassMgr.isWork(activity)) {
                values.put("type", 2);
            } else {
                values.put("type", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a local, non-edited activity actId holds the row id set by afterInsertObj, so the match
     * switches from the actId column to id.
     */
    public synchronized int update(Activity activity) {
        String whereClause = "actId= " + activity.getActid();
        if (LitClassMgr.isLocal(activity) && !LitClassMgr.isEdit(activity))
            whereClause = "id = " + activity.getActid();
        return update(TABLE_NAME, whereClause, null, activity);
    }

    /**
     * A null activity is ignored; the row is chosen the same way as in update.
     */
    public synchronized void deleteAt(Activity activity) {
        if (activity == null)
            return;
        String whereClause = "actId=" + activity.getActid();
        if (LitClassMgr.isLocal(activity) && !LitClassMgr.isEdit(activity))
            whereClause = "id = " + activity.getActid();
        delete(TABLE_NAME, whereClause, null);
    }

    /**
     * afterInsertObj, given the new row id, copies it into actId when the activity is local and
     * not an edit.
     */
    public synchronized int insert(Activity obj) {
        return insertObj(TABLE_NAME, obj);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList() {
        // Every cid is included; rows come newest actTime first, ties broken by larger actId.
        String selection = "local>0";
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList(long cid) {
        String selection = "cid = " + cid + " AND local>0";
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastUploadActivityList(long cid, int type) {
        // Takes any nonzero local state, so both -1 and -2 upload rows join the local ones; type
        // is a media bitmask for appendMediaFilter.
        String selection = "(local>0 OR local<0) AND cid=" + cid;
        selection = appendMediaFilter(selection, type);
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalAndLastRunUploadActivityList(long cid) {
        // Unlike the method above, this keeps -1 rows but leaves out -2 rows.
        String selection = "(local>0 OR local=-1) AND cid=" + cid;
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }
    public synchronized ArrayList<Activity> queryFailedActivityList(long cid) {
        String selection = "local=3 AND cid=" + cid;
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }

    /**
     * isCloudy picks cloud rows (local<=0) or local rows (local>0); a cid of 0 or below drops the
     * cid condition so every class matches.
     */
    public synchronized ArrayList<Activity> queryActivityList(long cid, boolean isCloudy, int masterFlag, String limit) {
        String selection;
        if (isCloudy) {
            selection = "local<=0 AND cid=" + cid;
            if (cid <= 0)
                selection = "local<=0";
        } else {
            selection = "local>0 AND cid=" + cid;
            if (cid <= 0)
                selection = "local>0";
        }
        selection = appendMediaFilter(selection, masterFlag);
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", limit,
                Activity.class);
    }

    /**
     * Only cloud rows; a null start or end leaves that side open, and both bounds are inclusive.
     * start 100 and end 200 with cid 5 add " AND actTime>=100 AND actTime<=200" to "local<=0 AND
     * cid=5".
     */
    public synchronized ArrayList<Activity> queryActivityList(long cid, Long start, Long end, int masterFlag, String limit) {
        String selection = "local<=0 AND cid=" + cid;
        if (start != null) {
            selection += " AND actTime>=" + start.toString();
        }
        if (end != null) {
            selection += " AND actTime<=" + end.toString();
        }
        selection = appendMediaFilter(selection, masterFlag);
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", limit,
                Activity.class);
    }

    public synchronized ArrayList<Activity> queryActivityList(HashMap<String, Object> param) {
        String tag = (String) param.get("scope");
        // cid and count must be present, since unboxing a missing Long or Integer throws
        // NullPointerException; scope may be absent.
        long cid = (Long) param.get("cid");
        int count = (Integer) param.get("count");
        String selection = "local<=0 AND cid=" + cid;
        // Scope "notice" keeps type 1 and "homework" type 2; any other value, or none, applies no
        // type filter.
        if ("notice".equals(tag)) {
            selection += " AND type=1";
        } else if ("homework".equals(tag)) {
            selection += " AND type=2";
        }
        Object start = param.get("start");
        Object end = param.get("end");
        if (start != null) {
            selection += " AND actTime>=" + start.toString();
        }
        if (end != null) {
            selection += " AND actTime<=" + end.toString();
        }
        // 7 means no media filter. If any of the three keys is present the mask restarts at 0 and
        // gains a bit only for a true value, so hasPhoto=true with hasAudio=false gives 1 and
        // "photo=1". If every present key is false the mask stays 0, which appendMediaFilter also
        // leaves unfiltered. Present values must be Boolean or the cast throws.
        int masterFlags = 0x7;
        Object hasPhoto = param.get("hasPhoto");
        Object hasVideo = param.get("hasVideo");
        Object hasAudio = param.get("hasAudio");
        if (hasPhoto != null || hasVideo != null || hasAudio != null) {
            masterFlags = 0;
            if (hasPhoto != null) {
                if ((Boolean)hasPhoto)
                    masterFlags |= 1;
            }
            if (hasVideo != null) {
                if ((Boolean)hasVideo)
                    masterFlags |= 2;
            }
            if (hasAudio != null) {
                if ((Boolean)hasAudio)
                    masterFlags |= 4;
            }
        }
        selection = appendMediaFilter(selection, masterFlags);
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", Integer.toString(count),
                Activity.class);
    }

    /**
     * Looks up by the row id, the key local, non-edited activities are stored under.
     */
    public synchronized Activity queryLocalActivity(long localId) {
        String selection = "id = " + localId;
        return query(TABLE_NAME, selection, null, null,
                Activity.class);
    }

    public synchronized Activity queryActivity(long activityId) {
        String selection = "actId = " + activityId;
        return query(TABLE_NAME, selection, null, null,
                Activity.class);
    }

    public synchronized  ArrayList<Long> queryLastRunUploadActivityIds(long cid) {
        String selection = "local=-1 AND cid="+cid;
        return queryActivityIds(selection);
    }

    public synchronized  ArrayList<Long> queryLastUploadActivityIds(long cid) {
        String selection = "local=-2 AND cid="+cid;
        return queryActivityIds(selection);
    }

    /**
     * Reads only the actId column in the usual newest-first order; no rows or an exception give an
     * empty list, and the cursor is closed in finally either way.
     */
    private ArrayList<Long> queryActivityIds(String whereClause) {
        ArrayList<Long> acts = new ArrayList<>();
        SQLiteDatabase db = getDB();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{"actId"}, whereClause, null, null, null,
                    "actTime desc, actId desc");
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    acts.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return acts;
    }

    public synchronized ArrayList<Activity> queryLastUploadActivitys() {
        // Any negative local state, across every cid.
        String selection = "local<0";
        return queryList(TABLE_NAME, selection, null, "actTime desc, actId desc", null,
                Activity.class);
    }

    /**
     * Counts by running the query and taking the cursor's row count. A cid of 0 or below counts
     * local rows of every class; a null database or an exception gives 0.
     */
    public synchronized int getLocalActivityCount(long cid) {
        int count = 0;
        SQLiteDatabase db = getDB();
        if (db == null)
            return count;
        Cursor cursor = null;
        String selection;
        String[] selectionArgs;
        if (cid > 0) {
            selectionArgs = new String[]{String.valueOf(cid)};
            selection = "cid=? and local>0";
        } else {
            selectionArgs = new String[]{String.valueOf(0)};
            selection = "local>?";
        }
        try {
            cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            if (cursor != null)
                count = cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Mask 7 returns where unchanged. Each set bit adds one condition joined by OR, and with more
     * than one term the group is parenthesised so the OR does not bind against the preceding AND:
     * mask 3 appends " AND (photo=1 OR video=1)". A mask with none of the three bits, such as 0 or
     * 8, adds nothing.
     */
    private String appendMediaFilter(String where, int masterFlag) {
        String mediaSql = null;
        if (masterFlag != 0x7) {
            if ((masterFlag & 1) == 1) {
                mediaSql = "photo=1";
            }
            if ((masterFlag & 2) == 2) {
                mediaSql = mediaSql != null ? mediaSql + " OR video=1" : "video=1";
            }
            if ((masterFlag & 4) == 4) {
                mediaSql = mediaSql != null ? mediaSql + " OR audio=1" : "audio=1";
            }
            if (mediaSql != null && mediaSql.split("OR").length > 1) {
                mediaSql = "(" + mediaSql + ")";
            }

            if (mediaSql != null)
                where += " AND " + mediaSql;
        }
        return where;
    }

    /**
     * Matches on actId by numeric value; a null list, activity or actId gives false, and null
     * entries in the list are skipped.
     */
    private boolean containsActivity(Activity activity, List<Activity> activities) {
        if (activities == null || activity == null ||
                activity.getActid() == null) {
            return false;
        }
        for (Activity ac : activities) {
            if (ac == null || ac.getActid() == null) {
                continue;
            }
            if (activity.getActid().longValue() == ac.getActid().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: local rows are read first, then cloud rows of this cid in the time range and
     * media filter are deleted, then each non-null server item is inserted unless its actId is
     * already held by a local row. A start or end of 0 or below leaves that bound open. Insert
     * results are not checked, and the method returns 0 in every case, including when
     * beginTransaction fails.
     */
    public synchronized int replace(long cid, List<Activity> itemList, long start, long end, int masterFlag) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            ArrayList<Activity> actList = queryLocalActivityList(cid);
            String where = "cid=" + cid + " AND local<=0";
            if (start > 0)
                where += " AND actTime>=" + start;
            if (end > 0)
                where += " AND actTime<=" + end;
            where = appendMediaFilter(where, masterFlag);
            // Local rows (local>0) are outside this condition, so unsent activities survive the
            // refresh.
            db.delete(TABLE_NAME, where, null);
            if (itemList != null) {
                int count = itemList.size();
                for (int i = 0; i < count; i++) {
                    Activity item = itemList.get(i);
                    if (item == null)
                        continue;
                    //已经在post列表存在，则不再插入
                    if (containsActivity(item, actList)) {
                        continue;
                    }
                    ContentValues values = new ContentValues();
                    objectToContentValues(item, values);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            // An exception skips this call, so endTransaction rolls back the delete and every
            // insert.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Selects on type only, so local and cloud notices are both returned.
     */
    public synchronized ArrayList<Activity> queryNoticeList(long cid, String limit) {
        String where = "type=1 AND cid=" + cid;
        return queryList(TABLE_NAME, where, null, "actTime desc, actId desc", limit,
                Activity.class);
    }

    /**
     * Cloud notices in the range are not deleted but demoted to type 0, so they leave
     * queryNoticeList and stay visible to other queries. Each incoming item then replaces any row
     * with its actId, local or cloud, by delete and reinsert, with its type recomputed. Returns 0;
     * the log line reports elapsed milliseconds.
     */
    public synchronized int replaceNotice(long cid, List<Activity> dbList, long start, long end) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "cid=" + cid + " AND local<=0";
            if (start > 0)
                where += " AND actTime>=" + start;
            if (end > 0)
                where += " AND actTime<=" + end;
            where += " AND type=1";
            ContentValues values = new ContentValues();
            values.put("type", 0);
            // The demotion runs before the inserts so that the fresh copies keep type 1 as
            // computed by objectToContentValues.
            db.update(TABLE_NAME, values, where, null);
            if (dbList != null) {
                int count = dbList.size();
                for (int i=0; i<count; i++) {
                    Activity item = dbList.get(i);
                    if (item == null)
                        continue;
                    where = "actId= " + item.getActid();
                    values = new ContentValues();
                    objectToContentValues(item, values);
                    // Deleting by actId first prevents a duplicate row when the item is already
                    // cached, including one that was just demoted.
                    db.delete(TABLE_NAME, where, null);
                    db.insert(TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        time = System.currentTimeMillis() - time;
        Log.i("LitClassActivityDao", "repace notice time:" + time + "ms, total=" + 0);
        return 0;
    }

    public synchronized ArrayList<Activity> queryWorkList(long cid, String limit) {
        String where = "type=2 AND cid=" + cid;
        return queryList(TABLE_NAME, where, null, "actTime desc, actId desc", limit,
                Activity.class);
    }

    /**
     * Same steps as replaceNotice but for type 2: cloud work rows in the range drop to type 0,
     * then each item replaces any row with its actId. Returns 0 whatever happens.
     */
    public synchronized int replaceWork(long cid, List<Activity> itemList, long start, long end) {
        long time = System.currentTimeMillis();
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "cid=" + cid + " AND local<=0";
            if (start > 0)
                where += " AND actTime>=" + start;
            if (end > 0)
                where += " AND actTime<=" + end;
            where += " AND type=2";
            {
                ContentValues values = new ContentValues();
                values.put("type", 0);
                db.update(TABLE_NAME, values, where, null);
            }
            if (itemList != null) {
                int count = itemList.size();
                for (int i=0; i<count; i++) {
                    Activity item = itemList.get(i);
                    if (item == null)
                        continue;
                    where = "actId= " + item.getActid();
                    {
                        ContentValues values = new ContentValues();
                        objectToContentValues(item, values);
                        db.delete(TABLE_NAME, where, null);
                        db.insert(TABLE_NAME, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        time = System.currentTimeMillis() - time;
        Log.i("LitClassActivityDao", "repace work time:" + time + "ms, total=" + 0);
        return 0;
    }

    public synchronized void deleteAllCloudActivity(long cid) {
        String where = "local<=0 AND cid=" + cid;
        delete(TABLE_NAME, where, null);
    }

    /**
     * Like replaceWork with no type condition, so every cloud row of this cid in the range is set
     * to type 0 before the items are deleted and reinserted by actId with their own type. A start
     * or end of 0 or below leaves that bound open; returns 0.
     */
    public synchronized int replaceFavActivity(long cid, List<Activity> itemList, long start, long end) {
        SQLiteDatabase db = getDB();
        try {
            db.beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        try {
            String where = "cid=" + cid + " AND local<=0";
            if (start > 0)
                where += " AND actTime>=" + start;
            if (end > 0)
                where += " AND actTime<=" + end;
            {
                ContentValues values = new ContentValues();
                values.put("type", 0);
                db.update(TABLE_NAME, values, where, null);
            }
            if (itemList != null) {
                int count = itemList.size();
                for (int i=0; i<count; i++) {
                    Activity item = itemList.get(i);
                    if (item == null)
                        continue;
                    where = "actId= " + item.getActid();
                    {
                        ContentValues values = new ContentValues();
                        objectToContentValues(item, values);
                        db.delete(TABLE_NAME, where, null);
                        db.insert(TABLE_NAME, null, values);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected void afterInsertObj(Object obj, long id) {
        Activity activity = (Activity) obj;
        if (LitClassMgr.isLocal(activity) && !LitClassMgr.isEdit(activity))
            activity.setActid(id);
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        Activity activity = (Activity) obj;
        if (LitClassMgr.isLocal(activity) && !LitClassMgr.isEdit(activity))
            activity.setActid((long)cursor.getInt(cursor.getColumnIndex("id")));
    }

    public synchronized void deleteAll() {
        // Passes only the table name, so rows of every cid and local state are removed.
        deleteAll(TABLE_NAME);
    }
}
