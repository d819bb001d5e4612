/*
 * Stores timeline activities in one SQLite table: each row holds the activity's JSON plus actid,
 * bid, local and actiTime columns that BaseDao's helpers filter on. The local column splits rows
 * into two sets, positive for activities still waiting for upload and zero or negative for server
 * rows, and update and deleteAt each pick one set so a local draft and a server copy with the same
 * actid are kept apart. The date-range read and replace build the same bid/local/actiTime filter,
 * so replace clears exactly the rows a range read with the same bounds would return.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Timeline activities as JSON, keyed by actid, with their baby and local (upload) state.
 */
public class ActivityDao extends BaseDao {
    public static final String TABLE_NAME = "TbActivity";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, actid LONG, bid LONG, local INTEGER, actiTime LONG, data TEXT)";

    /**
     * One shared instance; its synchronized methods lock on it, so all access to this table
     * through it runs one call at a time.
     */
    private static ActivityDao instance;

    public static ActivityDao Instance() {
        if (instance == null) {
            instance = new ActivityDao();
        }
        return instance;
    }

    private ActivityDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, drops the table and recreates it empty, so stored
        // activities, local ones included, are lost.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        Activity act = (Activity) obj;
        // The whole Activity goes into data; the key columns below copy from it with null turned
        // into 0, so a null actid is stored as 0.
        values.put("data", GsonUtil.createGson().toJson(obj));
        values.put("actid", act.getActid() == null ? 0 : act.getActid());
        values.put("bid", act.getBID() == null ? 0 : act.getBID());
        values.put("local", act.getLocal() == null ? 0 : act.getLocal());
        // Epoch milliseconds from Date.getTime, the unit the start and end bounds of the range
        // queries must use.
        values.put("actiTime", act.getActiTime() == null ? 0 : act.getActiTime().getTime());
    }

    public synchronized Activity queryActivity(long actid) {
        // Looks at local and server rows alike and returns one of them, or null when no row has
        // this actid.
        return query(TABLE_NAME, "actid=?", new String[]{String.valueOf(actid)}, null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList() {
        // Rows still waiting for upload, oldest inserted first through the autoincrement id.
        return queryList(TABLE_NAME, "local>0", null, "id ASC", null, Activity.class);
    }

    public synchronized void deleteByBid(long bid) {
        delete(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)});
    }

    /** The baby's server activities between start and end (0: open), newest first. */
    public synchronized ArrayList<Activity> queryActivityList(long bid, long start, long end, String limit) {
        StringBuilder where = new StringBuilder("bid=? AND local<=0");
        List<String> a = new ArrayList<>();
        a.add(String.valueOf(bid));
        // Bounds are inclusive and a value of 0 or less leaves that side open; example:
        // start=1000, end=0 gives "bid=? AND local<=0 AND actiTime>=?" with args [bid, "1000"].
        if (start > 0) {
            where.append(" AND actiTime>=?");
            a.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" AND actiTime<=?");
            a.add(String.valueOf(end));
        }
        // limit goes straight to SQLite's LIMIT, so null means no limit; the result is null, not
        // empty, when no row matches.
        return queryList(TABLE_NAME, where.toString(), a.toArray(new String[0]), "actiTime DESC", limit, Activity.class);
    }

    /** Puts the server's activities in place of the stored ones of the baby between start and end. */
    public synchronized void replace(long bid, List<Activity> list, long start, long end) {
        StringBuilder where = new StringBuilder("bid=? AND local<=0");
        List<String> a = new ArrayList<>();
        a.add(String.valueOf(bid));
        if (start > 0) {
            where.append(" AND actiTime>=?");
            a.add(String.valueOf(start));
        }
        if (end > 0) {
            where.append(" AND actiTime<=?");
            a.add(String.valueOf(end));
        }
        // Local rows of the baby survive, because the filter keeps local<=0.
        delete(TABLE_NAME, where.toString(), a.toArray(new String[0]));
        // A null list just clears the range; inserted activities are not checked against bid or
        // range.
        if (list != null) {
            insertList(TABLE_NAME, list);
        }
    }

    public synchronized int insert(Activity activity) {
        return insertObj(TABLE_NAME, activity);
    }

    public synchronized int insertList(List<Activity> list) {
        return insertList(TABLE_NAME, list);
    }

    /** A local activity is matched among the local rows, a server one among the others. */
    public synchronized int update(Activity activity) {
        // Without an actid there is no row to match, so 0 rows are reported.
        if (activity == null || activity.getActid() == null) {
            return 0;
        }
        // Example: an activity with local=2 rewrites only the row with its actid and local>0,
        // leaving a server row with the same actid untouched; local null or 0 targets server rows.
        String local = isLocalRow(activity) ? " AND local>0" : " AND local<=0";
        return update(TABLE_NAME, "actid=?" + local, new String[]{String.valueOf(activity.getActid())}, activity);
    }

    public synchronized int deleteAt(Activity activity) {
        if (activity == null || activity.getActid() == null) {
            return 0;
        }
        // Same local/server split as update, so deleting a draft keeps its server copy and the
        // reverse.
        String local = isLocalRow(activity) ? " AND local>0" : " AND local<=0";
        return delete(TABLE_NAME, "actid=?" + local, new String[]{String.valueOf(activity.getActid())});
    }

    public synchronized int delete(long actid) {
        // Removes every row with this actid, local and server alike.
        return delete(TABLE_NAME, "actid=?", new String[]{String.valueOf(actid)});
    }

    private static boolean isLocalRow(Activity activity) {
        // Null counts as not local, matching the 0 that objectToContentValues stores for a null
        // local.
        return activity.getLocal() != null && activity.getLocal() > 0;
    }

    public synchronized ArrayList<Activity> queryActivityList(long bid) {
        // All of the baby's rows, local and server, in insertion order; null when none.
        return queryList(TABLE_NAME, "bid=?", new String[]{String.valueOf(bid)}, "id ASC", null, Activity.class);
    }

    public synchronized ArrayList<Activity> queryLocalActivityList(long bid) {
        return queryList(TABLE_NAME, "bid=? AND local>0", new String[]{String.valueOf(bid)}, "id ASC", null, Activity.class);
    }

    /** Local rows and those uploaded in the last run (DONE_LAST_RUN, -1) of a baby. */
    public synchronized ArrayList<Activity> queryLocalAndLastRunActivityList(long bid) {
        // Only local equal to -1 is added; other zero or negative values stay out, though update
        // and deleteAt treat them as server rows.
        return queryList(TABLE_NAME, "bid=? AND (local>0 OR local=-1)", new String[]{String.valueOf(bid)}, "id ASC", null, Activity.class);
    }

    /** Ids of the activity's items that still wait for upload. */
    public synchronized ArrayList<Long> queryLocalActivityIds(long actid) {
        ArrayList<Long> ids = new ArrayList<>();
        // Only the activity's local rows are read, and only items whose own local is positive and
        // whose itemid is set are taken, so a local activity can still give no ids.
        ArrayList<Activity> list = queryList(TABLE_NAME, "actid=? AND local>0", new String[]{String.valueOf(actid)}, null, null, Activity.class);
        if (list != null) {
            for (Activity activity : list) {
                if (activity.getItemList() == null) {
                    continue;
                }
                for (ActivityItem item : activity.getItemList()) {
                    if (item != null && item.getItemid() != null && item.getLocal() != null && item.getLocal() > 0) {
                        ids.add(item.getItemid());
                    }
                }
            }
        }
        // Never null: an empty list when nothing waits.
        return ids;
    }

    public synchronized int getLocalActivityCount(long actid) {
        // Counts item ids, not activity rows; example: one local row with items of local 1, 0 and
        // 1 gives 2.
        return queryLocalActivityIds(actid).size();
    }

    /**
     * Clears local rows as well as server ones.
     */
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }
}
