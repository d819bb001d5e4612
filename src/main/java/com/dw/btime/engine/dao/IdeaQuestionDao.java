/*
 * Keeps the questions tied to answer uploads as JSON-only rows. With no qid column, a lookup reads
 * every row back, turns each one into a Question and scans them in memory for a matching qid.
 * Insertion appends one row, and the data methods are synchronized on the shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class IdeaQuestionDao extends BaseDao {
    public static final String TABLE_NAME = "TbIdeaQuestion";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, data TEXT)";

    private static IdeaQuestionDao instance;

    public static IdeaQuestionDao Instance() {
        if (instance == null) {
            instance = new IdeaQuestionDao();
        }
        return instance;
    }

    private IdeaQuestionDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        values.put("data", GsonUtil.createGson().toJson(obj));
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /** The stored question of an answer being uploaded (matched on its qid). */
    public synchronized Question queryQuestionWithUpload(Long qid) {
        // A null qid returns at once, without reading the table.
        if (qid == null) {
            return null;
        }
        // Each call loads and deserializes the whole table, so its cost grows with the row count.
        // No order is given, so if several rows share a qid, which one is found first isn't fixed
        // by this query.
        List<Question> list = queryList(TABLE_NAME, null, null, null, null, Question.class);
        if (list != null) {
            for (Question q : list) {
                // equals compares Long values, not references, and a row whose qid is null gives
                // false, so such rows are skipped.
                if (q != null && qid.equals(q.getQid())) {
                    return q;
                }
            }
        }
        return null;
    }

    public synchronized int insertQuestionWithUpload(Question question) {
        // Appends a row without checking for an existing qid, so repeated calls store duplicates.
        return insertObj(TABLE_NAME, question);
    }
}
