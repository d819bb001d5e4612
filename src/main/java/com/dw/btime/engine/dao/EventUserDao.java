/*
 * Caches the users of event posts in TbEventUser as Gson JSON, with a scope column. insertList
 * stores the scope in a field for the length of the write, and objectToContentValues copies it
 * into each row. The field is reset afterwards, even on failure. Deletes go by scope, while
 * queryAllUserList returns the users of every scope.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import com.bravero.webser.user.api.UserData;
import com.dw.btime.util.GsonUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Users of event posts by scope.
 */
public class EventUserDao extends BaseDao {
    public static final String TABLE_NAME = "TbEventUser";
    public static final String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, scope TEXT, data TEXT)";

    private static EventUserDao instance;

    public static EventUserDao Instance() {
        if (instance == null) {
            instance = new EventUserDao();
        }
        return instance;
    }

    private EventUserDao() {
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
        if (!(obj instanceof UserData)) {
            return;
        }
        UserData o = (UserData) obj;
        // Objects written outside insertList carry no scope.
        if (scope != null) {
            values.put("scope", scope);
        }
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    /**
     * Non-null only inside insertList. The shared instance lock keeps other synchronized calls
     * from seeing it.
     */
    private String scope;

    public synchronized int insertList(List<UserData> users, String scope) {
        this.scope = scope;
        try {
            return insertList(TABLE_NAME, users);
        } finally {
            this.scope = null;
        }
    }

    public synchronized int deteleAllByScope(String scope) {
        return delete(TABLE_NAME, "scope=?", args(scope));
    }

    public synchronized ArrayList<UserData> queryAllUserList() {
        // There is no scope filter, so rows of all scopes come back in insertion order.
        return queryList(TABLE_NAME, null, null, "id ASC", null, UserData.class);
    }
}
