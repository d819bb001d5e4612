/*
 * Remembers which timeline photos and videos were liked, in TbFavorFile. Each FavorItem is stored
 * as Gson JSON, with bid, actId, itemId and actiTime in columns. The first three together name one
 * item for query and delete, and actiTime orders the list for one bid. There is one instance,
 * built on the first call, and its data methods are synchronized.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * Liked photos and videos of the babies' timelines.
 */
public class FavorFileDao extends BaseDao {
    public static final String TABLE_NAME = "TbFavorFile";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, bid LONG, actId LONG, itemId LONG, actiTime LONG, data TEXT)";

    private static FavorFileDao instance;

    public static FavorFileDao Instance() {
        if (instance == null) {
            instance = new FavorFileDao();
        }
        return instance;
    }

    private FavorFileDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            // A version change drops all liked items along with the table.
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        // Only FavorItem objects get key columns.
        if (!(obj instanceof FavorItem)) {
            return;
        }
        FavorItem o = (FavorItem) obj;
        values.put("bid", o.bid);
        values.put("actId", o.actId);
        values.put("itemId", o.itemId);
        values.put("actiTime", o.actiTime);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** One liked photo or video of a timeline activity. */
    public static class FavorItem {
        public long bid;
        public long actId;
        public long itemId;
        /**
         * Within this class it serves only to order queryList, newest first.
         */
        public long actiTime;
    }

    /**
     * The schema sets no unique key on bid, actId and itemId, so liking the same item twice gives
     * two rows, and delete removes both.
     */
    public synchronized int insert(FavorItem item) {
        return insertObj(TABLE_NAME, item);
    }

    public synchronized int delete(long bid, long actId, long itemId) {
        return delete(TABLE_NAME, "bid=? AND actId=? AND itemId=?", args(bid, actId, itemId));
    }

    public synchronized FavorItem query(long bid, long actId, long itemId) {
        return query(TABLE_NAME, "bid=? AND actId=? AND itemId=?", args(bid, actId, itemId), null, FavorItem.class);
    }

    /** The baby's liked items, newest activity first. */
    public synchronized ArrayList<FavorItem> queryList(long bid) {
        return queryList(TABLE_NAME, "bid=?", args(bid), "actiTime DESC", null, FavorItem.class);
    }
}
