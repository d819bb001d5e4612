/*
 * Stores sticker series in TbBPStickerSeries with their ssId, scId, an isCategory flag of 0 or 1,
 * and the series as JSON. Series that arrive with the category list are saved with the flag set to
 * 1. They can be read and deleted by category or all together, separately from series saved with
 * the flag at 0. The flag is not part of AuthoringStickerSeries. insertSeriesList passes it to
 * objectToContentValues through pendingCategoryFlag for the length of one insert.
 */
package com.dw.btime.module.baopai.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;

import java.util.List;

/**
 * Sticker series by category (scId). Rows saved with the category flag are the ones that came
 * with the category list (its first category) and are read and replaced as one set.
 */
public class StickerSeriesDao extends BPBaseDao {
    private static final String TABLE = "TbBPStickerSeries";
    private static StickerSeriesDao instance;
    /**
     * This is null outside insertSeriesList, so rows written any other way get isCategory 0. Every
     * writer holds the dao's lock, so concurrent inserts can't see each other's flag.
     */
    private Boolean pendingCategoryFlag;

    public static synchronized StickerSeriesDao Instance() {
        if (instance == null) {
            instance = new StickerSeriesDao();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssId LONG, scId LONG, isCategory INTEGER, data TEXT)");
    }

    @Override
    protected void dropTables(SQLiteDatabase db) {
        dropTable(db, TABLE);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        AuthoringStickerSeries series = (AuthoringStickerSeries) obj;
        values.put("ssId", lv(series.getSsId()));
        values.put("scId", lv(series.getScId()));
        // The flag is stored as an integer, because the queries match it against 1 or 0.
        values.put("isCategory", pendingCategoryFlag != null && pendingCategoryFlag ? 1 : 0);
        putData(values, series);
    }

    public synchronized List<AuthoringStickerSeries> querySeriesListWithScid(long scId, boolean isCategory) {
        return queryList(TABLE, "scId=? AND isCategory=?", args(scId, isCategory ? 1 : 0), "_id", null, AuthoringStickerSeries.class);
    }

    public synchronized List<AuthoringStickerSeries> queryAllCategorySeries() {
        return queryList(TABLE, "isCategory=?", args(1), "_id", null, AuthoringStickerSeries.class);
    }

    public synchronized int insertSeriesList(List<AuthoringStickerSeries> list, boolean isCategory) {
        pendingCategoryFlag = isCategory;
        try {
            return insertList(TABLE, list);
        } finally {
            // The flag is cleared even when the insert throws, so it can't carry over to a later
            // write.
            pendingCategoryFlag = null;
        }
    }

    public synchronized int deleteWithScid(long scId, boolean isCategory) {
        return delete(TABLE, "scId=? AND isCategory=?", args(scId, isCategory ? 1 : 0));
    }

    public synchronized int deleteAllCategorySeries() {
        return delete(TABLE, "isCategory=?", args(1));
    }

    public synchronized int deleteAll() {
        return deleteAll(TABLE);
    }
}
