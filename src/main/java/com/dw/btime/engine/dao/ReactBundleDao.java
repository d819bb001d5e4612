/*
 * Keeps React Native bundle records in one SQLite table, with each item stored as a JSON blob in
 * data and copied into columns (rid, page name, version, use state, download state, source) that
 * the queries filter and sort on. Writes go through the BaseDao helpers, which fill each row
 * through objectToContentValues. The afterInsertObj and afterDataFromCursor overrides keep the
 * item's id in step with the row's autoincrement key. Every public data method is synchronized on
 * the single shared instance. Several methods take a raw comparison operator that is pasted into
 * the WHERE clause between rid and a bound argument.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.dw.btime.rn.ReactBundleItem;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ReactBundleDao extends BaseDao {
    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so the
     * singleton is built lazily and exactly once.
     */
    static class InstanceHolder {
        public static ReactBundleDao INSTANCE = new ReactBundleDao();
    }

    public static ReactBundleDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final String S_TABLE_NAME = "RN_Bundle";

    public static final String S_DATA = "data";
    public static final String S_ID = "id";
    public static final String S_R_ID = "rid";
    public static final String S_PAGE_NAME = "page_name";
    public static final String S_RN_VERSION = "rn_version";
    public static final String S_USE_STATE = "use_state";
    public static final String S_DOWNLOAD_STATE = "download_state";
    public static final String S_BUNDLE_FROM = "bundle_from";

    /**
     * The data column holds the full serialized item, and the other columns duplicate its fields
     * so SQL can filter and order on them.
     */
    public static final String S_TABLE_SCHEMA = "(" + S_ID + " INTEGER primary key autoincrement"
            + ", " + S_R_ID + " INTEGER"
            + ", " + S_PAGE_NAME + " TEXT"
            + ", " + S_RN_VERSION + " INTEGER"
            + ", " + S_USE_STATE + " INTEGER"
            + ", " + S_DOWNLOAD_STATE + " INTEGER"
            + ", " + S_BUNDLE_FROM + " INTEGER"
            + ", " + S_DATA + " TEXT" + ")";

    public void onCreate(SQLiteDatabase db) {
        createTable(db, S_TABLE_NAME, S_TABLE_SCHEMA);
    }

    /**
     * Any old version of 69 or above is treated as the current version 71, and the table with its
     * rows is kept. For example, 70 becomes 71 and nothing happens, while 50 stays 50, so the
     * table is dropped and created empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion >= 69) {
            oldVersion = 71;
        }
        if (oldVersion != 71) {
            dropTable(db, S_TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(@NonNull Object obj, ContentValues value) {
        try {
            Gson gson = GsonUtil.createGson();
            value.put(S_DATA, gson.toJson(obj));
            ReactBundleItem bundleItem = ((ReactBundleItem) obj);
            value.put(S_R_ID, bundleItem.getRid());
            value.put(S_PAGE_NAME, bundleItem.getPageName());
            value.put(S_RN_VERSION, bundleItem.getRnVersion());
            value.put(S_USE_STATE, bundleItem.getUseState());
            value.put(S_DOWNLOAD_STATE, bundleItem.getDownloadState());
            value.put(S_BUNDLE_FROM, bundleItem.getFrom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int insert(ReactBundleItem item) {
        return insertObj(S_TABLE_NAME, item);
    }

    @Override
    protected void afterInsertObj(Object obj, long objId) {
        // Writes the new row id back into the item, so a later update(item) matches by primary key
        // instead of by page name and rid.
        super.afterInsertObj(obj, objId);
        ReactBundleItem bundleItem = (ReactBundleItem) obj;
        if (bundleItem != null) {
            bundleItem.setId(objId);
        }
    }

    @Override
    protected void afterDataFromCursor(Cursor cursor, Object obj) {
        ReactBundleItem bundleItem = (ReactBundleItem) obj;
        if (bundleItem != null) {
            // The id is read from its own column because the JSON in data may still hold the id
            // the item had when it was serialized.
            int columnIndex = cursor.getColumnIndex(S_ID);
            bundleItem.setId(cursor.getInt(columnIndex));
        }
    }

    /**
     * Returns each distinct page name once, in no guaranteed order. On no rows or any exception
     * the list is empty, and the cursor is always closed in finally.
     */
    public synchronized ArrayList<String> queryAllPageName() {
        Cursor cursor = null;
        ArrayList<String> list = new ArrayList<>();
        try {
            String sql = "select distinct " + S_PAGE_NAME + " from " + S_TABLE_NAME;
            cursor = getDB().rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int index = cursor.getColumnIndex(S_PAGE_NAME);
                    String pageName = cursor.getString(index);
                    list.add(pageName);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Newest rid comes first. This is unlike the page-scoped queries, which order by rn_version.
     */
    public synchronized ArrayList<ReactBundleItem> queryAllBundles() {
        return queryList(S_TABLE_NAME, null, null, S_R_ID + " desc", null,
                ReactBundleItem.class);
    }

    /**
     * Selects only rows whose bundle_from is the literal 0.
     */
    public synchronized ArrayList<ReactBundleItem> queryAllBundlesFromServer() {
        return queryList(S_TABLE_NAME, S_BUNDLE_FROM + "=0", null, S_R_ID + " desc",
                null, ReactBundleItem.class);
    }

    /**
     * Overload scoped to one page and ordered by rn_version descending, so element 0 is the
     * highest version.
     */
    public synchronized ArrayList<ReactBundleItem> queryAllBundles(String pageName) {
        return queryList(S_TABLE_NAME, S_PAGE_NAME + "=?", new String[]{pageName}
                , S_RN_VERSION + " desc", null, ReactBundleItem.class);
    }

    public synchronized ArrayList<ReactBundleItem> queryBundles(String pageName, String rid) {
        return queryBundles(pageName, "=", rid);
    }

    /**
     * compare is concatenated into the SQL as-is, so the caller must pass an operator such as "=",
     * "<" or ">=". For example, ("home", "<", "5") selects home rows with rid below 5, largest rid
     * first. SQLite applies the column's integer affinity to the bound text, so the comparison is
     * numeric.
     */
    public synchronized ArrayList<ReactBundleItem> queryBundles(String pageName, String compare, String rid) {
        return queryList(S_TABLE_NAME, S_PAGE_NAME + "=? AND "
                        + S_R_ID + compare + "?", new String[]{pageName, rid}, S_R_ID + " desc"
                , null, ReactBundleItem.class);
    }

    /**
     * The source filter uses the assets constant inline, and only the page name is bound.
     */
    public synchronized ArrayList<ReactBundleItem> queryBundleFromAssets(String pageName) {
        return queryList(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_BUNDLE_FROM + "=" + IReactNative.S_BUNDLE_FROM_ASSETS
                , new String[]{pageName}, S_RN_VERSION + " desc", null, ReactBundleItem.class);
    }

    /**
     * useState is bound as a string and compared numerically through the column's integer
     * affinity.
     */
    public synchronized ArrayList<ReactBundleItem> queryBundlesByPageNameAndUseState(
            String pageName, String useState) {
        return queryList(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_USE_STATE + "=?"
                , new String[]{pageName, useState}
                , S_RN_VERSION + " desc"
                , null
                , ReactBundleItem.class);
    }

    /**
     * A bundle counts as valid when its use state is not the failure value and its download state
     * is success. Rows come highest version first.
     */
    public synchronized ArrayList<ReactBundleItem> queryValidBundles(String pageName) {
        return queryList(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_USE_STATE + "!=" + IReactNative.S_USE_STATE_FAILURE + " AND "
                        + S_DOWNLOAD_STATE + "=" + IReactNative.S_DOWNLOAD_STATE_SUCCESS
                , new String[]{pageName}
                , S_RN_VERSION + " desc"
                , null
                , ReactBundleItem.class);
    }

    /**
     * Same validity filter as queryValidBundles, narrowed to one rn_version that is concatenated
     * as an integer. It returns a single item instead of a list.
     */
    public synchronized ReactBundleItem queryValidBundle(String pageName, int version) {
        return query(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_USE_STATE + "!=" + IReactNative.S_USE_STATE_FAILURE + " AND "
                        + S_DOWNLOAD_STATE + "=" + IReactNative.S_DOWNLOAD_STATE_SUCCESS + " AND "
                        + S_RN_VERSION + "=" + version
                , new String[]{pageName}, null, ReactBundleItem.class);
    }

    /**
     * Relies on numeric ordering of the use-state constants: any state greater than
     * S_USE_STATE_NOT counts as used.
     */
    public synchronized ArrayList<ReactBundleItem> queryUsedBundles(String pageName) {
        return queryList(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_USE_STATE + " >" + IReactNative.S_USE_STATE_NOT + " AND "
                        + S_DOWNLOAD_STATE + "=" + IReactNative.S_DOWNLOAD_STATE_SUCCESS
                , new String[]{pageName}, S_RN_VERSION + " desc", null, ReactBundleItem.class);
    }

    /**
     * Same operator-pasting rule as queryBundles, limited to rows whose use state is the failure
     * value.
     */
    public synchronized ArrayList<ReactBundleItem> queryInvalidBundles(String pageName, String compare, String rid) {
        return queryList(S_TABLE_NAME
                , S_PAGE_NAME + "=? AND "
                        + S_R_ID + compare + "? AND "
                        + S_USE_STATE + "=" + IReactNative.S_USE_STATE_FAILURE
                , new String[]{pageName, rid}, S_RN_VERSION + " desc", null, ReactBundleItem.class);
    }

    public synchronized ArrayList<ReactBundleItem> queryUsingBundles(String pageName) {
        return queryList(S_TABLE_NAME, S_PAGE_NAME + "=? AND "
                + S_USE_STATE + "=" + IReactNative.S_USE_STATE_USING + " AND "
                + S_DOWNLOAD_STATE + "=" + IReactNative.S_DOWNLOAD_STATE_SUCCESS
                , new String[]{pageName}, S_RN_VERSION + " desc", null, ReactBundleItem.class);
    }

    /**
     * A nonzero id matches one row by primary key. With id 0 the match falls back to page name
     * plus rid, which can hit several rows. For example, id 0, page "home" and rid 12 give
     * page_name = ? AND rid = 12.
     */
    public synchronized int update(ReactBundleItem item) {
        String where;
        String[] whereArgs = null;
        // The long id is narrowed to int before it is compared and concatenated.
        int id = (int) item.getId();
        if (id != 0) {
            where = S_ID + " = " + id;
        } else {
            where = S_PAGE_NAME + " = ?"
                    + " AND " + S_R_ID + " = " + item.getRid();
            whereArgs = new String[]{item.getPageName()};
        }
        return update(S_TABLE_NAME, where, whereArgs, item);
    }

    public synchronized int deleteAllBundles(String pageName) {
        return delete(S_TABLE_NAME, S_PAGE_NAME + "=?"
                , new String[]{pageName});
    }

    public synchronized int deleteAllBundles() {
        return delete(S_TABLE_NAME, null, null);
    }

    /**
     * The asset constant is quoted, but the INTEGER affinity of bundle_from makes SQLite compare
     * it as a number.
     */
    public synchronized int deleteAllBundlesFromServer() {
        return delete(S_TABLE_NAME, S_BUNDLE_FROM + "!='" + IReactNative.S_BUNDLE_FROM_ASSETS + "'", null);
    }

    /**
     * Deletes every row of the page whose rid satisfies the pasted operator against the bound rid.
     */
    public synchronized int deleteBundles(String pageName, String compare, String rid) {
        return delete(S_TABLE_NAME, S_PAGE_NAME + "=? AND "
                        + S_R_ID + compare + "?",
                new String[]{pageName, rid});
    }

    /**
     * Like deleteBundles, but limited to rows whose use state is the failure value.
     */
    public synchronized int deleteInvalidBundles(String pageName, String compare, String rid) {
        return delete(S_TABLE_NAME, S_PAGE_NAME + "=? AND "
                        + S_R_ID + compare + "? AND "
                        + S_USE_STATE + "=" + IReactNative.S_USE_STATE_FAILURE,
                new String[]{pageName, rid});
    }
}
