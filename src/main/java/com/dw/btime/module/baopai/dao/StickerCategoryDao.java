/*
 * Stores the sticker store's categories in TbBPStickerCategory. Each row keeps scId as a column
 * and the category as JSON. One lazily made, synchronized instance serves the whole app.
 * Categories are read back only as a full list in insertion order, and are replaced by deleting
 * all rows and then inserting.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;

import java.util.List;

/** The sticker store's categories, in server order. */
public class StickerCategoryDao extends BPBaseDao {
    private static final String TABLE = "TbBPStickerCategory";
    private static StickerCategoryDao instance;

    /**
     * The instance is created on first use, under the class lock.
     */
    public static synchronized StickerCategoryDao Instance() {
        if (instance == null) {
            instance = new StickerCategoryDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, scId LONG, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringStickerCategory category = (AuthoringStickerCategory) obj;
        values.put("scId", lv(category.getScId()));
        putData(values, category);
    }

    public synchronized List<AuthoringStickerCategory> queryCategories() {
        // Sorting by _id gives the categories back in the order they were inserted.
        return queryList(TABLE, null, null, "_id", null, AuthoringStickerCategory.class);
    }

    public synchronized int insertCategories(List<AuthoringStickerCategory> list) {
        return insertList(TABLE, list);
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
