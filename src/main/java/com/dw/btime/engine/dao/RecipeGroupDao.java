/*
 * Caches recipe groups as JSON rows, with the group id, the parent id and the write time copied
 * into columns for lookups. Inserts serialize each group through objectToContentValues. Lookups
 * fetch one group by its id or all direct children of a parent id. Any schema version change drops
 * the table, so the cache starts empty after an upgrade.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.library.LibRecipeGroup;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

/**
 * 菜谱分组缓存
 */
public class RecipeGroupDao extends BaseDao {
    public final static String TABLE_NAME = "TbRecipe";
    /**
     * Columns gid and pid duplicate fields of the JSON in data so they can be queried. createTime
     * records when the row was written.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement,gid INTEGER"
            + ", pid INTEGER,createTime LONG, data TEXT )";
    private static RecipeGroupDao instance;

    /**
     * Lazily creates the shared instance on first call.
     */
    public static RecipeGroupDao Instance() {
        if (instance == null) {
            instance = new RecipeGroupDao();
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards the cached groups instead of migrating them.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            LibRecipeGroup group = (LibRecipeGroup) obj;
            if (group.getGid() != null) {
                values.put("gid", group.getGid());
            } else {
                values.put("gid", 0);
            }
            if (group.getParentId() != null) {
                values.put("pid", group.getParentId());
            } else {
                values.put("pid", 0);
            }
            values.put("createTime", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized int insertRecipeGroup(LibRecipeGroup recipeGroup) {
        return insertObj(TABLE_NAME, recipeGroup);
    }

    public synchronized int insertRecipeGroups(List<LibRecipeGroup> recipeGroups) {
        return insertList(TABLE_NAME, recipeGroups);
    }

    public synchronized LibRecipeGroup queryGroup(int gid) {
        // gid is concatenated as an integer. If several rows share a gid, query returns one of
        // them.
        return query(TABLE_NAME, "gid=" + gid, null, null, LibRecipeGroup.class);
    }

    /**
     * Because a null parent id is stored as 0, queryGroupChildren(0) also returns groups that had
     * no parent id.
     */
    public synchronized List<LibRecipeGroup> queryGroupChildren(int pid) {
        return queryList(TABLE_NAME, "pid=" + pid, null, null, null, LibRecipeGroup.class);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE_NAME);
    }

}
