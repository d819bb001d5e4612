/*
 * Caches notifications as Gson JSON in one table and copies id, uid, type, creation time and
 * status into columns so rows can be filtered and sorted. A groupType chosen by the caller is also
 * stored on insert. insertList(List, int) sets the groupType field that objectToContentValues
 * writes into each row, and updateCommunityMsg raises keepGroupType so an update leaves a row's
 * group as it was. Lists come back newest first by createTime, and single messages are looked up
 * by nid.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.dto.notification.Notification;
import com.dw.btime.util.GsonUtil;

import java.util.List;

public class CommunityMsgDao extends BaseDao {
    public final static String TABLE_NAME = "TbCommunityMsg";
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, " +
            "nid LONG, " +
            "uid INTEGER, " +
            "createTime LONG, " +
            "status INTEGER, " +
            "type INTEGER, " +
            "groupType INTEGER, " +
            "data TEXT )";
    /**
     * objectToContentValues writes this into every inserted row, so it holds the group of the last
     * insertList(List, int) call.
     */
    private int groupType;
    private boolean keepGroupType;

    private static CommunityMsgDao instance;
    public static CommunityMsgDao Instance() {
        if (instance == null) {
            instance = new CommunityMsgDao();
        }
        return instance;
    }

    private CommunityMsgDao() {
    }

    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    /**
     * Any version change drops and recreates the table empty.
     */
    public void onUpgrade(SQLiteDatabase db, int oldversion, int curversion) {
        if(oldversion != curversion) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    protected void objectToContentValues(Object obj, ContentValues values) {
        try {
            String dataStr = GsonUtil.createGson().toJson(obj);
            values.put("data", dataStr);
            Notification msg = (Notification)obj;
            // Each null field is stored as 0 rather than left out of the row.
            if (msg.getId() != null) {
                values.put("nid", msg.getId());
            }else {
                values.put("nid", 0);
            }
            if (msg.getUid() != null) {
                values.put("uid", msg.getUid());
            }else{
                values.put("uid", 0);
            }
            if (msg.getType() != null) {
                values.put("type", msg.getType());
            }else {
                values.put("type", 0);
            }
            if (msg.getCreatetime() != null) {
                // The time is kept as its getTime() value, which lets createTime DESC order put
                // the newest first.
                values.put("createTime", msg.getCreatetime().getTime());
            }else {
                values.put("createTime", 0);
            }
            if (msg.getStatus() != null) {
                values.put("status", msg.getStatus().intValue());
            }else{
                values.put("status", 0);
            }
            if (!keepGroupType) {
                values.put("groupType", groupType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public synchronized List<Notification> queryCommunityMsgList(String sortBy){
        // Always orders by createTime DESC and passes sortBy on to queryList as the next argument,
        // with no group filter.
        return (List<Notification>)queryList(TABLE_NAME, null, null, "createTime DESC" , sortBy, Notification.class);
    }
    public synchronized List<Notification> queryCommunityMsgList(int groupType){
        String selection = null;
        selection = "groupType=" + groupType;
        return (List<Notification>)queryList(TABLE_NAME, selection, null, "createTime DESC" , null, Notification.class);
    }

    /**
     * Selects nid=<nid>, and query's result is cast to a single Notification.
     */
    public synchronized Notification queryCommunityMsg(long nid) {
        String selection = "nid=" + nid;
        return (Notification)query(TABLE_NAME, selection, null, null, Notification.class);
    }

    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int insertList(List<Notification> objList, int groupType) {
        this.groupType = groupType;
        return insertList(TABLE_NAME, objList);
    }

    /**
     * Removes only one group, unlike deleteAll(), which clears the table.
     */
    public synchronized void deleteAll(int groupType) {
        String selection = "groupType=" + groupType;
        delete(TABLE_NAME, selection, null);
    }

    public synchronized int updateCommunityMsg(Notification msg){
        String selection = null;
        selection = "nid=" + msg.getId();
        // The flag is set before update and cleared in finally, so it drops back even if update
        // throws, and later inserts write groupType again.
        keepGroupType = true;
        try {
            return update(TABLE_NAME, selection, null, msg);
        } finally {
            keepGroupType = false;
        }
    }

}
