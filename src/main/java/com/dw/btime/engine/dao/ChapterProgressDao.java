/*
 * Keeps how far each course chapter was played in TbChapterProgress. Each ChapterProgress is
 * stored whole as Gson JSON in data, and courseId and chapterId are copied into their own columns
 * so rows can be found by them. update and query match on that pair; queryList matches on courseId
 * alone. There is one instance, built on the first call, and its data methods are synchronized on
 * it.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;

/**
 * Playing progress of course chapters.
 */
public class ChapterProgressDao extends BaseDao {
    public static final String TABLE_NAME = "TbChapterProgress";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, courseId LONG, chapterId LONG, data TEXT)";

    private static ChapterProgressDao instance;

    public static ChapterProgressDao Instance() {
        if (instance == null) {
            instance = new ChapterProgressDao();
        }
        return instance;
    }

    private ChapterProgressDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of version drops the table and builds it anew, so stored progress is not
        // carried over.
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }


    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
        // The JSON is written before the type check, so an object of another type still gets a
        // data value but no key columns.
        if (!(obj instanceof ChapterProgress)) {
            return;
        }
        ChapterProgress o = (ChapterProgress) obj;
        values.put("courseId", o.courseId);
        values.put("chapterId", o.chapterId);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insert(ChapterProgress progress) {
        return insertObj(TABLE_NAME, progress);
    }

    public synchronized int update(ChapterProgress progress) {
        if (progress == null) {
            // A null progress writes nothing and reports 0 rows.
            return 0;
        }
        return update(TABLE_NAME, "courseId=? AND chapterId=?", args(progress.courseId, progress.chapterId), progress);
    }

    public synchronized ChapterProgress query(long courseId, long chapterId) {
        return query(TABLE_NAME, "courseId=? AND chapterId=?", args(courseId, chapterId), null, ChapterProgress.class);
    }

    public synchronized ArrayList<ChapterProgress> queryList(long courseId) {
        // Rows come back ordered by the autoincrement id, which is the order they were inserted
        // in.
        return queryList(TABLE_NAME, "courseId=?", args(courseId), "id ASC", null, ChapterProgress.class);
    }
}
