/*
 * Keeps one row per course for the signed-in user, with courseId, chapterId and uid as plain
 * columns and the whole object as JSON in data. The uid is read from the engine's user manager on
 * every write, update and query. As a result, each user only reads and overwrites their own rows.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

public class CourseLastChapterDao extends BaseDao {
    public static final String TABLE_NAME = "TbCourseLastChapter";
    public static final String TABLE_SCHEMA =
            "(id INTEGER primary key autoincrement, " +
                    "courseId LONG, chapterId LONG, uid LONG, data TEXT )";
    private static CourseLastChapterDao instance;

    public static CourseLastChapterDao Instance() {
        if (instance == null) {
            instance = new CourseLastChapterDao();
        }
        return instance;
    }

    private CourseLastChapterDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int baseVer = oldVersion;

        // versions from 62 on already have the current schema
        if (baseVer >= 62) {
            baseVer = 71;
        }

        // baseVer becomes 71 for every old version of 62 or more, so only older versions reach the
        // drop and recreate, which discards all stored rows. For example, 60 rebuilds the table
        // and 70 keeps it.
        if (baseVer != 71) {
            dropTable(db, TABLE_NAME);
            onCreate(db);

        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        CourseLastChapter chapter = (CourseLastChapter) obj;
        values.put("courseId", chapter.courseId);
        values.put("chapterId", chapter.chapterId);
        // The uid comes from the current login, not from the chapter object, so rows written under
        // one account are invisible to queries made under another.
        values.put("uid", BTEngine.singleton().getUserMgr().getUID());
        Gson gson = GsonUtil.createGson();
        values.put("data", gson.toJson(obj));
    }

    public synchronized int update(CourseLastChapter chapter) {
        return update(TABLE_NAME, "courseId=" + chapter.courseId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null,
                chapter);
    }

    public synchronized int insert(CourseLastChapter chapter) {
        return insertObj(TABLE_NAME, chapter);
    }

    public synchronized CourseLastChapter query(long courseId) {
        return query(TABLE_NAME, "courseId=" + courseId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, null, CourseLastChapter.class);
    }
}
