/*
 * Creates and upgrades the SQLite database file btime_bp.db and hands the table work to six DAO
 * singletons covering filters, sticker categories, series, items and recommendations. Android
 * calls onCreate when the file is new and onUpgrade when DATABASE_VERSION exceeds the stored
 * version, and both call the DAOs in the same order.
 */
package com.dw.btime.module.baopai.mgr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dw.btime.module.baopai.dao.FilterDao;
import com.dw.btime.module.baopai.dao.StickerCategoryDao;
import com.dw.btime.module.baopai.dao.StickerItemDao;
import com.dw.btime.module.baopai.dao.StickerRecommendCategoryDao;
import com.dw.btime.module.baopai.dao.StickerRecommendItemDao;
import com.dw.btime.module.baopai.dao.StickerSeriesDao;

public class BPDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, passing the stored and
     * new numbers.
     */
    public static final int DATABASE_VERSION = 1;

	/**
	 * Package-private, so only code in this package can build the helper.
	 */
	BPDatabaseHelper(Context context) {
		super(context, "btime_bp.db", null, DATABASE_VERSION);
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
        FilterDao.Instance().onCreate(db);
        StickerRecommendCategoryDao.Instance().onCreate(db);
        StickerRecommendItemDao.Instance().onCreate(db);
        StickerCategoryDao.Instance().onCreate(db);
        StickerSeriesDao.Instance().onCreate(db);
        StickerItemDao.Instance().onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are passed through unchanged, so each DAO decides for itself which
        // steps to run.
        FilterDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerRecommendCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerRecommendItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerCategoryDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerSeriesDao.Instance().onUpgrade(db, oldVersion, newVersion);
        StickerItemDao.Instance().onUpgrade(db, oldVersion, newVersion);
    }
}
