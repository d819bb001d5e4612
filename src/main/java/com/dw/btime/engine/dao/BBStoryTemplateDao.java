/*
 * Caches TemplateInfo objects as JSON, copying tmpId, minFileCount, maxFileCount and version into
 * columns so templates can be filtered. The list queries keep templates whose version is at most a
 * given value. The two-argument form also requires the template's file-count range to contain a
 * given count. Lookups and updates go by tmpId, and any database version change drops and
 * recreates the table.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.util.GsonUtil;
import com.google.gson.Gson;

import java.util.List;

public class BBStoryTemplateDao extends BaseDao {
    private static BBStoryTemplateDao instance = null;

    public static final String TABLE_NAME = "TbBBStoryTemplate";
    public static final String TABLE_SCHEMA= "(" +
            "id INTEGER primary key autoincrement, " +
            "tmpId LONG, " +
            " data TEXT, " +
            "minFileCount INTEGER, " +
            "maxFileCount INTEGER, " +
            "version INTEGER)";

    public static BBStoryTemplateDao Instance() {
        if (instance == null) {
            instance = new BBStoryTemplateDao();
        }

        return instance;
    }

    private BBStoryTemplateDao() {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            Gson gson = GsonUtil.createGson();
            values.put("data", gson.toJson(obj));
            TemplateInfo tmpInfo = (TemplateInfo) obj;
            // Missing fields get defaults that shape the queries. A null version becomes
            // Integer.MAX_VALUE, so it passes version<=maxVersion only when maxVersion is
            // Integer.MAX_VALUE. Null counts give min 1 and max 0, a range that no fileCount
            // satisfies, since 1<=n and 0>=n cannot both hold.
            values.put("tmpId", tmpInfo.getTmpId() == null ? 0L : tmpInfo.getTmpId());
            values.put("minFileCount", tmpInfo.getMinFileCount() == null ? 1 : tmpInfo.getMinFileCount());
            values.put("maxFileCount", tmpInfo.getMaxFileCount() == null ? 0 : tmpInfo.getMaxFileCount());
            values.put("version", tmpInfo.getVersion() == null ? Integer.MAX_VALUE : tmpInfo.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized int insertTemplateInfo(TemplateInfo templateInfo) {
        return insertObj(TABLE_NAME, templateInfo);
    }

    public synchronized int insertTemplateInfoList(List<TemplateInfo> templateInfos) {
        return insertList(TABLE_NAME, templateInfos);
    }

    public synchronized int updateTemplateInfo(TemplateInfo templateInfo) {
        // Without a tmpId there is nothing to match, so no update runs and -1 is returned.
        if (templateInfo.getTmpId() != null) {
            return update(TABLE_NAME, "tmpId=" + templateInfo.getTmpId(), null, templateInfo);
        }
        return -1;
    }

    public synchronized TemplateInfo queryTemplateInfo(long tmpId) {
        return query(TABLE_NAME, "tmpId=" + tmpId, null, null, TemplateInfo.class);
    }

    public synchronized List<TemplateInfo> queryTemplateInfoList(int maxVersion) {
        return queryList(TABLE_NAME, "version<=" + maxVersion, null, null, null, TemplateInfo.class);
    }

    public synchronized List<TemplateInfo> queryTemplateInfoList(int maxVersion, int fileCount) {
        // For example, maxVersion 3 and fileCount 5 keep a template with version 2, minFileCount 1
        // and maxFileCount 9, but not one with maxFileCount 4.
        return queryList(TABLE_NAME, "version<=" + maxVersion + " and minFileCount<=" + fileCount + " and maxFileCount>=" + fileCount, null, null, null, TemplateInfo.class);
    }

    public synchronized int deleteAll(){
        return deleteAll(TABLE_NAME);
    }
}
