/*
 * Caches community categories in one SQLite table, each row holding the Gson JSON of a Category,
 * its id in cid, and a type chosen by the caller to group lists. insertCategories puts the type in
 * a field that objectToContentValues then writes into each row. updateCategory raises keepType
 * around its update so the stored type is kept. All public data methods are synchronized on the
 * singleton, so one call's type is not read by another call's write.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.community.Category;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class CommunityCategoryDao extends BaseDao{
    public final static String TABLE_NAME = "TbCommunityCategory";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT, cid LONG, type INTEGER)";

    /**
     * objectToContentValues writes this into every inserted row, so it holds the type of the last
     * insertCategories call.
     */
    private int type;
    /**
     * While true, objectToContentValues leaves the type column out, so an update rewrites data and
     * cid but not the row's type.
     */
    private boolean keepType;
    private static CommunityCategoryDao instance;
    public static CommunityCategoryDao Instance() {
        if (instance == null) {
            instance = new CommunityCategoryDao();
        }
        return instance;
    }

    private CommunityCategoryDao() {

    }
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops the table and recreates it empty, so cached categories are
     * discarded rather than migrated.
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
            Category category = (Category)obj;
            long id = 0;
            // A null category or a null id gives cid 0.
            if (category != null && category.getId() != null) {
                id = category.getId();
            }
            values.put("data", dataStr);
            values.put("cid", id);
            if (!keepType) {
                values.put("type", type);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized int insertCategories(List<Category> categoryList, int type) {
        this.type = type;
        return insertList(TABLE_NAME, categoryList);
    }
    public synchronized void deleteAll(int type) {
        // Type 3 gives the selection type=3 and removes only that group. Zero or a negative type
        // clears the whole table.
        if (type > 0) {
            String selection = "type=" + type;
            delete(TABLE_NAME, selection, null);
        } else{
            deleteAll(TABLE_NAME);
        }
    }

    public synchronized List<Category> queryCategories(int type) {
        String selection = "type=" + type;
        return (List<Category>) queryList(TABLE_NAME, selection, null, null, null, Category.class);
    }

    public synchronized int updateCategory(Category category) {
        long id = 0;
        if (category != null && category.getId() != null) {
            id = category.getId();
        }
        String selection = "cid=" + id;
        keepType = true;
        try {
            return update(TABLE_NAME, selection, null, category);
        } finally {
            keepType = false;
        }
    }
}
