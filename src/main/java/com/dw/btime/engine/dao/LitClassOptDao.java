/*
 * Caches the option lists for class creation, namely class types, teacher jobs and teacher
 * subjects, in one table, telling them apart by an optType column taken from
 * LitClassUtils.ISelect. Every row is built in row(), which serializes the option to JSON and
 * reads it back as LitClassOptionData to pull out serverDefinate and content. Any option type
 * therefore works as long as its JSON carries those fields. Deletes select by optType with the
 * source flag, the content text, or both, and reads return typed lists by deserializing the same
 * JSON into the concrete class.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.bravero.webser.litclass.api.LitClassType;
import com.bravero.webser.litclass.api.TeacherJob;
import com.bravero.webser.litclass.api.TeacherSubject;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Options offered when creating a class: class types, teacher jobs and subjects.
 */
public class LitClassOptDao extends BaseDao {
    public static final String TABLE_NAME = "TbLitClassOpt";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, optType INTEGER, serverDefinate INTEGER, content TEXT, data TEXT)";

    private static LitClassOptDao instance;

    public static LitClassOptDao Instance() {
        if (instance == null) {
            instance = new LitClassOptDao();
        }
        return instance;
    }

    private LitClassOptDao() {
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


    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        // Rows arrive already built by row(), so they are copied through unchanged; passing an
        // option object here directly would fail the cast.
        values.putAll((ContentValues) obj);
    }

    /** The option types (class type, teacher job, subject) share the fields of LitClassOptionData. */
    private ContentValues row(Object obj, int optType) {
        // The JSON round trip reads serverDefinate and content from any option class without a
        // shared type. For a null option, toJson gives "null" and fromJson gives null, so the row
        // gets serverDefinate 0, a null content and data "null".
        String json = GsonUtil.createGson().toJson(obj);
        LitClassOptionData data = GsonUtil.createGson().fromJson(json, LitClassOptionData.class);
        ContentValues values = new ContentValues();
        values.put("optType", optType);
        values.put("serverDefinate", data == null ? 0 : iv(data.getServerDefinate()));
        values.put("content", data == null ? null : data.getContent());
        values.put("data", json);
        return values;
    }

    /**
     * This method isn't synchronized itself; it is reached only from the synchronized insert
     * methods. A null list returns 0, and null elements are skipped before rows are built.
     */
    private int insertAll(List<?> list, int optType) {
        if (list == null) {
            return 0;
        }
        List<ContentValues> rows = new ArrayList<>();
        for (Object obj : list) {
            if (obj != null) {
                rows.add(row(obj, optType));
            }
        }
        return insertList(TABLE_NAME, rows);
    }

    public synchronized int insert(Object option, int optType) {
        // Unlike insertAll, this does not skip a null option; it stores the 0/null row described
        // at row().
        return insertObj(TABLE_NAME, row(option, optType));
    }

    public synchronized int insertClassTypeList(List<LitClassType> list) {
        return insertAll(list, LitClassUtils.ISelect.CLASS_TYPE);
    }

    public synchronized int insertTeachJobList(List<TeacherJob> list) {
        return insertAll(list, LitClassUtils.ISelect.TEACH_JOB);
    }

    public synchronized int insertTeachSubList(List<TeacherSubject> list) {
        return insertAll(list, LitClassUtils.ISelect.TEACH_SUB);
    }

    /** Removes the options of a type from one source (1 listed by the server, 2 added by the user). */
    public synchronized int delete(int serverDefinate, int optType) {
        // The parameter order differs from the overloads below: here the first int is
        // serverDefinate, not optType, and delete(int, int) is chosen over delete(int, String) by
        // the type of the second argument.
        return delete(TABLE_NAME, "serverDefinate=? AND optType=?", args(serverDefinate, optType));
    }

    public synchronized int delete(int optType, String content) {
        // Matches content across both sources, so a server option and a user option with the same
        // text of this type are both removed.
        return delete(TABLE_NAME, "optType=? AND content=?", args(optType, content));
    }

    public synchronized int delete(int optType, int serverDefinate, String content) {
        return delete(TABLE_NAME, "optType=? AND serverDefinate=? AND content=?", args(optType, serverDefinate, content));
    }

    public synchronized LitClassOptionData query(int optType, String content) {
        // Returns the shared LitClassOptionData view, not the concrete option class.
        return query(TABLE_NAME, "optType=? AND content=?", args(optType, content), null, LitClassOptionData.class);
    }

    public synchronized ArrayList<LitClassType> queryClassTypeList() {
        // Each list method filters on its own optType, so the three option kinds never mix, and
        // "id ASC" keeps their insertion order.
        return queryList(TABLE_NAME, "optType=?", args(LitClassUtils.ISelect.CLASS_TYPE), "id ASC", null, LitClassType.class);
    }

    public synchronized ArrayList<TeacherJob> queryTeachJobList() {
        return queryList(TABLE_NAME, "optType=?", args(LitClassUtils.ISelect.TEACH_JOB), "id ASC", null, TeacherJob.class);
    }

    public synchronized ArrayList<TeacherSubject> queryTeachSubList() {
        return queryList(TABLE_NAME, "optType=?", args(LitClassUtils.ISelect.TEACH_SUB), "id ASC", null, TeacherSubject.class);
    }
}
