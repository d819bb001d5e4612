/*
 * Stores the edit screen's recommended sticker categories in TbBPStickerRecommendCategory. Each
 * row keeps recoScId as a column and the category as JSON. The one shared instance is created
 * lazily, and its methods are synchronized. The list is read back only whole, in insertion order,
 * and is replaced by deleting all rows and inserting the new list.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;

import java.util.List;

/** The recommended sticker categories of the edit screen, in server order. */
public class StickerRecommendCategoryDao extends BPBaseDao {
    private static final String TABLE = "TbBPStickerRecommendCategory";
    private static StickerRecommendCategoryDao instance;

    /**
     * The instance is created on first use, under the class lock, so one exists per process.
     */
    public static synchronized StickerRecommendCategoryDao Instance() {
        if (instance == null) {
            instance = new StickerRecommendCategoryDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, recoScId LONG, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringRecommendStickerCategory category = (AuthoringRecommendStickerCategory) obj;
        values.put("recoScId", lv(category.getRecoScId()));
        putData(values, category);
    }

    public synchronized List<AuthoringRecommendStickerCategory> queryRecommendCategoryList() {
        // Sorting by _id returns the categories in the order they were inserted.
        return queryList(TABLE, null, null, "_id", null, AuthoringRecommendStickerCategory.class);
    }

    public synchronized int insertRecommendCategoryList(List<AuthoringRecommendStickerCategory> list) {
        return insertList(TABLE, list);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
